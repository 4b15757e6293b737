package com.pelneren.GameElf.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回数据
 * 方法介绍：
 * getDateList 获得数据列表
 * setDateList 更新数据列表
 */
public class ResponseData implements Parcelable {
	String ts;// 时间戳
	User user;
	String method;// 接口方法
	String message;// 消息
	int error;// 错误

	List<?> dataList;// 数据列表

	public ResponseData() {
		dataList = new ArrayList<Object>();
		user = new User();
	}

	/**
	 * dataList and user are still null here, so both are always created. user is then replaced by
	 * the value read from the parcel, which may be null.
	 */
	protected ResponseData(Parcel paramParcel) {
		if (dataList == null) {
			dataList = new ArrayList<Object>();
		}
		if (user == null) {
			user = new User();
		}
		setTs(paramParcel.readString());// 时间戳
		// readValue finds User through its CREATOR field.
		setUser((User) paramParcel.readValue(getClass().getClassLoader()));// 用户
		setMethod(paramParcel.readString());// 接口方法
		setMessage(paramParcel.readString());// 消息
		setError(paramParcel.readInt());// 错误
		// Appends to the empty list. The reads above must stay in the same order as writeToParcel
		// writes.
		paramParcel.readList(dataList, getClass().getClassLoader());// 数据列表
	}

	public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
		@Override
		public ResponseData createFromParcel(Parcel source) {
			return new ResponseData(source);
		}

		@Override
		public ResponseData[] newArray(int size) {
			return new ResponseData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<?> getDateList() {
		return dataList;
	}

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	public String getMethod() {
		return method;
	}

	public String getTs() {
		return ts;
	}

	public User getUser() {
		return user;
	}

	public void setDateList(List<?> paramArrayList) {
		this.dataList = paramArrayList;
	}

	public void setError(int paramInt) {
		this.error = paramInt;
	}

	public void setMessage(String paramString) {
		this.message = paramString;
	}

	public void setMethod(String paramString) {
		this.method = paramString;
	}

	public void setTs(String time_stamp) {
		this.ts = time_stamp;
	}

	public void setUser(User paramUser) {
		this.user = paramUser;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ts);// 时间戳
		dest.writeValue(user);// 用户
		dest.writeString(method);// 接口方法
		dest.writeString(message);// 消息
		dest.writeInt(error);// 错误
		dest.writeList(dataList);// 数据列表
	}
}
