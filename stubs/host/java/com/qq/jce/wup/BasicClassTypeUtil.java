/*
 * Stand-in for the JCE (WUP) helper that resolves protocol structs by class name through the class
 * loader the plug-in hands in.
 */
package com.qq.jce.wup;

import java.lang.reflect.InvocationTargetException;

public class BasicClassTypeUtil {
	private static ClassLoader sClassLoader = BasicClassTypeUtil.class.getClassLoader();

	public static void setClassLoader(boolean usePluginLoader, ClassLoader loader) throws IllegalAccessException,
			InstantiationException, InvocationTargetException, NoSuchMethodException {
		sClassLoader = usePluginLoader ? loader : BasicClassTypeUtil.class.getClassLoader();
	}

	public static Object createClassByName(String className) throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, InvocationTargetException, NoSuchMethodException {
		return Class.forName(className, true, sClassLoader).getDeclaredConstructor().newInstance();
	}
}
