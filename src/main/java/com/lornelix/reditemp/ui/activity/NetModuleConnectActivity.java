/*
 * Lets the user pick how to connect the network module. Option one opens SearchEhubWifiAct to
 * search for the device's Wi-Fi, option two opens ComeinActivity with is_via_direct set to false,
 * and cancel closes the screen.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class NetModuleConnectActivity extends AppBaseActivity
{
	private static final String TAG = NetModuleConnectActivity.class.getSimpleName();

	/**
	 * Although named like a text view, this is a LinearLayout; only its click is used.
	 */
	@ViewInject(id = R.id.text_view_cancel)
	private LinearLayout mCancelTV;

	@ViewInject(id = R.id.text_view_one)
	private LinearLayout text_view_one;

	@ViewInject(id = R.id.text_view_two)
	private LinearLayout text_view_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_net_module);
		initViews();
	}

	private void initViews()
	{
		initCommonTitle(false);
		mCancelTV.setOnClickListener(mClickListener);
		text_view_one.setOnClickListener(mClickListener);
		text_view_two.setOnClickListener(mClickListener);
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
				case R.id.text_view_one:
				{
					// Neither option finishes this screen, so going back from either returns to
					// the choice.
					Intent intent = new Intent(NetModuleConnectActivity.this, SearchEhubWifiAct.class);
					startActivity(intent);
				}
				break;
				case R.id.text_view_two:
				{
					Intent intent = new Intent(NetModuleConnectActivity.this, ComeinActivity.class);
					intent.putExtra("is_via_direct", false);
					startActivity(intent);
				}
				break;
			}
		}
	};
}
