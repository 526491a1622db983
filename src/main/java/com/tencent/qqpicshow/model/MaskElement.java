/*
 * Reads eye and mouth coordinates from a JSON object, leaving absent keys at 0, and exposes them
 * as an ordered list.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MaskElement
{
	public float eyeX;
	public float eyeY;
	public float mouthX;
	public float mouthY;
	
	public MaskElement(JsonObject jo) {
		if (jo != null) {
			if (jo.has("eyeX"))
				this.eyeX = (jo.get("eyeX").getAsFloat());
			if (jo.has("eyeY"))
				this.eyeY = (jo.get("eyeY").getAsFloat());
			if (jo.has("mouthX"))
				this.mouthX = (jo.get("mouthX").getAsFloat());
			if (jo.has("mouthY"))
				this.mouthY = (jo.get("mouthY").getAsFloat());
		}
	}
	
	/**
	 * The order is fixed as eyeX, eyeY, mouthX, mouthY. DEmotionInputArgs.getPoints copies the
	 * list in that order into the float array passed to the native call.
	 */
	public List getList()
	{
		List list = new ArrayList(4);
		list.add(Float.valueOf(this.eyeX));
		list.add(Float.valueOf(this.eyeY));
		list.add(Float.valueOf(this.mouthX));
		list.add(Float.valueOf(this.mouthY));
		return list;
	}
}
