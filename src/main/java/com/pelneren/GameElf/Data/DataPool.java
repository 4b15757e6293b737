/*
 * Holds one page of mixed list items together with an id, a next string, a timestamp and a user,
 * and can be sent through a parcel. The list is created in both constructors, so callers can add
 * to it at once. add and addAll drop null input, and index reads or removes outside the list
 * return null or do nothing instead of throwing. writeToParcel and the parcel constructor must
 * keep the same field order.
 */
package com.pelneren.GameElf.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DataPool implements Parcelable {
	String id;
	String next;
	long timestamp;
	ArrayList<Object> list;
	User user;

	public DataPool() {
		list = new ArrayList<Object>();
	}

	/**
	 * readList appends into the existing list, so the list is created first; readValue can only
	 * restore a User that Parcel.writeValue was able to write.
	 */
	protected DataPool(Parcel in) {
		if (list == null) {
			list = new ArrayList<Object>();
		}
		setId(in.readString());
		setNext(in.readString());
		setTimestamp(in.readLong());
		setUser((User) in.readValue(getClass().getClassLoader()));
		in.readList(list, getClass().getClassLoader());
	}

	public static final Parcelable.Creator<DataPool> CREATOR = new Parcelable.Creator<DataPool>() {
		public DataPool createFromParcel(Parcel in) {
			return new DataPool(in);
		}

		public DataPool[] newArray(int size) {
			return new DataPool[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	private boolean indexIsValid(int index) {
		return !(index < 0 || index >= list.size());
	}

	public int getSize() {
		return list.size();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it skip the null checks in
	 * add.
	 */
	public ArrayList getList() {
		return list;
	}

	public void add(Object object) {
		if (object != null) {
			list.add(object);
		}
	}
	
	public void addAll(List<Object> objects) {
		if (objects != null) {
			list.addAll(objects);
		}
	}

	public void clear() {
		list.clear();
	}

	/**
	 * An int argument picks this overload; a boxed Integer would pick remove(Object) and remove an
	 * equal element instead.
	 */
	public void remove(int index) {
		if (!indexIsValid(index)) {
			return;
		}
		list.remove(index);
	}

	public void remove(Object obj) {
		if (obj != null) {
			list.remove(obj);
		}
	}

	public Object get(int index) {
		if (!indexIsValid(index)) {
			return null;
		}
		return list.get(index);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(next);
		dest.writeLong(timestamp);
		// same order as read in DataPool(Parcel)
		dest.writeValue(user);
		dest.writeList(list);
	}
}
