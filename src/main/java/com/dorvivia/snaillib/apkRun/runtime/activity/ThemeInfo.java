/*
 * Holds the style resource id that a PluginContext applies to its theme.
 */
package com.dorvivia.snaillib.apkRun.runtime.activity;

/**
 * The theme a plugin context applies.
 */
public class ThemeInfo {
	public int themeResId;
}
