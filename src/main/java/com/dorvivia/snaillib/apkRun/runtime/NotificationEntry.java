/*
 * Identifies a posted notification by id and tag, so entries can serve in sets or as map keys. Two
 * entries match when their ids are equal and their tags are equal or both null.
 */
package com.dorvivia.snaillib.apkRun.runtime;

/**
 * A notification the plugin posted, by id and tag.
 */
public class NotificationEntry {
	public final int id;
	public final String tag;

	public NotificationEntry(int id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NotificationEntry)) {
			return false;
		}
		NotificationEntry other = (NotificationEntry) o;
		return id == other.id && (tag == null ? other.tag == null : tag.equals(other.tag));
	}

	@Override
	public int hashCode() {
		// Example: id 5 with a null tag hashes to 155, and id 5 with tag "a" hashes to 155 + 97 =
		// 252.
		return 31 * id + (tag == null ? 0 : tag.hashCode());
	}
}
