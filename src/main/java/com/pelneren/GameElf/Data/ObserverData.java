/*
 * Carries an integer kind and a payload of any type to observers, and can cross component
 * boundaries as a Parcelable. writeToParcel writes whate and then extras, and the Parcel
 * constructor reads them back in that order.
 */
package com.pelneren.GameElf.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通用数据传递和观察者之间传递数据
 * what根据观察者得到的值进行给定
 * extra可为任意值
 * */
public class ObserverData implements Parcelable {

	/**
	 * These are kinds 0 to 5 for whate; the constructor accepts any int, so the values are a
	 * convention only.
	 */
	public static final int OBSERVER_WHAT_UPDATE = 0;
	public static final int OBSERVER_WHAT_INSERT = 1;
	public static final int OBSERVER_WHAT_DELETE = 2;
	public static final int OBSERVER_WHAT_ATTACH = 3;
	public static final int OBSERVER_WHAT_UPDATE_GRADE = 4;// 修改本地评分
	public static final int OBSERVER_WHAT_UPDATE_SEE_STATE = 5;// 修改本地查看状态

	public int whate;//what标识
	public Object extras;//任意类型的附加数据
	
	/**
	 * @param whate what标识
	 * @param extras 任意类型
	 */
	public ObserverData(int whate ,Object extras){
		this.whate = whate;
		this.extras = extras;
	}

	public ObserverData(Parcel source) {
		whate = source.readInt();
		// extras must be a type Parcel.writeValue can write, otherwise writeToParcel throws at
		// runtime.
		extras = source.readValue(ObserverData.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(whate);
		dest.writeValue(extras);
	}

	public static final Parcelable.Creator<ObserverData> CREATOR = new Parcelable.Creator<ObserverData>() {

		@Override
		public ObserverData createFromParcel(Parcel source) {
			return new ObserverData(source);
		}

		@Override
		public ObserverData[] newArray(int size) {
			return new ObserverData[size];
		}
	};

}
