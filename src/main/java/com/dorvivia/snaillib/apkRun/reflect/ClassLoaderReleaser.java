/*
 * Walks from the loader's class up through its superclasses and sets the first field named
 * pathList to null. When no class declares that field, or access is refused, the loader is left as
 * it was.
 */
package com.dorvivia.snaillib.apkRun.reflect;

import java.lang.reflect.Field;

/**
 * Lets go of the dex files a plugin class loader holds, so they can be freed.
 */
public class ClassLoaderReleaser {
	private final ClassLoader loader;

	public ClassLoaderReleaser(ClassLoader loader) {
		this.loader = loader;
	}

	public void release() {
		for (Class<?> c = loader.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField("pathList");
				field.setAccessible(true);
				field.set(loader, null);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return;
			}
		}
	}
}
