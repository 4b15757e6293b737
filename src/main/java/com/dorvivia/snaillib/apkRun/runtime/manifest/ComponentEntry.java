/*
 * Pairs one filter's action, categories and data with the component class and kind it belongs to.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.util.List;

/**
 * One intent filter of a plugin component: its action, categories and data, and the component.
 */
public class ComponentEntry {
	public String action;
	public List categories;
	public IntentFilterData filterData;
	public String className;
	public ComponentType type;
}
