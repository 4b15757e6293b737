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

import org.xmlpull.v1.XmlPullParserException;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.utils.ComponentInfo;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

public final class ManifestParser {
	private PackageInfo packageInfo;

	private List componentFilters = new Vector();
	private List componentNames = new Vector();
	private Map receiverActions = new HashMap();

	public ManifestParser(String paramString, PackageInfo paramPackageInfo) {
		this.packageInfo = paramPackageInfo;
		try {
			loadManifest(paramString);
		} catch (Exception localException) {
			localException.printStackTrace();
			Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = localException.toString();
		}
	}

	private void parseComponent(XmlResourceParser paramXmlResourceParser, String paramString) throws IOException,
			XmlPullParserException {
		String str = paramXmlResourceParser.getAttributeValue(
				CommonUtil.resolveString("", ""), "name");
		String packageName = this.packageInfo.packageName;
		// Expand relative class names to fully qualified ones
		if (str.startsWith("."))
			str = packageName + str;
		else if (str.indexOf('.') < 0)
			str = packageName + "." + str;
		if ((paramString.equals("activity")) || (paramString.equals("service"))
				|| (paramString.equals("receiver")))
			this.componentNames.add(str);
		int i = paramXmlResourceParser.getDepth();
		while (true) {
			int j = paramXmlResourceParser.next();
			if ((j == 1) || ((j == 3) && (paramXmlResourceParser.getDepth() <= i)))
				return;
			if ((j == 3) || (j == 4)
					|| (!paramXmlResourceParser.getName().equals("intent-filter")))
				continue;
			parseIntentFilter(paramXmlResourceParser, paramString, str);
		}
	}

	private void parseIntentFilter(XmlResourceParser paramXmlResourceParser, String paramString1,
			String paramString2) throws IOException, XmlPullParserException {
		int i = paramXmlResourceParser.getDepth();
		String str = null;
		List actions = new Vector();
		List localList = new Vector();
		IntentFilterData localIntentFilterData = new IntentFilterData();
		while (true) {
			int j = paramXmlResourceParser.next();
			if ((j == 1) || ((j == 3) && (paramXmlResourceParser.getDepth() <= i)))
				break;
			if ((j == 3) || (j == 4))
				continue;
			String s = paramXmlResourceParser.getName();
			if (s.equals("action")) {
				actions.add(paramXmlResourceParser.getAttributeValue(
						CommonUtil.resolveString("", ""), "name"));
			} else if (s.equals("category")) {
				localList.add(paramXmlResourceParser.getAttributeValue(
						CommonUtil.resolveString("", ""), "name"));
			} else if (s.equals("data")) {
				localIntentFilterData.schemes.add(paramXmlResourceParser.getAttributeValue(
						CommonUtil.resolveString("", ""), "scheme"));
				localIntentFilterData.hosts.add(paramXmlResourceParser.getAttributeValue(
						CommonUtil.resolveString("", ""), CommonUtil.resolveString("", "")));
			}
		}
		// each action of the filter resolves to the component
		for (Object action : actions) {
			str = (String) action;
			if (str == null)
				continue;
			if (paramString1.equals("activity")) {
				ComponentEntry localComponentEntry3 = new ComponentEntry();
				localComponentEntry3.action = str;
				localComponentEntry3.categories = localList;
				localComponentEntry3.filterData = localIntentFilterData;
				localComponentEntry3.className = paramString2;
				localComponentEntry3.type = ComponentType.ACTIVITY;
				this.componentFilters.add(localComponentEntry3);
				continue;
			}
			if (paramString1.equals("service")) {
				ComponentEntry localComponentEntry2 = new ComponentEntry();
				localComponentEntry2.action = str;
				localComponentEntry2.categories = localList;
				localComponentEntry2.filterData = localIntentFilterData;
				localComponentEntry2.className = paramString2;
				localComponentEntry2.type = ComponentType.SERVICE;
				this.componentFilters.add(localComponentEntry2);
				continue;
			}
			if (paramString1.equals("receiver")) {
				Vector localObject = (Vector) this.receiverActions.get(paramString2);
				if (localObject == null) {
					localObject = new Vector();
					this.receiverActions.put(paramString2, localObject);
				}
				localObject.add(str);
				continue;
			}
		}
	}

