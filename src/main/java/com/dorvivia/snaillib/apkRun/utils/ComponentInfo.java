/*
 * Names a plugin component's class and its ComponentType.
 */
package com.dorvivia.snaillib.apkRun.utils;

/**
 * A plugin component found for an intent: its class and kind.
 */
public class ComponentInfo {
	public String className;
	public ComponentType type;
}
