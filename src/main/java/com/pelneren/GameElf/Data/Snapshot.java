/*
 * Holds one app screenshot record (app id, image URL and image size), filled from a database
 * cursor row or a Parcel and written back to a Parcel. Both Parcel sides use the order qualified,
 * image, imageSize.
 */
package com.pelneren.GameElf.Data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 此类为为snapshot接口结果bean
 * 
 */
public class Snapshot implements Parcelable {

	public Snapshot() {
	}

	public Snapshot(Parcel source) {
		setQualified(source.readString());
		setImage(source.readString());
		setImageSize(source.readLong());
	}

	String qualified;// id
	String image;// 图片url
	long imageSize;// 图片大小

	public void changeCursor(Cursor cursor) {
		// The cursor must sit on a row that has the qualified, imgsize and image columns, the
		// names DatabaseKeys gives tb_app_snapshot; getColumnIndex returns -1 for a missing
		// column.
		setQualified(cursor.getString(cursor.getColumnIndex("qualified")));
		setImageSize(cursor.getLong(cursor.getColumnIndex("imgsize")));
		setImage(cursor.getString(cursor.getColumnIndex("image")));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImage() {
		return image;
	}

	public long getImageSize() {
		return imageSize;
	}

	public String getQualified() {
		return qualified;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}

	public void setQualified(String qualified) {
		this.qualified = qualified;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(qualified);
		dest.writeString(image);
		dest.writeLong(imageSize);
	}

	public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() {

		@Override
		public Snapshot createFromParcel(Parcel source) {
			return new Snapshot(source);
		}

		@Override
		public Snapshot[] newArray(int size) {
			return new Snapshot[size];
		}

	};

}
