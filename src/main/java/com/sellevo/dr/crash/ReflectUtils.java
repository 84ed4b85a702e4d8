package com.sellevo.dr.crash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public final class ReflectUtils {

	private ReflectUtils() {
	}

	/**
	 * Calls the public static method of cls whose parameter types are the runtime classes of
	 * args, e.g. ("get", "key", "default") finds get(String, String).
	 */
	public static Object invokeStatic(Class<?> cls, String name, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Object[] values = args == null ? new Object[0] : args;
		Class<?>[] types = new Class<?>[values.length];
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				throw new NoSuchMethodException(name + ": null argument " + i);
			}
			types[i] = values[i].getClass();
		}
		Method method = cls.getMethod(name, types);
		return method.invoke(null, values);
	}
}
