/*
 * Lists a filter's data schemes and hosts, both of which start empty.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import java.util.List;
import java.util.Vector;

/**
 * The data schemes and hosts of an intent filter.
 */
public class IntentFilterData {
	public List schemes = new Vector();
	public List hosts = new Vector();
}
