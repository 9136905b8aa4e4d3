/*
 * Signs a user in with email and password against the server. Input is trimmed and checked
 * locally, then posted through NetworkDelegate while a loading dialog is shown. Success marks the
 * app logged in, optionally remembers the account and opens ComeinActivity. A rejected login shows
 * a toast, and a transport error opens a Wi-Fi prompt. Back and cancel both return to
 * LoginSelectActivity.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

public class LoginActivity extends AppBaseActivity
{
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	@ViewInject(id = R.id.text_view_cancel)
	private TextView mCancelTV;
	
	@ViewInject(id = R.id.text_view_login)
	private TextView mLoginTV;

	@ViewInject(id = R.id.text_view_forgot)
	private TextView mForgetTV;
	
	@ViewInject(id = R.id.edit_text_password)
	private EditText mPwdET;
	
	@ViewInject(id = R.id.edit_text_email)
	private EditText mEmailET;

	@ViewInject(id = R.id.check_box_keep_singed_in)
	private CheckBox mKeepCB;
	
	private String mPwd = "";
	private String mEmail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();

		// Login gets a longer HTTP timeout of 30000 while this screen lives; onDestroy puts back
		// 10000.
		mApp.setHttpTimeout(30000);

		// When the caller passes is_clear_all_act as true, this class is handed to
		// mApp.persistentActivity.
		boolean isClearAct = getIntent().getBooleanExtra("is_clear_all_act", false);
		if(isClearAct)
		{
			mApp.persistentActivity(LoginActivity.class);
		}

		// Saved credentials prefill the form, and the keep box starts checked.
		if(mSmartApp.isRememberUser())
		{
			mEmailET.setText(mSmartApp.getUsername());
			mPwdET.setText(mSmartApp.getPassword());
			mKeepCB.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.setHttpTimeout(10000);
	}

	private void initViews()
	{
		initCommonTitle(false);
		mCancelTV.setOnClickListener(mClickListener);
		mLoginTV.setOnClickListener(mClickListener);
		mForgetTV.setOnClickListener(mClickListener);
	}
	
	private void getValue() 
	{
		mPwd = mPwdET.getText().toString().trim();
		mEmail = mEmailET.getText().toString().trim();
	}

	@Override
	public void onBackPressed()
	{
		// LoginSelectActivity is started before super finishes this screen, because that screen
		// closes itself when it opens login.
		Intent intent = new Intent(LoginActivity.this, LoginSelectActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	private boolean preUserLogin() 
	{
		boolean ret = false;
		// Password emptiness is checked before email format; an empty email is left to
		// Util.isEmail to reject.
		if(mPwd.equals(""))
		{
			showToast("Please input password");
		}
		else if(!Util.isEmail(mEmail))
		{
			showToast("Please input valid email");
		}
		else
		{
			ret = true;
		}
		
		return ret;
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.text_view_cancel:
				{
					Intent intent = new Intent(LoginActivity.this, LoginSelectActivity.class);
					startActivity(intent);
					finish();
				}
				break;

				case R.id.text_view_forgot:
				{
					Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
					startActivity(intent);
				}
				break;

				case R.id.text_view_login:
				{

					getValue();
					if(preUserLogin())
					{
						// Unchecking the box clears the stored password and the remember flag
						// before the request is sent, whatever the outcome of the request.
						if(!mKeepCB.isChecked())
						{
							mSmartApp.setRememberUser(false);
							mSmartApp.setPassword("");
						}

						callLoginApi();
					}
				}
				break;
			}
		}
	};

	private void callLoginApi()
	{
		String urlStr = UrlFactory.getUserLoginUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", mEmail);
		params.put("password", mPwd);
		NetworkDelegate.getInstance().post(urlStr, params, false, new IHttpCallback<UserLoginRsp>() {
			@Override
			public void callback(UserLoginRsp result) {
				// Both callbacks close the loading dialog that is shown after the post call.
				dismissLoadDialog();
				if(result.isSucess())
				{
					mApp.setLogin(true);
					// The account is kept only once the server has accepted it.
					if(mKeepCB.isChecked())
					{
						mSmartApp.setUsername(mEmail);
						mSmartApp.setPassword(mPwd);
						mSmartApp.setRememberUser(true);
					}
					showToast("User login success!");
					Intent intent = new Intent(LoginActivity.this, ComeinActivity.class);
					startActivity(intent);
					finish();
				}
				else
				{
					showToast("User login failed!");
				}
			}

			@Override
			public void error(int errorCode, String errorMessage) {
				// Transport errors, unlike a rejected login, open the Wi-Fi prompt instead of a
				// toast.
				dismissLoadDialog();
				WifiPromptDialog dialog = new WifiPromptDialog(LoginActivity.this);
				dialog.initModuleForEhub(false);
				dialog.show();
			}
		}, UserLoginRsp.class);
		showLoadDialog();
	}
}
