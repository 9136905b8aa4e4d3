/*
 * Stand-in for the GifView library view: an ImageView that shows the GIF resource's picture
 * (its first frame; no animation).
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public enum GifImageType {
		SYNC_DECODER
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}

	/** How the picture is decoded; this stand-in decodes it at once in every mode. */
	public void setGifImageType(GifImageType type) {
	}
}
