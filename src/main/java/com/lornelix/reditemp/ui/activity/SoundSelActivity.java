/*
 * Lets the user pick one of four sounds and a volume. Both are held in fields until save writes
 * them to the application object. The stored index and volume load from mApp in onCreate. Row
 * clicks change mSoundId and redraw through updateView, and seek bar moves change mSoundVolume.
 * Back finishes without saving anything.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SoundSelActivity extends AppBaseActivity implements
		View.OnClickListener {
	private static final String TAG = SoundSelActivity.class.getSimpleName();
	@ViewInject(id = R.id.lay_1)
	private LinearLayout mLay1;
	@ViewInject(id = R.id.lay_2)
	private LinearLayout mLay2;
	@ViewInject(id = R.id.lay_3)
	private LinearLayout mLay3;
	@ViewInject(id = R.id.lay_4)
	private LinearLayout mLay4;
	@ViewInject(id = R.id.view_1)
	private ImageView mView1;
	@ViewInject(id = R.id.view_2)
	private ImageView mView2;
	@ViewInject(id = R.id.view_3)
	private ImageView mView3;
	@ViewInject(id = R.id.view_4)
	private ImageView mView4;
	@ViewInject(id = R.id.sound_1)
	private TextView mSound1;
	@ViewInject(id = R.id.sound_2)
	private TextView mSound2;
	@ViewInject(id = R.id.sound_3)
	private TextView mSound3;
	@ViewInject(id = R.id.sound_4)
	private TextView mSound4;
	@ViewInject(id = R.id.seek_bar)
	private SeekBar mSeekBar;

	/**
	 * An index 0..3 into the four rows; a value outside that range highlights no row.
	 */
	private int mSoundId = 0;
	/**
	 * Volume on the STREAM_MUSIC scale, from 0 to the maximum set on the seek bar.
	 */
	private int mSoundVolume = 0;
	public AudioManager audiomanage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_sel_activity);
		mSoundId = mApp.getSoundId();
		// Must be fetched before initViews, which reads the stream maximum from it.
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundVolume = mApp.getSoundVolume();
		initViews();
		updateView();
	}

	private void initViews() {
		initCommonTitle(true, getString(R.string.string36));
		mLay1.setOnClickListener(this);
		mLay2.setOnClickListener(this);
		mLay3.setOnClickListener(this);
		mLay4.setOnClickListener(this);
		mSound1.setText(getString(R.string.string38) + "1");
		mSound2.setText(getString(R.string.string38) + "2");
		mSound3.setText(getString(R.string.string38) + "3");
		mSound4.setText(getString(R.string.string38) + "4");
		TextView tv = (TextView) findViewById(R.id.text_view_save);
		tv.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.text_view_back);
		tv.setOnClickListener(this);
		int maxVolume = audiomanage
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The seek bar range follows the device's music stream; for example, a maximum of 15 gives
		// 0..15.
		mSeekBar.setMax(maxVolume);
		mSeekBar.setProgress(mApp.getSoundVolume());
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {
				// Only the field changes. Nothing is applied to AudioManager or saved until save
				// is tapped.
				mSoundVolume = progress;
			}
		});
	}

	private void updateView() {
		// Index i in both arrays is the same row, so mSoundId picks a matching layout and check
		// image.
		LinearLayout[] lays = new LinearLayout[] { mLay1, mLay2, mLay3, mLay4 };
		ImageView[] views = new ImageView[] { mView1, mView2, mView3, mView4 };
		// Every row is reset first and then the chosen one is highlighted. For example, mSoundId 2
		// leaves rows 0, 1 and 3 red_gray and shows only view_3.
		for (int i = 0; i < 4; i++) {
			lays[i].setBackgroundColor(getResources().getColor(R.color.red_gray));
			views[i].setVisibility(View.GONE);
		}
		if (mSoundId >= 0 && mSoundId < 4) {
			lays[mSoundId].setBackgroundColor(getResources().getColor(R.color.red));
			views[mSoundId].setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_view_save:
			// Both values are written only here; back and the title bar leave mApp unchanged.
			mApp.setSoundId(mSoundId);
			mApp.setSoundVolume(mSoundVolume);
			finish();
			break;
		case R.id.lay_1:
			mSoundId = 0;
			updateView();
			break;
		case R.id.lay_2:
			mSoundId = 1;
			updateView();
			break;
		case R.id.lay_3:
			mSoundId = 2;
			updateView();
			break;
		case R.id.lay_4:
			mSoundId = 3;
			updateView();
			break;
		case R.id.text_view_back:
			finish();
			break;
		default:
			break;
		}
	}
}
