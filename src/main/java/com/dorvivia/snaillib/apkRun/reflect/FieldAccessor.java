/*
 * Walks from the target's own class up through its superclasses and reads the first declared field
 * with that name, so a subclass field hides a same-named field above it. Static fields are read
 * the same way, since Field.get ignores the target for them.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Field;

/**
 * Reads a field of an object by name, declared in its class or a superclass, static or not.
 */
public class FieldAccessor {
	private final Object target;

	public FieldAccessor(Object target) {
		this.target = target;
	}

	/** Returns null when no such field can be read. */
	public Object getField(String name) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}
}
