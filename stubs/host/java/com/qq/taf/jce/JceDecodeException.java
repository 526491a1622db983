/*
 * Stand-in for the JCE (TAF) serialization runtime: thrown for bytes that do not hold the expected
 * fields.
 */
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
	public JceDecodeException(String message) {
		super(message);
	}
}
