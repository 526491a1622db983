/*
 * Stand-in for the JCE (TAF) serialization runtime, written for this plug-in; reads what
 * JceOutputStream writes. Fields are looked up by tag within the current struct; a missing
 * required field throws JceDecodeException, a missing optional one keeps the default passed in.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class JceInputStream {
	private final ByteBuffer buf;

	public JceInputStream(byte[] data) {
		buf = ByteBuffer.wrap(data);
	}

	/** Moves to the field with this tag; false when the struct ends first. */
	private boolean skipTo(int tag, int type) {
		int start = buf.position();
		while (buf.hasRemaining()) {
			int head = buf.get() & 0xff;
			int fieldType = head & 0x0f;
			if (fieldType == JceOutputStream.STRUCT_END) {
				break;
			}
			if ((head >> 4) == tag) {
				if (fieldType != type) {
					throw new JceDecodeException("type mismatch at tag " + tag);
				}
				return true;
			}
			skipValue(fieldType);
		}
		buf.position(start);
		return false;
	}

	private void skipValue(int type) {
		switch (type) {
		case JceOutputStream.INT:
			buf.getInt();
			break;
		case JceOutputStream.STRING:
			int length = buf.getInt();
			buf.position(buf.position() + length);
			break;
		case JceOutputStream.LIST:
			for (int n = buf.getInt(); n > 0; n--) {
				skipValue(buf.get() & 0x0f);
			}
			break;
		case JceOutputStream.STRUCT_BEGIN:
			int head;
			while (((head = buf.get() & 0xff) & 0x0f) != JceOutputStream.STRUCT_END) {
				skipValue(head & 0x0f);
			}
			break;
		default:
			throw new JceDecodeException("unknown type " + type);
		}
	}

	private static void missing(int tag) {
		throw new JceDecodeException("required field " + tag + " missing");
	}

	public int read(int value, int tag, boolean required) {
		// Only an int with head type 2 and a fixed four-byte value is read here; the JCE library's
		// reader also accepts the compact byte, short and zero-tag encodings of an int.
		if (skipTo(tag, JceOutputStream.INT)) {
			return buf.getInt();
		}
		if (required) {
			missing(tag);
		}
		return value;
	}

	private String readStringValue() {
		byte[] data = new byte[buf.getInt()];
		buf.get(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	public String readString(int tag, boolean required) {
		if (skipTo(tag, JceOutputStream.STRING)) {
			return readStringValue();
		}
		if (required) {
			missing(tag);
		}
		return null;
	}

	public ArrayList<String> readStringList(int tag, boolean required) {
		if (skipTo(tag, JceOutputStream.LIST)) {
			ArrayList<String> list = new ArrayList<String>();
			for (int n = buf.getInt(); n > 0; n--) {
				buf.get();
				list.add(readStringValue());
			}
			return list;
		}
		if (required) {
			missing(tag);
		}
		return null;
	}

	public <T extends JceStruct> T read(T value, int tag, boolean required) {
		if (skipTo(tag, JceOutputStream.STRUCT_BEGIN)) {
			int start = buf.position();
			value.readFrom(this);
			buf.position(start);
			skipValue(JceOutputStream.STRUCT_BEGIN);
			return value;
		}
		if (required) {
			missing(tag);
		}
		return null;
	}
}
