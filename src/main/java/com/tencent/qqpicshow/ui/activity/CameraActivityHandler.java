/*
 * Turns camera message codes into CameraActivity calls on the handler's thread. A shutter message
 * plays the shutter animation and a click sound. A picture result forwards the path, or shows a
 * failure toast, and an autofocus message forwards the focus event.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpicshow.camera.CameraMsg;
import com.tencent.snslib.statistics.TSLog;
import com.tentcent.qqpicshow.demoji.R;

/**
 * Handles the capture messages of CameraActivity.
 * 
 */
public final class CameraActivityHandler extends Handler {

	private final CameraActivity activity;

	CameraActivityHandler(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case CameraMsg.SHUTTER: {
				activity.shutterAnimation();
				AudioManager am = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				am.playSoundEffect(AudioManager.FX_KEY_CLICK);
			}
			break;
			case CameraMsg.TAKEPICTURE:
				// Results that arrive while the activity is not in the foreground are dropped.
				if (!activity.isActive) {
					TSLog.d("Camera is not active!");
					break;
				}

				String path = (String) message.obj;
				// A null or whitespace-only path is treated as a failed shot.
				if (path == null || "".equals(path.trim())) {
					activity.showToast(activity.getString(R.string.camera_shot_failed));
				} else {
					activity.onGotPicture(path, true);
				}
				break;
			case CameraMsg.AUTOFOCUS:
				activity.onAutoFocus();
				break;
			default:
				break;
		}
	}

	public void quitSynchronously() {
	}

}
