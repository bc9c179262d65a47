/*
 * Reflection helpers that reach private fields and methods by name. Every lookup calls
 * setAccessible(true), and every checked failure comes back as an unchecked ReflectException
 * wrapping the original exception. The field getters and setters build on getField, and the method
 * callers build on either invokeMethod (declared methods of a given class) or invoke (public
 * methods of the object's runtime class). Null type or argument arrays mean a no-argument method.
 */
package com.mx.calnovan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectionUtils {

	/**
	 * Subclass thrown only by getFiled, so callers can catch lookups made through that path
	 * separately.
	 */
	public static class ReflectionException extends ReflectException {
		public ReflectionException(Throwable cause) {
			super(cause);
		}
	}

	public static Field getField(Class<?> cls, String name) {
		try {
			// getDeclaredField sees only fields declared on cls itself, of any access, and not
			// inherited ones, so cls must be the class that declares the field.
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	public static Object getFieldValue(Field field, Object obj) {
		try {
			// Pass null as obj for a static field.
			return field.get(obj);
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	public static void setFieldValue(Field field, Object obj, Object value) {
		try {
			field.set(obj, value);
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	public static Object getFieldValue(Class<?> cls, Object obj, String name) {
		return getFieldValue(getField(cls, name), obj);
	}

	public static void setFieldValue(Class<?> cls, Object obj, String name, Object value) {
		setFieldValue(getField(cls, name), obj, value);
	}

	public static void setField(Class<?> cls, Object obj, String name, Object value) {
		setFieldValue(cls, obj, name, value);
	}

	/**
	 * Rewraps with the same cause, so a missing field still reports NoSuchFieldException through
	 * getCause().
	 */
	public static Object getFiled(Class<?> cls, Object obj, String name) {
		try {
			return getFieldValue(cls, obj, name);
		} catch (ReflectException e) {
			throw new ReflectionException(e.getCause());
		}
	}

	public static Object getStaticField(Class<?> cls, String name) {
		// A null target works only because the field is static.
		return getFiled(cls, null, name);
	}

	public static Object invokeMethod(Class<?> cls, Object obj, String name, Class<?>[] types, Object[] args) {
		try {
			// Declared methods only, of any access, and not inherited ones. If the target method
			// itself throws, invoke raises InvocationTargetException, so the ReflectException's
			// cause is that wrapper and not the target's own exception.
			Method m = cls.getDeclaredMethod(name, types == null ? new Class<?>[0] : types);
			m.setAccessible(true);
			return m.invoke(obj, args == null ? new Object[0] : args);
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	public static Object invokeMethod(Object obj, String name, Class<?>[] types, Object[] args) {
		return invoke(obj, name, types, args);
	}

	public static Object invoke(Object obj, String name, Class<?>[] types, Object[] args) {
		try {
			// getMethod finds only public methods, inherited ones included, which is why this path
			// differs from invokeMethod(Class, ...).
			Method m = obj.getClass().getMethod(name, types == null ? new Class<?>[0] : types);
			m.setAccessible(true);
			return m.invoke(obj, args == null ? new Object[0] : args);
		} catch (Exception e) {
			throw new ReflectException(e);
		}
	}

	public static Object invokeObjectMethod(Object obj, String name, Class<?>[] types, Object[] args) {
		// Looks in the runtime class's own declarations, so a method declared only in a superclass
		// is not found here.
		return invokeMethod(obj.getClass(), obj, name, types, args);
	}

	public static Object invokeClassMethod(Class<?> cls, Object obj, String name) {
		return invokeMethod(cls, obj, name, null, null);
	}

	public static Object callMethod(Class<?> cls, Object obj, String name, Class<?>[] types, Object[] args) {
		return invokeMethod(cls, obj, name, types, args);
	}

	/**
	 * Any lookup or call failure is swallowed, so the caller cannot tell whether the method ran.
	 */
	public static void callVoidMethod(Class<?> cls, Object obj, String name) {
		try {
			invokeMethod(cls, obj, name, null, null);
		} catch (ReflectException e) {
		}
	}
}
