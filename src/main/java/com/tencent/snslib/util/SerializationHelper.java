/*
 * Converts a Serializable object to bytes and back with Java object streams; any exception, such
 * as an unserialisable field or an unknown class, yields null.
 */
package com.tencent.snslib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from bytes; failures give null.
 */
public class SerializationHelper {
	public static byte[] serialize(Serializable object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.close();
			return bos.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static Object deserialize(byte[] bytes) {
		// Null input returns null without opening a stream.
		if (bytes == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
