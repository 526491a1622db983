/*
 * Stand-in for the JCE (TAF) serialization runtime, written for this plug-in. Each field is a head
 * byte (tag << 4 | type) followed by its value: int (type 2, four bytes), string (type 7, length
 * and UTF-8 bytes), list (type 9, count then elements) and struct (type 10 ... type 11).
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class JceOutputStream {
	static final int INT = 2;
	static final int STRING = 7;
	static final int LIST = 9;
	static final int STRUCT_BEGIN = 10;
	static final int STRUCT_END = 11;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	private void head(int type, int tag) throws IOException {
		// Tags above 15 lose their high bits here; JCE puts tags from 15 up in a second byte.
		out.writeByte((tag << 4) | type);
	}

	public void write(int value, int tag) {
		try {
			head(INT, tag);
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(String value, int tag) {
		try {
			byte[] data = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
			head(STRING, tag);
			out.writeInt(data.length);
			out.write(data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lists of strings, the only element type the protocol uses. */
	public void write(Collection<?> value, int tag) {
		try {
			head(LIST, tag);
			out.writeInt(value.size());
			for (Object element : value) {
				write(String.valueOf(element), 0);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(JceStruct value, int tag) {
		try {
			head(STRUCT_BEGIN, tag);
			value.writeTo(this);
			head(STRUCT_END, 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
