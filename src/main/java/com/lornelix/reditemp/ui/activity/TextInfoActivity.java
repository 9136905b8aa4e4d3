/*
 * Shows a title and a text loaded from an assets file, in English, Spanish or Portuguese. onCreate
 * copies the titles and a base file name from the launching Intent into fields. initViews then
 * picks the first language from the app setting and attaches radio listeners that switch between
 * English and Spanish. Every switch goes through updateView, which loads the base name plus an
 * optional language suffix into the info view.
 */
package com.lornelix.reditemp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lornelix.android.util.FileUtil;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class TextInfoActivity extends AppBaseActivity implements View.OnClickListener {
	private static final String TAG = TextInfoActivity.class.getSimpleName();
	
	@ViewInject(id = R.id.text_view_title)
	private TextView mTitleTV;
	
	@ViewInject(id = R.id.text_view_info)
	private TextView mInfoTV;
	
	@ViewInject(id = R.id.radio_en)
	private RadioButton mEnglishRD;
	
	@ViewInject(id = R.id.radio_span)
	private RadioButton mSpanishRD;

	private String mActNameStr = "";
	private String mTitleEnStr = "";
	private String mTitleSpanStr = "";
	private String mTitlePortStr = "";
	private String mFileName = "";

	private String mLangCode = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_info_activity);
		// getStringExtra gives null for any key the caller did not put, and that null replaces the
		// empty default; UserAcceptActivity, for one, passes no Portuguese title.
		mActNameStr = this.getIntent().getStringExtra("act_name");
		mTitleEnStr = this.getIntent().getStringExtra("text_info_en_title");
		mTitleSpanStr = this.getIntent().getStringExtra("text_info_span_title");
		mTitlePortStr = this.getIntent().getStringExtra("text_info_port_title");
		mFileName = this.getIntent().getStringExtra("text_info_file_name");
		initViews();
	}
	
	private void initViews() {
		initCommonTitle(true, mActNameStr);

		LinearLayout tv = (LinearLayout) findViewById(R.id.text_view_back);
		tv.setOnClickListener(this);

		mTitleTV.setText(mTitleEnStr);
		updateView(mFileName);
		
		// Checked before its listener is attached, so this call triggers no reload.
		mEnglishRD.setChecked(true);
		mEnglishRD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTitleTV.setText(mTitleEnStr);
					updateView(mFileName);
				}
			}
		});

		mSpanishRD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					
					// The Spanish text is a sibling asset: base name "legal_information" becomes
					// "legal_information_spanish".
					String fileName = mFileName + "_spanish";
					updateView(fileName);
					mTitleTV.setText(mTitleSpanStr);
					
				}
			}
		});

		// The app language decides the first text shown and the radio button checked for it; any
		// code other than these three keeps the English text.
		mLangCode = mApp.getLangAtr();
		if (mLangCode.equals("en_US")) {
			mTitleTV.setText(mTitleEnStr);
			updateView(mFileName);
		} else if (mLangCode.equals("es_ES")) {
			String fileName = mFileName + "_spanish";
			updateView(fileName);
			mTitleTV.setText(mTitleSpanStr);
			// Checking it after the listeners are attached runs the Spanish listener above, which
			// loads the same file and title again.
			mSpanishRD.setChecked(true);
		} else if (mLangCode.equals("pt_PT")) {
			// No radio button switches to Portuguese, so this text appears only when the app
			// language is "pt_PT"; neither radio button is checked then.
			String fileName = mFileName + "_portuguese";
			updateView(fileName);
			mTitleTV.setText(mTitlePortStr);				
			mEnglishRD.setChecked(false);
		}
	}
	//实现onClick OnClickListener接口
	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener, so it is the only id handled.
		switch (v.getId()) {
		case R.id.text_view_back:
			this.finish();
			break;
		}
	}
	private void updateView(String fileName) {
		// The asset is read again each time a language is chosen; nothing is cached between
		// switches.
		mInfoTV.setText(FileUtil.getStringFromAssetsFile(fileName, this));
	}
}
