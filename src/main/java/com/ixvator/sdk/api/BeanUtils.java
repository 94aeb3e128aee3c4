/*
 * Sets a named field by reflection. It looks in the object's class first and then in each
 * superclass until a declaration is found, so a subclass field hides a parent field of the same
 * name.
 */
package com.ixvator.sdk.api;

import java.lang.reflect.Field;

/**
 * 反射工具
 */
public class BeanUtils {

	/** 设置对象的字段值，字段可为私有，沿父类查找；找不到时不做任何事 */
	public static void setFieldValue(Object object, String fieldName, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// 继续在父类中查找
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
