/*
 * Builds the JSON body for one server call in the constructor and keeps it as a string that
 * toString returns. For method m, version v and argument a, the result is {ts: time, user: {uid,
 * user, type, token, session}, invokes: [{method: m, version: v, args: a}]}. The user fields are
 * read from ClientManager's current user when the object is created.
 */
package com.pelneren.GameElf.Data;

import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.util.UtilHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类为post数据uc接口 数据包含用户信息以及传递信息
 * 
 */
public class PostData {
	String dataString;

	public PostData(String method, int version, Object args) {
		JSONObject Object;
		JSONArray invokes;
		Map<Object, Object> data = new HashMap<Object, Object>();
		Map<Object, Object> user = new HashMap<Object, Object>();

		data.put("ts", UtilHelper.longToTimeStr(System.currentTimeMillis()));
		user.put("uid", ClientManager.getInstance().getUser().getUid());
		user.put("user", ClientManager.getInstance().getUser().getUser());
		user.put("type", ClientManager.getInstance().getUser().getType());
		user.put("token", ClientManager.getInstance().getUser().getToken());
		user.put("session", ClientManager.getInstance().getUser().getSession());
		data.put("user", new JSONObject(user));

		// The map is reused for the single invoke entry; the user JSONObject built above holds its
		// own copy of the entries, so clearing the map does not empty it.
		user.clear();
		user.put("method", method);
		user.put("version", version);
		user.put("args", args);

		Object = new JSONObject(user);
		invokes = new JSONArray();
		try {
			invokes.put(0, Object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.put("invokes", invokes);

		Object = new JSONObject(data);
		dataString = Object.toString();
	}

	@Override
	public String toString() {
		return dataString;
	}
}
