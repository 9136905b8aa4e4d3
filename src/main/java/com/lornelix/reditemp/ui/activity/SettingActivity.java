/*
 * Shows a settings menu in which each row opens another screen or acts on the session. Logout
 * clears the user and opens LoginActivity with is_clear_all_act. Exit calls destoryAllActivity.
 * Language reopens SelectLanguageActivity with act_is_back set, so a pick there leads to
 * SelectConnectActivity instead of the first-run path.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrador.eycite.R;

public class SettingActivity extends AppBaseActivity implements View.OnClickListener {
	private static final String TAG = SettingActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		initCommonTitle(true, getString(R.string.string21));
		TextView tv = (TextView) findViewById(R.id.text_view_terms);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_privacy);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_about);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_maunal);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_language);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_logout);
		tv.setOnClickListener(this);
		// The logout row shows only while mApp.isLogin() is true. It is read once here, not again
		// in onResume.
		if (mApp.isLogin() == false) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
		tv = (TextView) findViewById(R.id.text_view_exit);
		tv.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.text_view_sound);
		// The sound row is hidden, though it still gets the click listener.
		tv.setVisibility(View.GONE);
		tv.setOnClickListener(this);

		String langCode = mApp.getLangAtr();
		TextView configEn = (TextView) findViewById(R.id.config_en);
		TextView configEs = (TextView) findViewById(R.id.config_es);
		// Only es_ES swaps the two config views. Any other code, pt_PT included, keeps the
		// visibility the layout sets.
		if (langCode.equals("es_ES")) {
			configEn.setVisibility(View.GONE);
			configEs.setVisibility(View.VISIBLE);
		}
		LinearLayout cancelTV = (LinearLayout) findViewById(R.id.text_view_cancel);
		cancelTV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.text_view_cancel:
			finish();
			break;
		case R.id.text_view_logout:
			mApp.userLogout();
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("is_clear_all_act", true);
			startActivity(intent);
			finish();
			break;
		case R.id.text_view_ehub_setting:
			intent = new Intent(this, SetRouterInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.text_view_terms:
			// TextInfoActivity gets a title for each of the three languages and a file name under
			// text_info_file_name.
			intent = new Intent(this, TextInfoActivity.class);
			intent.putExtra("act_name", "End User License Agreement");
			intent.putExtra("text_info_en_title",
					"eSystem  Application End User License Agreement");
			intent.putExtra("text_info_span_title",
					"Contrato de Licencia para la Aplicación de eSystem por el Usuario Final");
			intent.putExtra("text_info_port_title",
					"Acordo de Licença do Consumidor Final do Aplicativo eSystem");
			intent.putExtra("text_info_file_name", "legal_information");
			startActivity(intent);
			break;
		case R.id.text_view_about:
			intent = new Intent(this, VersionActivity.class);
			startActivity(intent);
			break;
		case R.id.text_view_language:
			intent = new Intent(this, SelectLanguageActivity.class);
			intent.putExtra("act_is_back", true);
			startActivity(intent);
			break;
		case R.id.text_view_sound:
			intent = new Intent(this, SoundSelActivity.class);
			startActivity(intent);
			break;
		case R.id.text_view_exit:
			// destoryAllActivity runs before this activity finishes itself.
			mApp.destoryAllActivity();
			finish();
			break;
		case R.id.text_view_version:
			intent = new Intent(this, VersionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
