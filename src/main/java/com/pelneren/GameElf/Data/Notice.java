/*
 * Carries one push notice across process or component boundaries as a Parcelable. The four strings
 * are written and read back in a fixed order, so the Parcel constructor and writeToParcel must
 * list the fields the same way. CREATOR is what the platform looks up to rebuild a Notice from a
 * Parcel.
 */
package com.pelneren.GameElf.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push notice: title, content, type ("1" uses the notice icon) and action (client://<app id>,
 * an http: URL, or anything else for a plain notice).
 */
public class Notice implements Parcelable {
	String title;
	String content;
	String type;
	String action;

	public Notice() {
	}

	/**
	 * Reads in the order writeToParcel writes: title, content, type, action.
	 */
	public Notice(Parcel parcel) {
		setTitle(parcel.readString());
		setContent(parcel.readString());
		setType(parcel.readString());
		setAction(parcel.readString());
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "Notice [title=" + title + ", content=" + content + ", type=" + type + ", action=" + action + "]";
	}

	@Override
	public int describeContents() {
		// Zero because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Must stay in step with the reads in the Parcel constructor; swapping two lines here
		// would silently move values between fields on the receiving side.
		parcel.writeString(title);
		parcel.writeString(content);
		parcel.writeString(type);
		parcel.writeString(action);
	}

	/**
	 * The platform finds this field by its exact name CREATOR; renaming it or making it non-static
	 * breaks unparcelling.
	 */
	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {

		@Override
		public Notice createFromParcel(Parcel parcel) {
			return new Notice(parcel);
		}

		@Override
		public Notice[] newArray(int size) {
			return new Notice[size];
		}

	};
}
