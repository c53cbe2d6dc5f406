// Stand-in for the leju library's reflection helper.
package com.leju.library.reflect;

public class ReflectUtils {

	/** 基本类型、包装类型和 String 返回 true，Bean 返回 false */
	public static boolean isPrimitive(Class<?> clz) {
		return clz.isPrimitive() || clz == String.class || clz == Integer.class || clz == Long.class
				|| clz == Float.class || clz == Double.class || clz == Boolean.class || clz == Short.class
				|| clz == Byte.class || clz == Character.class;
	}
}
