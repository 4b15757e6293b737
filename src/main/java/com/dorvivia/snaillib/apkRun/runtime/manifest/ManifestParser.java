/*
 * Reads the AndroidManifest.xml of an APK file once, at construction, and keeps what it declares
 * about activities, services and receivers so callers can later look up a component by intent
 * action, category and data URI. loadManifest walks every element and hands each component element
 * to parseComponent. parseComponent records the qualified class name and passes each nested
 * intent-filter to parseIntentFilter. Activity and service filters become one ComponentEntry per
 * action in componentFilters, which is searched in declaration order through matchesComponent;
 * receiver actions go instead into receiverActions, keyed by class name.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public final class ManifestParser {
	/**
	 * Supplies the package name used to qualify class names, so it must be non-null before
	 * loadManifest runs.
	 */
	private PackageInfo packageInfo;

	/**
	 * Holds ComponentEntry objects built from activity and service filters, one per action, in
	 * manifest order; findComponent returns the first one that matches.
	 */
	private List componentFilters = new Vector();
	/**
	 * Holds the qualified names of every component element, whether or not it has a filter;
	 * duplicates are kept.
	 */
	private List componentNames = new Vector();
	/**
	 * Maps a receiver class name to a Vector of its filter actions; a receiver gets a key only
	 * once it has at least one non-null action.
	 */
	private Map receiverActions = new HashMap();

	public ManifestParser(String apkPath, PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
		// Parse failures are printed and swallowed, so the object is still built and holds
		// whatever was recorded before the error.
		try {
			loadManifest(apkPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called with the parser on a component start tag; it consumes events up to that element's end
	 * tag, so loadManifest carries on after the element.
	 */
	private void parseComponent(XmlResourceParser parser, String tag) throws IOException,
			XmlPullParserException {
		String className = parser.getAttributeValue(
				CommonUtil.resolveString("", ""), "name");
		// Example: with package com.example, ".Main" and "Main" both become "com.example.Main",
		// while "a.b.Main" is kept as it is.
		String packageName = this.packageInfo.packageName;
		// Expand relative class names to fully qualified ones
		if (className.startsWith("."))
			className = packageName + className;
		else if (className.indexOf('.') < 0)
			className = packageName + "." + className;
		if ((tag.equals("activity")) || (tag.equals("service"))
				|| (tag.equals("receiver")))
			this.componentNames.add(className);
		// An end tag at this depth or shallower closes the component; END_DOCUMENT also stops the
		// loop on a truncated document.
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if ((event == XmlPullParser.END_DOCUMENT)
					|| ((event == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)))
				return;
			// Only start tags named intent-filter are parsed; every other nested event is stepped
			// over one at a time.
			if ((event == XmlPullParser.END_TAG) || (event == XmlPullParser.TEXT)
					|| (!parser.getName().equals("intent-filter")))
				continue;
			parseIntentFilter(parser, tag, className);
		}
	}

	/**
	 * Consumes one intent-filter element, gathers its action, category and data values, then files
	 * the result according to the component tag.
	 */
	private void parseIntentFilter(XmlResourceParser parser, String tag,
			String className) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		String actionName = null;
		List actions = new Vector();
		List categories = new Vector();
		// One IntentFilterData and one categories list are shared by every entry made from this
		// filter.
		IntentFilterData filterData = new IntentFilterData();
		while (true) {
			int event = parser.next();
			if ((event == XmlPullParser.END_DOCUMENT)
					|| ((event == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)))
				break;
			if ((event == XmlPullParser.END_TAG) || (event == XmlPullParser.TEXT))
				continue;
			String name = parser.getName();
			if (name.equals("action")) {
				actions.add(parser.getAttributeValue(
						CommonUtil.resolveString("", ""), "name"));
			} else if (name.equals("category")) {
				categories.add(parser.getAttributeValue(
						CommonUtil.resolveString("", ""), "name"));
			} else if (name.equals("data")) {
				// Each data element adds one scheme and one value for the attribute named by the
				// second resolveString call; either can be null when the attribute is absent.
				filterData.schemes.add(parser.getAttributeValue(
						CommonUtil.resolveString("", ""), "scheme"));
				filterData.hosts.add(parser.getAttributeValue(
						CommonUtil.resolveString("", ""), CommonUtil.resolveString("", "")));
			}
		}
		// each action of the filter resolves to the component
		for (Object action : actions) {
			// Action elements without a name attribute yield null and are skipped.
			actionName = (String) action;
			if (actionName == null)
				continue;
			// Example: an activity filter with actions A and B yields two entries, so
			// findComponent can match the activity by either action.
			if (tag.equals("activity")) {
				ComponentEntry entry = new ComponentEntry();
				entry.action = actionName;
				entry.categories = categories;
				entry.filterData = filterData;
				entry.className = className;
				entry.type = ComponentType.ACTIVITY;
				this.componentFilters.add(entry);
				continue;
			}
			if (tag.equals("service")) {
				ComponentEntry entry = new ComponentEntry();
				entry.action = actionName;
				entry.categories = categories;
				entry.filterData = filterData;
				entry.className = className;
				entry.type = ComponentType.SERVICE;
				this.componentFilters.add(entry);
				continue;
			}
			// Receivers never enter componentFilters, so the lookup methods cannot return them;
			// their actions are reachable only through getReceiverActions.
			if (tag.equals("receiver")) {
				Vector classActions = (Vector) this.receiverActions.get(className);
				if (classActions == null) {
					classActions = new Vector();
					this.receiverActions.put(className, classActions);
				}
				classActions.add(actionName);
				continue;
			}
		}
	}

	/**
	 * The action must be equal, so a null action never matches. A category is checked only when
	 * one is given, and only one can be tested. A null URI or a null filterData matches. Otherwise
	 * a non-null scheme must be in the scheme list and a non-null host must be in the host list.
	 */
	private boolean matchesComponent(ComponentEntry entry, String action,
			String category, Uri dataUri) {
		String part;
		boolean matches;
		if (!entry.action.equals(action)) // 对比ACTION
			return false;
		if (category != null) // 判断是否有category，没有不判断
			if (!entry.categories.contains(category))
				return false;

		if (dataUri == null) // 判断URI
			return true;

		IntentFilterData filterData = entry.filterData;
		if (filterData == null) // 判断Data
			return true;

		part = dataUri.getScheme();
		if (part == null || filterData.schemes.contains(part))
			matches = true;
		else
			matches = false;

		part = dataUri.getHost();
		if (part != null && !filterData.hosts.contains(part))
			matches = false;
		
		return matches;
	}

	/**
	 * Scans in manifest order and returns the first match, or null.
	 */
	private ComponentEntry findComponent(String action, String category, Uri dataUri) {
		Iterator iterator = this.componentFilters.iterator();
		while (iterator.hasNext()) {
			ComponentEntry entry = (ComponentEntry) iterator.next();
			if (this.matchesComponent(entry, action, category, dataUri))
				return entry;
		}
		return null;
	}

	private void loadManifest(String apkPath) throws IOException, XmlPullParserException {
		AssetManager assets = new AssetManager();
		int cookie = assets.addAssetPath(apkPath);
		// A cookie of 0 means the APK could not be added, so nothing is parsed.
		if (cookie == 0) {
			assets.close();
			return;
		}
		XmlResourceParser parser = assets.openXmlResourceParser(cookie,
				"AndroidManifest.xml");
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			if ((event == XmlPullParser.END_DOCUMENT)
					|| ((event == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)))
				break;
			if ((event == XmlPullParser.END_TAG) || (event == XmlPullParser.TEXT))
				continue;
			String tag = parser.getName();
			if ("activity".equals(tag)) {
				parseComponent(parser, tag);
				continue;
			}
			if ("service".equals(tag)) {
				parseComponent(parser, tag);
				continue;
			}
			if ("receiver".equals(tag)) {
				parseComponent(parser, tag);
				continue;
			}
		}
		parser.close();
		assets.close();
	}

	/**
	 * Returns the class name of the first matching activity or service, or null if none matches.
	 */
	public final String resolveClassName(String action, String category, Uri dataUri) {
		ComponentEntry entry = this.findComponent(action, category, dataUri);
		if (entry == null)
			return null;
		return entry.className;
	}

	/**
	 * Returns the key view of receiverActions, which lists the receivers that declared at least
	 * one action.
	 */
	public final Collection getReceiverClassNames() {
		return this.receiverActions.keySet();
	}

	/**
	 * Appends every matching class, in manifest order, to the caller's list and returns that same
	 * list; a class is appended once for each of its entries that match.
	 */
	public final List collectClassNames(String action, String category, Uri dataUri,
			List componentNames) {
		Iterator iterator = this.componentFilters.iterator();
		while (iterator.hasNext()) {
			ComponentEntry entry = (ComponentEntry) iterator.next();
			if (this.matchesComponent(entry, action, category, dataUri))
				componentNames.add(entry.className);
		}
		return componentNames;
	}

	/**
	 * Compares fully qualified names against every declared activity, service and receiver.
	 */
	public final boolean isRegisteredComponent(String className) {
		return this.componentNames.contains(className);
	}

	/**
	 * Uses the same lookup as resolveClassName and also reports whether the match is an activity
	 * or a service.
	 */
	public final ComponentInfo resolveInfo(String action, String category, Uri dataUri) {
		ComponentEntry entry = findComponent(action, category, dataUri);
		if (entry == null)
			return null;
		ComponentInfo info = new ComponentInfo();
		info.className = entry.className;
		info.type = entry.type;
		return info;
	}

	/**
	 * Returns null for an unknown class or for a receiver with no named actions.
	 */
	public final Collection getReceiverActions(String className) {
		return (Collection) this.receiverActions.get(className);
	}
}
