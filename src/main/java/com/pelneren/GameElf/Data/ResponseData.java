/*
 * Holds one decoded server reply (timestamp, user, method name, message, error code and a list of
 * results of any element type) and can travel through a Parcel. writeToParcel and the Parcel
 * constructor use the same field order: ts, user, method, message, error, then the list. The
 * no-argument constructor starts with an empty list and a blank User, so those two getters return
 * non-null values until a setter replaces them.
 */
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

	protected ResponseData(Parcel source) {
		// The fields are still null here, so both are always created; the list has to exist
		// because readList fills a given list instead of returning one.
		if (dataList == null) {
			dataList = new ArrayList<Object>();
		}
		if (user == null) {
			user = new User();
		}
		setTs(source.readString());// 时间戳
		// readValue rebuilds the user through User's CREATOR field.
		setUser((User) source.readValue(getClass().getClassLoader()));// 用户
		setMethod(source.readString());// 接口方法
		setMessage(source.readString());// 消息
		setError(source.readInt());// 错误
		source.readList(dataList, getClass().getClassLoader());// 数据列表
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
	 * Returns the held list itself, so changes made through it show in this object.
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

	public void setDateList(List<?> dataList) {
		this.dataList = dataList;
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setTs(String time_stamp) {
		this.ts = time_stamp;
	}

	public void setUser(User user) {
		this.user = user;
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
