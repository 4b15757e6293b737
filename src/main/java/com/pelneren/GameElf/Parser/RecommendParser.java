/*
 * Parses the "results" array of a JSON response into RecommendBean objects and stores the list
 * through the inherited setDateList. Each entry contributes method, error and message, plus
 * channel, id and modified from its result object. The qualified string of every element of
 * result.applications goes into gameList in array order.
 */
package com.pelneren.GameElf.Parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐包名解析
 *
 */
public class RecommendParser extends BaseResParser {

	public RecommendParser(InputStream is) {
		super(is);
	}
	@Override
	public void paserResults() {
		RecommendBean bean;
		JSONObject jsonobject;
		JSONArray jarray;
		List<RecommendBean> list = new ArrayList<RecommendBean>();
		try {
			jarray = json.getJSONArray("results");
			for (int i = 0; i < jarray.length(); i++) {
				jsonobject = jarray.getJSONObject(i);
				if (jsonobject != null) {
					bean = new RecommendBean();
					bean.method = jsonobject.getString("method");
					bean.error = jsonobject.getInt("error");
					bean.message = jsonobject.getString("message");

					JSONObject jsonObject2 = jsonobject.getJSONObject("result");
					bean.result_channel = jsonObject2.getInt("channel");
					bean.result_id = jsonObject2.getInt("id");
					bean.result_modified = jsonObject2.getString("modified");

					JSONArray jArray2 = jsonObject2.getJSONArray("applications");
					for (int j = 0; j < jArray2.length(); j++) {
						JSONObject applicationsjJsonObject = jArray2
								.getJSONObject(j);
						String qualified = applicationsjJsonObject
								.getString("qualified");
						// Only the qualified string is kept from each application object, and an
						// empty applications array leaves gameList empty.
						bean.gameList.add(qualified);

					}

					list.add(bean);
				}
			}
			result.setDateList(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it can be created without a RecommendParser instance.
	 */
	public static class RecommendBean implements Parcelable {
		public String method;
		public String message;
		public int error;
		public int result_channel;
		public int result_id;
		public String result_modified;
		public ArrayList<String> gameList = new ArrayList<String>();

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes method, error, message, channel, id and modified, then gameList last, so readers
		 * must consume them in the same order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeInt(error);
			dest.writeString(message);
			dest.writeInt(result_channel);
			dest.writeInt(result_id);
			dest.writeString(result_modified);

			dest.writeList(gameList);
		}

	}

}
