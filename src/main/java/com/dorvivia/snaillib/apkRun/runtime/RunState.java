/*
 * Pairs a plugin's key with its AppRunInfo, which starts empty rather than null.
 */
package com.dorvivia.snaillib.apkRun.runtime;

import com.dorvivia.snaillib.apkRun.utils.AppRunInfo;

/**
 * The plugin app that runs: its name and where it lives.
 */
public class RunState {
	public String key;
	public AppRunInfo info = new AppRunInfo();
}
