/*
 * Plain holder for an item image's width, height and four margins as floats.
 */
package com.tencent.qqpicshow.model;

public class ItemImageMsg {
	public float bottom_margin;
	public float height;
	public float left_margin;
	public float right_margin;
	public float top_margin;
	public float width;
}
