/*
 * Singleton that sets the audio route for calls and plays short sounds. setSpeaker picks an audio
 * mode from the device model and Android version, then switches the speakerphone; the start
 * methods call it. playCallBackVoice plays a raw resource once, and either its completion listener
 * or stopVoice restores voiceMode and releases the player. getAudioMode and setAudioMode use the
 * Context from setMainContext, which must be set first.
 */
package com.uu.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class VoiceManager {
	private Context mainContext;
	private static VoiceManager instance;
	public MediaPlayer mMediaPlayer;
	/**
	 * Set by stopVoice; when it is true, the completion listener only restores the mode and leaves
	 * the player alone.
	 */
	private boolean exitPlay = false;
	/**
	 * The mode restored after playback; nothing here reassigns it, so it stays MODE_NORMAL.
	 */
	private int voiceMode = AudioManager.MODE_NORMAL;

	public static VoiceManager getInstance() {
		if (instance == null) {
			instance = new VoiceManager();
		}
		return instance;
	}

	private class PlayCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			setAudioMode(voiceMode);
			if (exitPlay == false) {
				if(mMediaPlayer != null){
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
					return;
				}else{
					return;
				}
			}
		}
	}

	private void playCallBackVoice(Context context, int sourceId) {
		exitPlay =false;
		PlayCompletionListener listener = new PlayCompletionListener();
		// MediaPlayer.create returns an already prepared player or null. stop followed by prepare
		// brings it back to the prepared state so that start can run.
		mMediaPlayer = MediaPlayer.create(context, sourceId);
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.setOnCompletionListener(listener); // 回调
				mMediaPlayer.prepare();
				mMediaPlayer.setLooping(false);
				mMediaPlayer.start();			
			}else{
				return ;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}

	}

	public int getAudioMode() {
		AudioManager audioManager = (AudioManager) getMainContext()
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getMode();
	}

	public void setAudioMode(int mode) {
		AudioManager audioManager = (AudioManager) getMainContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(mode);
	}

	public void stopVoice() {
		exitPlay = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			setAudioMode(voiceMode);
		}
	}

	private void setSpeaker(Context mContext, boolean isSpeakerOn) {
	    String model = Build.MODEL;
	    if (!TextUtils.isEmpty(model)) {
	        // Upper-cased and stripped of spaces before comparing with the listed model names.
	        model = model.toUpperCase().replace(" ", "");
	    }
	    AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	    
	    if ("MINOTEPRO".equals(model)){
	        mAudioManager.setMode(AudioManager.MODE_NORMAL);
	    }else if ("NX513J".equals(model) || "ZTEB2015".equals(model) || "HTCM8SW".equals(model) || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
	        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    }else{
	        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
	    }

        mAudioManager.setSpeakerphoneOn(isSpeakerOn);
	}
	
	public void startVoiceNoBalance(Context context) {
	}

	public void startCallBackVoice(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Acts only when the speakerphone is off, so a speaker that is already on keeps its
		// setting.
		if (!audioManager.isSpeakerphoneOn()) {
			 setSpeaker(context, false); 
		}
	}

	public void startCallBackInitVoice(Context context) {
		setSpeaker(context, false);
	}

	public void startDirectVoice(Context context) {
		setSpeaker(context, false);
	}

	// Get the file content to byte[]
	public static byte[] convertStream2byteArrry(String filePath, Context context) {
		try {
			InputStream in = context.getResources().getAssets().open(filePath);
			if (in == null) {
				return null;
			}
			// The buffer is sized by available() and filled with a single read; the method returns
			// null on IOException.
			byte[] ret = new byte[in.available()];
			in.read(ret);
			in.close();
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Context getMainContext() {
		return mainContext;
	}

	public void setMainContext(Context mainContext) {
		this.mainContext = mainContext;
	}
}
