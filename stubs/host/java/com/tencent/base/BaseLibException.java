/*
 * Stand-in for the host's base library: thrown when it is used before Global.init.
 */
package com.tencent.base;

public class BaseLibException extends Exception {
	public BaseLibException(String message) {
		super(message);
	}
}
