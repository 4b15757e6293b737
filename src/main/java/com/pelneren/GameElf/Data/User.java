/*
 * Holds a user's id, name, type, state, token and session and can travel through a Parcel.
 * PostData copies uid, user, type, token and session into every request; state is kept here but
 * not sent there. The Parcel constructor reads in the order writeToParcel writes: Uid, user, type,
 * state, session, token.
 */
package com.pelneren.GameElf.Data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 此类为uc接口 用户信息model
 * 
 */
public class User implements Parcelable {
	long Uid;
	String user;
	int type;
	int state;
	String token;
	String session;

	public User() {
	}

	public User(Parcel source) {
		setUid(source.readLong());
		setUser(source.readString());
		setType(source.readInt());
		setState(source.readInt());
		// session is read before token to match the write order; swapping either side would
		// exchange the two strings silently.
		setSession(source.readString());
		setToken(source.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSession() {
		return session;
	}

	public int getState() {
		return state;
	}

	public String getToken() {
		return token;
	}

	public int getType() {
		return type;
	}

	public long getUid() {
		return Uid;
	}

	public String getUser() {
		return user;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(long uid) {
		Uid = uid;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(Uid);
		parcel.writeString(user);
		parcel.writeInt(type);
		parcel.writeInt(state);
		parcel.writeString(session);
		parcel.writeString(token);
	}

	/**
	 * Rebuilds users through the Parcel constructor; CREATOR below refers to this same instance.
	 */
	public static final Parcelable.Creator<User> USERS = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	// Parcel.readValue looks the creator up under this name
	public static final Parcelable.Creator<User> CREATOR = USERS;

}
