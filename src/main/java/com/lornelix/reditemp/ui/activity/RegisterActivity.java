/*
 * Collects six registration fields, checks them locally, and posts them to the user-register
 * endpoint. On success it marks the app logged in and moves on to ComeinActivity. The save click
 * fixes the order: getValue copies the trimmed edit texts into the string fields, preUserRegister
 * checks those copies, and only then does callRegisterApi build the request from them. The
 * app-wide HTTP timeout on mApp is raised for this screen's lifetime and set back in onDestroy.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.Util;
import com.lornelix.expand.http.NetworkDelegate;
import com.lornelix.reditemp.http.UrlFactory;
import com.lornelix.reditemp.http.response.UserLoginRsp;
import com.solrador.eycite.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends AppBaseActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    @ViewInject(id = R.id.text_view_cancel)
    private TextView mCancelTV;
    @ViewInject(id = R.id.text_view_save)
    private TextView mSaveTV;
    @ViewInject(id = R.id.edit_text_user_name)
    private EditText mUsernameET;
    @ViewInject(id = R.id.edit_text_password)
    private EditText mPwdET;
    @ViewInject(id = R.id.edit_text_confirm_pwd)
    private EditText mConPwdET;
    @ViewInject(id = R.id.edit_text_name)
    private EditText mNameET;
    @ViewInject(id = R.id.edit_text_address)
    private EditText mAddrET;
    @ViewInject(id = R.id.edit_text_email)
    private EditText mEmailET;

    /**
     * These copies of the form start as empty strings. Each save click overwrites all six before
     * validation reads them.
     */
    private String mUsername = "";
    private String mPwd = "";
    private String mConPwd = "";
    private String mName = "";
    private String mAddr = "";
    private String mEmail = "";

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_view_cancel:
                    finish();
                    break;

                case R.id.text_view_save:
                    // This must run before preUserRegister; otherwise validation would check the
                    // values copied on the previous click.
                    getValue();
                    if (preUserRegister()) {
                        // User register
                        callRegisterApi();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        // Set http timeout
        mApp.setHttpTimeout(30 * 1000);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restore http timeout
        mApp.setHttpTimeout(10 * 1000);
    }

    /**
     * Init views.
     */
    private void initViews() {
        initCommonTitle(false);

        mCancelTV.setOnClickListener(mClickListener);
        mSaveTV.setOnClickListener(mClickListener);
    }

    private void getValue() {
        // Trimming means a field holding only spaces counts as empty in preUserRegister.
        mUsername = mUsernameET.getText().toString().trim();
        mPwd = mPwdET.getText().toString().trim();
        mConPwd = mConPwdET.getText().toString().trim();
        mName = mNameET.getText().toString().trim();
        mAddr = mAddrET.getText().toString().trim();
        mEmail = mEmailET.getText().toString().trim();
    }

    /**
     * The checks run in a fixed order and only the first failure is shown. For example, an empty
     * user name plus mismatched passwords toasts only "Please input user name". Blank fields are
     * caught before the password match and the Util.isEmail format check.
     */
    private boolean preUserRegister() {
        boolean regValid = false;

        if (mUsername.equals("")) {
            showToast("Please input user name");
        } else if (mPwd.equals("")) {
            showToast("Please input password");
        } else if (mConPwd.equals("")) {
            showToast("Please input confirm password");
        } else if (mName.equals("")) {
            showToast("Please input name");
        } else if (mAddr.equals("")) {
            showToast("Please input address");
        } else if (mEmail.equals("")) {
            showToast("Please input email");
        } else if (!mPwd.equals(mConPwd)) {
            showToast("Password must be the same");
        } else if (!Util.isEmail(mEmail)) {
            showToast("Please input valid email");
        } else {
            regValid = true;
        }

        return regValid;
    }

    private void callRegisterApi() {
        String urlStr = UrlFactory.getUserRegisterUrl();
        // The user-name field is sent as "firstname" and the name field as "lastname".
        Map<String, String> params = new HashMap<>();
        params.put("email", mEmail);
        params.put("password", mPwd);
        params.put("firstname", mUsername);
        params.put("address", mAddr);
        params.put("lastname", mName);

        NetworkDelegate.getInstance().post(urlStr, params, false,
                new IHttpCallback<UserLoginRsp>() {
                    @Override
                    public void callback(UserLoginRsp result) {
                        // Both callbacks dismiss the dialog that showLoadDialog opens after the
                        // post call returns.
                        dismissLoadDialog();
                        // On success the login flag is set before ComeinActivity starts, and this
                        // activity finishes so Back does not return to the form.
                        if (result.isSucess()) {
                            mApp.setLogin(true);

                            showToast("User register success!");
                            Intent intent = new Intent(
                                    RegisterActivity.this,
                                    ComeinActivity.class);
                            startActivity(intent);
                            finish();

                            mSmartApp.persistentActivity(ComeinActivity.class);
                        } else {
                            // Result code 1000 shows a string resource; any other failure code
                            // shows the generic message.
                            if (result.getCode() == 1000) {
                                showToast(getString(R.string.string43));
                            } else {
                                showToast("User register failed!");
                            }
                        }
                    }

                    @Override
                    public void error(int errorCode, String errorMessage) {
                        dismissLoadDialog();
                        // A transport error opens the same Wi-Fi prompt, in non-ehub mode, that
                        // SelectConnectActivity uses when the network is unavailable.
                        WifiPromptDialog dialog = new WifiPromptDialog(RegisterActivity.this);
                        dialog.initModuleForEhub(false);
                        dialog.show();
                    }
                }, UserLoginRsp.class);

        showLoadDialog();
    }
}
