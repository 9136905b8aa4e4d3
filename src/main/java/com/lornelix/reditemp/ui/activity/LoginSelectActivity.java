/*
 * Entry screen offering a choice between logging in and registering.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrador.eycite.R;

public class LoginSelectActivity extends AppBaseActivity {

    private static final String TAG = LoginSelectActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select);
        initViews();
    }

    private void initViews() {
        initCommonTitle(false);

        // The buttons are looked up by id here instead of being injected, and both share
        // mClickListener.
        TextView tv = (TextView)findViewById(R.id.text_view_register);
        tv.setOnClickListener(mClickListener);

        TextView tv1 = (TextView)findViewById(R.id.text_view_login);
        tv1.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                // Login replaces this screen, while register leaves it on the stack, so going back
                // from registration returns here; LoginActivity starts this screen again on back
                // or cancel.
                case R.id.text_view_login:
                {
                    Intent intent = new Intent(LoginSelectActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                case R.id.text_view_register:
                {
                    Intent intent = new Intent(LoginSelectActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };
}
