/*
 * Collects an email address and checks it; when it is valid, shows a toast saying a message will
 * be sent and closes. Cancel closes without checking.
 */
package com.lornelix.reditemp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lornelix.android.util.Util;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ForgotPasswordActivity extends AppBaseActivity
{
	private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
	
	@ViewInject(id = R.id.edit_text_email)
	private EditText mEmailET;
	
	@ViewInject(id = R.id.text_view_cancel)
	private TextView mCancelTV;
	
	@ViewInject(id = R.id.text_view_save)
	private TextView mSaveTV;
	
	private String mEmail = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		initViews();
	}

	private void initViews()
	{
		mCancelTV.setOnClickListener(mClickListener);
		mSaveTV.setOnClickListener(mClickListener);
	}
	
	private void getValue() 
	{
		mEmail = mEmailET.getText().toString().trim();
	}
	
	/**
	 * Empty input is tested first so it gets its own message; Util.isEmail then judges the format.
	 * Returns true only when both checks pass.
	 */
	private boolean preForgotPwd()
	{
		boolean ret = false;
		if(mEmail.equals(""))
		{
			showToast("Please input email");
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
					finish();
					break;
				case R.id.text_view_save:
					// getValue must run first, because preForgotPwd reads the trimmed mEmail that
					// getValue fills in.
					getValue();
					if(preForgotPwd())
					{
						showToast("Authenticate will be sent to your email!");
						finish();
					}
					break;
			}	
		}
	};
}
