/*
 * Maps plugin component intents onto stub components declared by the host, and tracks which stub
 * slots are in use. routeIntent first reuses the intent of a registered record, then tries a fixed
 * list of filter rules. Failing both, it takes the lowest free slot bit for the component type,
 * finds the host stub answering that slot through PackageManager, and builds an explicit intent
 * that carries the target class and slot key. register and unregister keep the records map and the
 * per-type BitSets in step.
 */
package com.dorvivia.snaillib.apkRun.runtime.manifest;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.dorvivia.snail.util.CommonUtil;
import com.dorvivia.snaillib.apkRun.runtime.PluginLauncher;
import com.dorvivia.snaillib.apkRun.utils.ComponentType;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class ActivityRouter {
	private ManifestParser parser;
	private ManifestInfoProvider manifest;
	/**
	 * Live ActivityRecords keyed by the string given to register, each holding the routed intent,
	 * the target and owner class names and the contexts using it.
	 */
	private Map records;

	/**
	 * One BitSet per component type value, where a set bit marks a slot index held by a registered
	 * record.
	 */
	private Map usageBits;

	private Context context;
	private List filters;

	public ActivityRouter(ManifestParser parser, ManifestInfoProvider manifest, Context appContext) {

		this.records = new HashMap();
		this.usageBits = new HashMap();

		this.parser = parser;
		this.manifest = manifest;
		this.context = appContext;

		// Each type gets its own clone, so setting a bit for one type leaves the others untouched;
		// 25 is only an initial size, and BitSet grows past it.
		BitSet bitset = new BitSet(25);
		bitset.clear();
		usageBits.put(ComponentType.ACTIVITY.value, bitset.clone());
		usageBits.put(ComponentType.SIACTIVITY.value, bitset.clone());
		usageBits.put(ComponentType.STACTIVITY.value, bitset.clone());
		usageBits.put(ComponentType.SERVICE.value, bitset.clone());
		usageBits.put(ComponentType.RECEIVER.value, bitset.clone());
		filters = new Vector();
		IntentFilterRule rule = new IntentFilterRule();
		rule.attributes.put("action", "android.intent.action.MAIN");
		rule.attributes.put("category", "android.intent.category.HOME");
		String slotKey = SlotKey.newKey();
		rule.intent = new Intent(slotKey);
		filters.add(rule);
		rule = new IntentFilterRule();
		rule.attributes.put("action", "com.android.launcher.action.INSTALL_SHORTCUT");
		filters.add(rule);
		rule = new IntentFilterRule();
		rule.attributes
				.put("action", "com.android.launcher.action.UNINSTALL_SHORTCUT");
		filters.add(rule);
	}

	/**
	 * With one result its name is used whatever its package; with several, the last one from the
	 * host package wins, and an empty list gives null.
	 */
	private static String findActivityName(List candidates, Context context) {

		String result = null;
		if (candidates.size() == 1) {

			ActivityInfo info = ((ResolveInfo) candidates.get(0)).activityInfo;
			result = info.name;
		} else if (candidates.size() >= 2) {

			Iterator iterator = candidates.iterator();

			while (iterator.hasNext()) {

				ResolveInfo info = (ResolveInfo) iterator.next();

				if (info.activityInfo.packageName.equals(context.getPackageName())) {
					result = info.activityInfo.name;
				}

			}
		}

		return result;
	}

	/**
	 * Carries the original flags onto the routed intent and stores the whole original intent as an
	 * extra; this also modifies a stored record intent when called from routeIntent.
	 */
	private static void copyIntentExtras(Intent target, Intent origin) {
		target.addFlags(origin.getFlags());
		target.putExtra(CommonUtil.decode("", ""), origin);
	}

	private static String findServiceName(List candidates, Context context) {
		String result = null;

		if (candidates.size() == 1) {
			ServiceInfo info = ((ResolveInfo) candidates.get(0)).serviceInfo;
			result = info.name;
		} else if (candidates.size() > 1) {

			for (Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {

				ResolveInfo info = (ResolveInfo) iterator.next();
				if (info.serviceInfo.packageName.equals(context.getPackageName())) {
					result = info.serviceInfo.name;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first rule whose every attribute value occurs as a substring of the intent's
	 * action, type or joined categories. For example, the MAIN/HOME rule matches only when both
	 * values are found. Any other attribute key leaves value null, so that rule cannot match.
	 */
	private IntentFilterRule matchFilter(Intent intent) {

		for (Iterator iterator = filters.iterator(); iterator.hasNext(); ) {

			IntentFilterRule filter = (IntentFilterRule) iterator.next();
			Set keys = filter.attributes.keySet();
			int size = filter.attributes.size();
			int hit = 0;

			for (Iterator iterator2 = keys.iterator(); iterator2.hasNext(); ) {

				String key = (String) iterator2.next();
				String expected = (String) filter.attributes.get(key);
				String value = null;

				if (key.equals("action")) {
					value = intent.getAction();
				} else if (key.equals("type")) {
					value = intent.getType();
				} else if (key.equals("category")) {

					Set<String> categories = intent.getCategories();
					if (categories != null) {
						StringBuilder sb = new StringBuilder();
						for (String category : categories)
							sb.append(CommonUtil.decode("", "")).append(category);
						value = sb.toString();
					}
				}

				if (value == null || value.indexOf(expected) == -1) {
					break;
				}
				hit++;
			}

			if (hit == size) {
				return filter;
			}
		}
		return null;
	}

	private String resolveClassName(Intent intent) {
		Set categories = intent.getCategories();
		// Only the first element of the category set is used, so with several categories the
		// result follows the set's iteration order.
		String category = categories == null ? null : (String) categories.toArray()[0];
		return parser.resolveClassName(intent.getAction(), category, intent.getData());
	}

	/**
	 * Looks for a record whose target class equals the explicit component class, or for implicit
	 * intents the class the parser resolves; returns null when there is no class or no match.
	 */
	public final Intent findRecord(Intent intent) {

		String targetClassName = null;

		if (intent.getComponent() != null) {
			ComponentName component = intent.getComponent();
			targetClassName = component.getClassName();
		} else {
			targetClassName = resolveClassName(intent);
		}

		if (targetClassName != null) {

			for (Iterator iterator = records.values().iterator(); iterator.hasNext(); ) {

				ActivityRecord record = (ActivityRecord) iterator.next();

				if (record.targetClass.equals(targetClassName)) {
					return record.intent;
				}
			}
		}
		return null;
	}

	public final Intent routeIntent(Intent intent, ComponentType componentType) {

		// A target that already has a record reuses that record's intent, which then receives this
		// call's flags and original intent.
		Intent exists = findRecord(intent);
		if (exists != null) {
			copyIntentExtras(exists, intent);
			return exists;
		}

		IntentFilterRule filter = matchFilter(intent);
		if (filter != null) {
			// The rule's own intent object is returned, so every match hands out the same
			// instance.
			intent = filter.intent;
			intent.getClass().getName();
			return intent;
		}


		ComponentName component = intent.getComponent();
		String action = intent.getAction();
		String targetClass = null;

		// Only targets the parser knows are routed; unknown explicit classes, unresolvable actions
		// and intents with neither component nor action go out unchanged.
		if (component != null) {
			targetClass = component.getClassName();
			if (!parser.isRegisteredComponent(targetClass)) {
				return intent;
			}
		} else if (action != null) {
			targetClass = resolveClassName(intent);
			if (targetClass == null) {
				return intent;
			}
		} else {
			return intent;
		}


		ComponentType actualComponentType = componentType;

		// singleInstance and singleTask activities draw from separate slot pools, each with its
		// own BitSet.
		if (componentType == ComponentType.ACTIVITY) {
			ActivityInfo info = manifest.getActivityInfo(targetClass);
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
				actualComponentType = ComponentType.SIACTIVITY;
			} else if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				actualComponentType = ComponentType.STACTIVITY;
			}
		}

		BitSet bitset = (BitSet) usageBits.get(actualComponentType.value);

		String slotKey;

		// Picks the lowest unused slot; with bits 0 and 1 set, index 2 is chosen and
		// SlotKey.format turns it into slot number 3.
		int index = bitset.nextClearBit(0);
		if (index == -1) {
			slotKey = null;
		} else {
			SlotKey slot = new SlotKey(actualComponentType.value, index);
			slotKey = SlotKey.format(slot);
		}
		if (slotKey == null) {
			return null;
		}

		// The slot key is used as an action to ask PackageManager which host component declares
		// that slot, with the query chosen by component type.
		Intent newIntent = new Intent(slotKey);
		PackageManager pm = context.getPackageManager();
		List resolveInfos = null;

		if (actualComponentType == ComponentType.ACTIVITY
				|| actualComponentType == ComponentType.SIACTIVITY
				|| actualComponentType == ComponentType.STACTIVITY) {
			resolveInfos = pm.queryIntentActivities(newIntent, PackageManager.GET_INTENT_FILTERS);
		} else if (actualComponentType == ComponentType.SERVICE) {
			resolveInfos = pm.queryIntentServices(newIntent, PackageManager.GET_INTENT_FILTERS);
		} else if (actualComponentType == ComponentType.RECEIVER) {
			resolveInfos = pm.queryBroadcastReceivers(newIntent, PackageManager.GET_INTENT_FILTERS);
		}

		String stubClass = null;

		if (resolveInfos == null) {
			stubClass = null;
		} else if (actualComponentType == ComponentType.SERVICE) {
			stubClass = findServiceName(resolveInfos, context);
		} else {
			stubClass = findActivityName(resolveInfos, context);
		}

		// no stub component is declared for this slot
		if (stubClass == null) {
			return null;
		}

		ComponentName name = new ComponentName(this.context, stubClass);
		newIntent = new Intent();
		newIntent.setComponent(name);
		ActivityInfo info = manifest.getActivityInfo(targetClass);

		// Turns the target's manifest launch attributes into flags on the stub intent; a null info
		// leaves flags at 0.
		int flags = 0;

		if (info != null) {
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
				flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;
			}

			if ((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
				flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
			}

			if ((info.flags & ActivityInfo.FLAG_CLEAR_TASK_ON_LAUNCH) != 0) {
				flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
			}

		}
		newIntent.addFlags(flags);

		// register later reads extras of this intent back into its record.
		newIntent.putExtra(CommonUtil.decode("", ""), targetClass);
		newIntent.putExtra(CommonUtil.decode("", ""), true);
		newIntent.putExtra(CommonUtil.decode("", ""), slotKey);
		PluginLauncher.saveToIntent(newIntent);

		copyIntentExtras(newIntent, intent);
		return newIntent;
	}

	/**
	 * Reverse lookup from the class name of a registered context (stored as ownerClass) to the
	 * target class it stands in for.
	 */
	public final String findClassNameByOwner(String activity) {

		for (Iterator iterator = records.values().iterator(); iterator.hasNext(); ) {

			ActivityRecord record = (ActivityRecord) iterator.next();
			if (record.ownerClass.equals(activity)) {
				return record.targetClass;
			}
		}
		return null;
	}

	/**
	 * Finishes every activity and stops every service held in any record; other context kinds and
	 * nulls are skipped, and records and slot bits are left as they are.
	 */
	public final void finishAll() {
		for (Iterator iterator = records.values().iterator(); iterator.hasNext(); ) {
			ActivityRecord record = (ActivityRecord) iterator.next();
			for (Iterator iterator2 = record.contexts.iterator(); iterator2.hasNext(); ) {

				Context context = (Context) iterator2.next();
				if (context != null) {
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						activity.finish();
					} else if (context instanceof Service) {
						Service service = (Service) context;
						service.stopSelf();
					}
				}
			}
		}
	}

	/**
	 * Removes one context from the record stored under slot and drops the record when that was the
	 * last context; a slot that fails to parse with the current prefix does nothing.
	 */
	public final void unregister(String slot, Context context) {
		SlotKey key = SlotKey.parseKey(slot);
		if (key != null) {
			int updated = 2;

			ActivityRecord record = (ActivityRecord) records.get(slot);
			if (record == null) {
				updated = -1;
			} else {
				record.contexts.remove(context);
				if (record.contexts.isEmpty()) {
					records.remove(slot);
					updated = 3;
				}
			}

			// the slot is free again once its last context is gone
			if (updated == 3) {
				((BitSet) usageBits.get(key.component)).clear(key.index);
			}
		}

	}

	/**
	 * Creates the record the first time its key is seen and then adds the context; the slot bit is
	 * set only for a new record, so a second context under the same key doesn't change usage.
	 */
	public final void register(String stubActivity, Intent intent, Context context) {
		SlotKey key = SlotKey.parseKey(stubActivity);
		if (key != null) {
			int updated = 2;

			String recordKey = intent.getStringExtra(CommonUtil.decode("", ""));
			ActivityRecord record = (ActivityRecord) records.get(recordKey);
			if (record == null) {
				record = new ActivityRecord();
				record.intent = intent;
				if (context != null) {
					record.ownerClass = context.getClass().getName();
				}
				record.targetClass = intent.getStringExtra(CommonUtil.decode("", ""));
				records.put(recordKey, record);
				updated = 1;
			}
			record.contexts.add(context);

			if (updated == 1) {
				((BitSet) usageBits.get(key.component)).set(key.index);
			}
		}
	}

	/**
	 * For an action, returns every class the parser collects for it and its first category;
	 * otherwise returns the explicit component class. An intent with neither gives an empty list.
	 */
	public final List collectTargets(Intent intent) {

		List targets = new Vector();
		if (intent.getAction() != null) {
			Set categories = intent.getCategories();
			String category = categories == null ? null : (String) categories.toArray()[0];
			parser.collectClassNames(intent.getAction(), category, intent.getData(),
					targets);
		} else if (intent.getComponent() != null) {
			targets.add(intent.getComponent().getClassName());
		}

		return targets;
	}

	/**
	 * Applies only the fixed filter rules, returning the rule's intent on a match and the given
	 * intent otherwise.
	 */
	public final Intent redirectIntent(Intent intent) {

		IntentFilterRule filter = matchFilter(intent);
		intent = filter != null ? filter.intent : intent;

		return intent;
	}
}
