// Stand-in for the leju library's JSON-to-bean parser: fills public fields from the JSON keys of the same name.
package com.leju.library;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

public class LibJsonParse {

	/**
	 * 用无参构造创建 Bean，再按字段名填充非 static、非 final 的 public 字段；
	 * JSON 中没有的键或 null 值保留字段的初始值。
	 */
	public static <T> T getBean(Class<T> clz, JSONObject json) {
		if (json == null) {
			return null;
		}
		T bean;
		try {
			bean = clz.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + clz.getName(), e);
		}
		for (Field field : clz.getFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || json.isNull(field.getName())) {
				continue;
			}
			Object value = convert(json.opt(field.getName()), field.getType(), field.getGenericType());
			if (value != null) {
				try {
					field.set(bean, value);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return bean;
	}

	/** 数组中的每一项按 clz 解析（Bean、String 或包装类型） */
	@SuppressWarnings("unchecked")
	public static <T> ArrayList<T> getBeans(Class<T> clz, JSONArray array) {
		ArrayList<T> list = new ArrayList<T>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				Object value = convert(array.opt(i), clz, clz);
				if (value != null) {
					list.add((T) value);
				}
			}
		}
		return list;
	}

	/** 宽松转换：数字与字符串互转，"1"/1/true 视为 true；转换不了返回 null */
	static Object convert(Object value, Class<?> type, Type genericType) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		try {
			if (type == String.class) {
				return value.toString();
			}
			if (type == int.class || type == Integer.class) {
				return number(value).intValue();
			}
			if (type == long.class || type == Long.class) {
				return number(value).longValue();
			}
			if (type == float.class || type == Float.class) {
				return number(value).floatValue();
			}
			if (type == double.class || type == Double.class) {
				return number(value).doubleValue();
			}
			if (type == boolean.class || type == Boolean.class) {
				if (value instanceof Boolean) {
					return value;
				}
				String s = value.toString().trim();
				if (s.equalsIgnoreCase("true")) {
					return true;
				}
				if (s.length() == 0 || s.equalsIgnoreCase("false")) {
					return false;
				}
				return number(s).signum() != 0;
			}
			if (type.isAssignableFrom(ArrayList.class)) {
				if (!(value instanceof JSONArray)) {
					return null;
				}
				Class<?> item = Object.class;
				if (genericType instanceof ParameterizedType) {
					Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
					if (arg instanceof Class) {
						item = (Class<?>) arg;
					}
				}
				return getBeans(item, (JSONArray) value);
			}
			if (type.isInstance(value)) {
				return value;
			}
			if (value instanceof JSONObject) {
				return getBean(type, (JSONObject) value);
			}
		} catch (NumberFormatException e) {
			// 不是数字：保留默认值
		}
		return null;
	}

	static BigDecimal number(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		return new BigDecimal(value.toString().trim());
	}
}
