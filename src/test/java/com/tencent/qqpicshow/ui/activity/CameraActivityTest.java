package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.ImageView;

import com.tencent.mobileqq.host.ShadowHostCamera;
import com.tentcent.qqpicshow.demoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostCamera.class)
public class CameraActivityTest {
	@Test
	public void opensTheFrontCameraUnderTheMask() {
		System.out.println("MODEL=" + Build.MODEL + " MANUFACTURER=" + Build.MANUFACTURER);
		CameraActivity activity = new PluginHost().startCamera().get();
		assertTrue(activity.cameraManager.isFrontCamera());
		assertNotNull(((ImageView) activity.findViewById(R.id.dmotion_mask_img)).getDrawable());
		assertTrue(activity.btnShot.isEnabled());
		assertTrue(activity.ivGallery.isEnabled());
	}
}