	private boolean matchesComponent(ComponentEntry paramComponentEntry, String paramString1,
			String paramString2, Uri paramUri) {
		String str;
		boolean k;
		if (!paramComponentEntry.action.equals(paramString1)) // 对比ACTION
			return false;
		if (paramString2 != null) // 判断是否有category，没有不判断
			if (!paramComponentEntry.categories.contains(paramString2))
				return false;

		if (paramUri == null) // 判断URI
			return true;

		IntentFilterData localIntentFilterData = paramComponentEntry.filterData;
		if (localIntentFilterData == null) // 判断Data
			return true;

		str = paramUri.getScheme();
		if (str == null || localIntentFilterData.schemes.contains(str))
			k = true;
		else
			k = false;

		str = paramUri.getHost();
		if (str != null && !localIntentFilterData.hosts.contains(str))
			k = false;
		
		return k;
	}

	private ComponentEntry findComponent(String action, String category, Uri dataUri) {
		Iterator iterator = this.componentFilters.iterator();
		while (iterator.hasNext()) {
			ComponentEntry localComponentEntry = (ComponentEntry) iterator.next();
			if (this.matchesComponent(localComponentEntry, action, category, dataUri))
				return localComponentEntry;
		}
		return null;
	}

	private void loadManifest(String paramString) throws IOException, XmlPullParserException {
		AssetManager localAssetManager = new AssetManager();
		int i = localAssetManager.addAssetPath(paramString);
		if (i == 0) {
			localAssetManager.close();
			return;
		}
		XmlResourceParser localXmlResourceParser = localAssetManager.openXmlResourceParser(i,
				"AndroidManifest.xml");
		int j = localXmlResourceParser.getDepth();
		while (true) {
			int k = localXmlResourceParser.next();
			if ((k == 1) || ((k == 3) && (localXmlResourceParser.getDepth() <= j)))
				break;
			if ((k == 3) || (k == 4))
				continue;
			String str = localXmlResourceParser.getName();
			if ("activity".equals(str)) {
				parseComponent(localXmlResourceParser, str);
				continue;
			}
			if ("service".equals(str)) {
				parseComponent(localXmlResourceParser, str);
				continue;
			}
			if ("receiver".equals(str)) {
				parseComponent(localXmlResourceParser, str);
				continue;
			}
		}
		localXmlResourceParser.close();
		localAssetManager.close();
	}

	public final String resolveClassName(String action, String category, Uri dataUri) {
		ComponentEntry localComponentEntry = this.findComponent(action, category, dataUri);
		if (localComponentEntry == null)
			return null;
		return localComponentEntry.className;
	}

	public final Collection getReceiverClassNames() {
		return this.receiverActions.keySet();
	}

	public final List collectClassNames(String paramString1, String paramString2, Uri paramUri,
			List componentNames) {
		Iterator iterator = this.componentFilters.iterator();
		while (iterator.hasNext()) {
			ComponentEntry localComponentEntry = (ComponentEntry) iterator.next();
			if (this.matchesComponent(localComponentEntry, paramString1, paramString2, paramUri))
				componentNames.add(localComponentEntry.className);
		}
		return componentNames;
	}

	public final boolean isRegisteredComponent(String paramString) {
		return this.componentNames.contains(paramString);
	}

	public final ComponentInfo resolveInfo(String action, String category, Uri dataUri) {
		ComponentEntry localComponentEntry = findComponent(action, category, dataUri);
		if (localComponentEntry == null)
			return null;
		ComponentInfo localComponentInfo = new ComponentInfo();
		localComponentInfo.className = localComponentEntry.className;
		localComponentInfo.type = localComponentEntry.type;
		return localComponentInfo;
	}

	public final Collection getReceiverActions(String paramString) {
		return (Collection) this.receiverActions.get(paramString);
	}
}
