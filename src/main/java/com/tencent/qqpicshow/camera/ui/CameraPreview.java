/*
 * Contract between camera code and a preview view: start and end hooks, two forms of frame
 * delivery, pause and resume with a paused query, a snapshot request, a flip size and a listener
 * setter.
 */
package com.tencent.qqpicshow.camera.ui;

import android.hardware.Camera;
import android.os.Message;

public interface CameraPreview {
	public interface PreviewListener{
		void OnPreviewMessage(Message msg);
	}
	void setPreviewListener(PreviewListener previewListener);
	void onStartPreview();
	void onEndPreview();
	void onPreviewFrame(byte[] data, int width, int height);
	void onPreviewFrame(Camera camera);
	void onPreviewPause();
	void onPreviewResume();
	void Snapshot();
	boolean paused();
	void setFlip(int w, int h);
}
