/*
 * Stand-in for the host messenger's plug-in SDK: maps the plug-in's mapper ids to the host's
 * resources. The host's animations are stood in for by the framework's.
 */
package com.tencent.mobileqq.pluginsdk;

public abstract class ResourceIdMapper {
	/** Hands out the host's mapper by its class name. */
	public static class Factory {
		public Object getInstance(String className) {
			if (!HOST_MAPPER.equals(className)) {
				throw new IllegalArgumentException("no resource mapper " + className);
			}
			return HOST;
		}
	}

	private static final String HOST_MAPPER = "com.tencent.mobileqq.utils.QQResourceIdMapper";

	private static final ResourceIdMapper HOST = new ResourceIdMapper() {
		@Override
		public int getHostResourceId(int mapperId) {
			switch (mapperId) {
			case 1:
				return android.R.anim.fade_out;
			case 4:
				return android.R.anim.slide_out_right;
			case 5:
				return android.R.anim.slide_in_left;
			default:
				return 0;
			}
		}
	};

	public static final Factory sFactory = new Factory();

	/** 0 for an id the host does not know. */
	public abstract int getHostResourceId(int mapperId);
}
