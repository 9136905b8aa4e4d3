package com.lornelix.reditemp.tool;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of raw sounds one after the other, starting over after the last, until stopped.
 */
public class MediaPlayerManager {
	private static MediaPlayerManager sInstance;

	private Context mContext;
	private List<Integer> mSoundResources = new ArrayList<Integer>();
	private int mIndex = 0;
	private MediaPlayer mMediaPlayer;

	private MediaPlayerManager(Context context) {
		// The application context is kept so that this long-lived singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the first caller's context is used; later ones are ignored.
	 */
	public static synchronized MediaPlayerManager getInstances(Context context) {
		if (sInstance == null) {
			sInstance = new MediaPlayerManager(context);
		}
		return sInstance;
	}

	public void setSoundResources(List<Integer> soundResources) {
		// The list is kept by reference and read again at every completion.
		mSoundResources = soundResources;
	}

	/**
	 * Stops what is playing and starts the first sound; an empty list plays nothing.
	 */
	public void startPlay() {
		stopMediaPlayer();
		mIndex = 0;
		playCurrent();
	}

	public void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void playCurrent() {
		if (mSoundResources.isEmpty()) {
			return;
		}
		// create returns null when the sound cannot be opened.
		mMediaPlayer = MediaPlayer.create(mContext, mSoundResources.get(mIndex));
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ignores completions from a player that stop or a new start has already replaced.
				if (mMediaPlayer == mp) {
					stopMediaPlayer();
					// Wraps back to the first sound: with 3 sounds, index 2 is followed by 0.
					mIndex = (mIndex + 1) % mSoundResources.size();
					playCurrent();
				}
			}
		});
		mMediaPlayer.start();
	}
}
