/*
 * Callback interface whose single method receives an update as an untyped object.
 */
package com.tencent.qqpicshow.resource;

public interface Listener {
	public void onUpdate(Object o);
}
