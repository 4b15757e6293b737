package com.pelneren.GameElf.Data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 此类为为snapshot接口结果bean
 * 
 */
public class Snapshot implements Parcelable {

	/**
	 * An empty snapshot for changeCursor or the setters to fill.
	 */
	public Snapshot() {
	}

	/**
	 * Reads in the order writeToParcel writes: qualified, image, imageSize.
	 */
	public Snapshot(Parcel paramParcel) {
		setQualified(paramParcel.readString());
		setImage(paramParcel.readString());
		setImageSize(paramParcel.readLong());
	}

	String qualified;// id
	String image;// 图片url
	long imageSize;// 图片大小

	/**
	 * Reads the cursor's current row, which must have the qualified, imgsize and image columns;
	 * getColumnIndex returns -1 for a missing one. The modified column is not read.
	 */
	public void changeCursor(Cursor cursor) {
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

	public void setImage(String paramString) {
		this.image = paramString;
	}

	public void setImageSize(long paramLong) {
		this.imageSize = paramLong;
	}

	public void setQualified(String paramString) {
		this.qualified = paramString;
	}

	@Override
	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeString(qualified);
		paramParcel.writeString(image);
		paramParcel.writeLong(imageSize);
	}

	public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() {

		@Override
		public Snapshot createFromParcel(Parcel paramParcel) {
			return new Snapshot(paramParcel);
		}

		@Override
		public Snapshot[] newArray(int paramInt) {
			return new Snapshot[paramInt];
		}

	};

}
