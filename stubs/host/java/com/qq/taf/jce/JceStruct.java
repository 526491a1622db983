/*
 * Stand-in for the JCE (TAF) serialization runtime, written for this plug-in: only the field types
 * that its protocol structs use.
 */
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable {
	public abstract void writeTo(JceOutputStream out);

	public abstract void readFrom(JceInputStream in);

	public byte[] toByteArray() {
		JceOutputStream out = new JceOutputStream();
		writeTo(out);
		return out.toByteArray();
	}
}
