/*
 * Holds the name, author, type and version read from the sc_conf.txt JSON object. Absent keys
 * leave null or 0.
 */
package com.tencent.qqpicshow.model;

import com.google.gson.JsonObject;

/**
 * sc_conf.txt对应的实体
 * 
 */

public class SCConfElement
{
	public String name;
	public String author;
	public int type;
	public int version;
	public static String BLANK_FRAME = "blank_frame";
	
	/**
	 * A null object leaves every field at its default.
	 */
	public SCConfElement(JsonObject jo){
		if (jo != null) {
			if (jo.has("name"))
				this.name = jo.get("name").getAsString();
			if (jo.has("author"))
				this.author = jo.get("author").getAsString();
			if (jo.has("type"))
				this.type = jo.get("type").getAsInt();
			if (jo.has("version"))
				this.version=jo.get("version").getAsInt();
		
		}
	}
	
}
