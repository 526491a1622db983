/*
 * Holds one emoticon item parsed from a JSON object: its sort index, name, config string and two
 * frame lists, layerA and layerC. Frame entries are turned into file paths under the item's
 * directory. Absent keys leave fields at 0 or null.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class DEmoticonElement {
	public String config;
	public String[] layerA;
	public String[] layerC;
	public String name;
	public int index;
	/**
	 * Marker entry that is kept as is instead of being turned into a file path.
	 */
	public static String BLANK_FRAME = "blank_frame";

	public DEmoticonElement(JsonObject jo, String path) {
		if (jo != null) {
			if (jo.has("index"))
				this.index = jo.get("index").getAsInt();
			if (jo.has("name"))
				this.name = jo.get("name").getAsString();
			if (jo.has("config"))
				this.config = jo.get("config").getAsString();
			if (jo.has("layerA")) {
				JsonArray ja = jo.get("layerA").getAsJsonArray();
				// An empty array leaves layerA null rather than a zero-length array.
				if ((ja != null) && (ja.size() > 0)) {
					this.layerA = new String[ja.size()];
					for (int j = 0; j < this.layerA.length; j++) {
						String data = ja.get(j).getAsString();
						// Whitespace-only and blank_frame entries are copied unchanged so they
						// stay recognizable. For example, with path "/res/a", "f1.png" becomes
						// "/res/a/f1.png" while "blank_frame" stays "blank_frame".
						if (   ("".equals(data.trim()))
							|| (BLANK_FRAME.equals(data)) ) {
							this.layerA[j] = data;
						} else {
							this.layerA[j] = path + "/" + ja.get(j).getAsString();
						}
					}
				}
			}
			if (jo.has("layerC")) {
				JsonArray ja = jo.get("layerC").getAsJsonArray();
				// Same rules as layerA: an empty array leaves layerC null.
				if ((ja != null) && (ja.size() > 0)) {
					this.layerC = new String[ja.size()];
					for (int j = 0; j < this.layerC.length; j++) {
						String data = ja.get(j).getAsString();
						if (   ("".equals(data.trim()))
							|| (BLANK_FRAME.equals(data)) ) {
							this.layerC[j] = data;
						} else {
							this.layerC[j] = path + "/" + ja.get(j).getAsString();
						}
					}
				}
			}
		}
	}
}
