/*
 * Tracks one host slot in use. The contexts collection is a Vector, so each add or remove call is
 * synchronized, even across threads.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.content.Intent;

import java.util.Collection;
import java.util.Vector;

/**
 * A host slot in use: the intent that started it, the host class that runs it, the plugin class
 * it runs, and the contexts (activities, services) living in it.
 */
public class ActivityRecord {
	public Intent intent;
	public String ownerClass;
	public String targetClass;
	public Collection contexts = new Vector();
}
