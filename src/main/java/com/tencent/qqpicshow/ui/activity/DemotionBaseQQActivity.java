/*
 * Base for activities run inside a host application through the plugin SDK. On IInit it publishes
 * the plugin's Resources to Configuration. Transition animations are remapped from plugin resource
 * ids to host ids through the host's ResourceIdMapper, because the host applies them.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;

import com.tencent.mobileqq.pluginsdk.PluginActivity;
import com.tencent.mobileqq.pluginsdk.ResourceIdMapper;
import com.tencent.qqpicshow.Configuration;
import com.tentcent.qqpicshow.demoji.R;

public class DemotionBaseQQActivity extends PluginActivity{
	/**
	 * Returns 0 for an id of 0 and for any failure. Otherwise the plugin id becomes a mapper index
	 * and the host mapper resolves it. For example, qvip_emoji_slide_left_in maps to index 5,
	 * which becomes the host's id for that animation.
	 */
	public static final int getHostResId(int pluginId) {
		int hostId = 0;
		try {
			ResourceIdMapper mapper = (ResourceIdMapper) ResourceIdMapper.sFactory
					.getInstance("com.tencent.mobileqq.utils.QQResourceIdMapper");
			if (pluginId != 0) {
				hostId = mapper.getHostResourceId(resIdToMapperId(pluginId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hostId;
	}

	/**
	 * Only three animations are known. Any other id maps to index 0.
	 */
	private static int resIdToMapperId(int id)
	  {
	    int i = 0;
	    switch (id)
	    {
	    case R.anim.qvip_emoji_disappear_slowly:
	      i = 1;
	    break;
	      case R.anim.qvip_emoji_slide_left_in:
		      i=5;
		      break;
		      case R.anim.qvip_emoji_slide_left_out:
		      i=4;
		      break;
	    }
	    return i;
	  }

	@Override
	public void IInit(String pluginPackage, String pluginPathName, Activity hostActivity, ClassLoader baseClassLoader,
			PackageInfo pluginInfo, boolean isPluginActivityProxy, boolean isMFirstActivityProxy) {
		super.IInit(pluginPackage, pluginPathName, hostActivity, baseClassLoader, pluginInfo, isPluginActivityProxy, isMFirstActivityProxy);
		// Runs after the superclass init, so the Resources it stores come from the initialized
		// plugin.
		Configuration.setResources(IGetResource());
	}
	
	public final Activity getThisActivity() {
		return this;
	}
	
	public boolean IIsWrapContent() {
		return false;
	}
	
    /**
     * The class argument is ignored, and the call forwards only the Intent.
     */
    public final void startActivity(Class cls,Intent intent) {
        startActivity(intent);
    }

    public final void startActivityForResult(Class cls,Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch event unconsumed.
		return false;
	}
    
    	//将插件的动画资源ID映射为宿主的资源ID
        @Override
        public void overridePendingTransition(int enterAnim, int exitAnim){
    		// Unmapped ids become 0, which overridePendingTransition treats as no animation.
    		// Failures are printed instead of thrown.
    		try {
				super.overridePendingTransition(getHostResId(enterAnim), getHostResId(exitAnim));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
}
