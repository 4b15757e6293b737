/*
 * Holds attribute values in a HashMap, together with the replacement intent they select.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Intent attributes (action, type, category) that send a plugin's intent to the given intent
 * instead.
 */
public class IntentFilterRule {
	public Map attributes = new HashMap();
	public Intent intent;
}
