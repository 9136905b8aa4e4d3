/*
 * Gates the app behind a user agreement screen. Cancel closes it, and the terms view opens
 * TextInfoActivity with the license text. Accept shows a bottom warning dialog whose button
 * records acceptance in the app object and opens SelectConnectActivity. The warning text is taken
 * from an assets file picked by app language.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelix.android.util.FileUtil;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserAcceptActivity extends AppBaseActivity implements View.OnClickListener {
	private static final String TAG = UserAcceptActivity.class.getSimpleName();

	@ViewInject(id = R.id.text_view_cancel)
	private LinearLayout mCloseTV;

	@ViewInject(id = R.id.text_view_privacy)
	private TextView mPrivacyTV;

	@ViewInject(id = R.id.text_view_terms)
	private TextView mTermsTV;

	@ViewInject(id = R.id.text_view_accept)
	private TextView mAcceptTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_accept_act);
		
		initViews();
	}
	
	private void initViews() {
		initCommonTitle(false);
		
		mAcceptTV.setOnClickListener(this);
		mCloseTV.setOnClickListener(this);
		mTermsTV.setOnClickListener(this);
		mPrivacyTV.setOnClickListener(this);
		
	}
	//实现onClick OnClickListener接口
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.text_view_cancel:
			this.finish();
			break;

		case R.id.text_view_terms:
			// The extra keys must match those TextInfoActivity reads in onCreate; its English text
			// comes from "legal_information" and its Spanish text from the same name plus
			// "_spanish".
			intent = new Intent(this, TextInfoActivity.class);
			intent.putExtra("act_name", "End User License Agreement");
			intent.putExtra("text_info_en_title", "eSystem  Application End User License Agreement");
			intent.putExtra("text_info_span_title", "Contrato de Licencia para la Aplicaci\u00f3n de eSystem por el Usuario Final");
			intent.putExtra("text_info_file_name", "legal_information");
			startActivity(intent);
			break;

		case R.id.text_view_accept:
		    showWarningDialog();
			break;

		}
	}

	private void showWarningDialog() {
		
		View layoutView = getLayoutInflater().inflate(R.layout.warning_dialog, null);
		Dialog dialog = new Dialog(this, R.style.dialog);
		TextView msgTV = (TextView) layoutView.findViewById(R.id.msg_text_view);
		
		String langStr = mApp.getLangAtr();
		// Defaults to the English file, so any language code not matched below also gets it.
		String fileName = "warning_txt";
		if (langStr.equals("en_US")) {
			fileName = "warning_txt";
		} else if (langStr.equals("es_ES")) {
			fileName = "warning_txt_spanish";
		} else if (langStr.equals("pt_PT")) {
			// Portuguese keeps the English warning text
		}
		msgTV.setText(FileUtil.getStringFromAssetsFile(fileName, this));
		
		TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
		// The dialog rides on the button's tag, so the click listener can dismiss it without a
		// field or final local.
		rightBtn.setTag(dialog);

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
				
				// Acceptance is stored before moving on; this activity is not finished, so going
				// back from the next screen returns here.
				mApp.setUserAccept(true);
				
				Intent intent = new Intent(UserAcceptActivity.this, SelectConnectActivity.class);
				startActivity(intent);
			}

		});;

		dialog.setContentView(layoutView);
		// Touching outside does not close the warning.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Gravity is applied after show(), anchoring the dialog to the bottom of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	
}
