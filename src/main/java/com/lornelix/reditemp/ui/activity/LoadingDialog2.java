/*
 * A frameless dialog fragment that cannot be cancelled and shows an animated loading spinner;
 * setYPadding can shift it vertically.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ant.liao.GifView;
import com.solrador.eycite.R;

public class LoadingDialog2 extends DialogFragment 
{
	private int yPadding = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	/**
	 * The value is read in onResume, so a value set before showing takes effect then; a later
	 * change applies at the next resume.
	 */
	public void setYPadding(int value)
	{
		this.yPadding = value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.load_progress_dialog2, container, false);

		GifView mGif = (GifView)view.findViewById(R.id.gif);
		mGif.setGifImage(R.drawable.loading_pinner);
		mGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);

		// Back presses and outside taps do not close it; the caller must dismiss it.
		this.setCancelable(false);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Window dialogWindow = getDialog().getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// lp.y offsets the window from the position its gravity gives; the default of 0 leaves it
		// there.
		lp.y = this.yPadding;
		dialogWindow.setAttributes(lp);
	}
}
