/*
 * Parses an app grade response into AppGradeBean objects, one per entry of the results array. Each
 * bean holds AppArgsbean rows with per-score grade counts, and the list is stored in the
 * ResponseData inherited from BaseResParser. Both bean classes write their fields to a Parcel in
 * declaration order.
 */
package com.pelneren.GameElf.Parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGradeParser extends BaseResParser {
	public static class AppGradeBean implements Parcelable{


		public String method;
		public int error;
		public String message;
		public List<AppArgsbean> arrayAppArgsbean = new ArrayList<AppArgsbean>();
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeInt(error);
			dest.writeString(message);
			dest.writeList(arrayAppArgsbean);
		}

	}

	public static class AppArgsbean implements Parcelable{

				
		public String qualified;
		public String version;
		public int dltimes;
		/**
		 * grades_0 to grades_5 hold the values under keys "0" to "5" of the grades object; a key
		 * absent from the response leaves its count at 0.
		 */
		public int grades_0 = 0;
		public int grades_1 = 0;
		public int grades_2 = 0;
		public int grades_3 = 0;
		public int grades_4 = 0;
		public int grades_5 = 0;
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(qualified);
			dest.writeString(version);
			dest.writeInt(dltimes);
			dest.writeInt(grades_0);
			dest.writeInt(grades_1);
			dest.writeInt(grades_2);
			dest.writeInt(grades_3);
			dest.writeInt(grades_4);
			dest.writeInt(grades_5);
		}
		
	}

	public AppGradeParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {

		// Any JSON error, such as one entry lacking a key, leaves both loops before setDateList,
		// so the result keeps no list from this response at all.
		List<AppGradeBean> ls=new ArrayList<AppGradeBean>();
		try {
			JSONArray array=json.getJSONArray("results");
			for(int i=0;i<array.length();i++)
			{
				JSONObject ret=array.getJSONObject(i);
				if(ret!=null){
					

			AppGradeBean bean = new AppGradeBean();
			bean.error = ret.getInt("error");
			bean.method = ret.getString("method");
			bean.message = ret.getString("message");

			JSONArray tmpArray = ret.getJSONArray("result");
			for (int j = 0; j < tmpArray.length(); j++) {
				AppArgsbean a = new AppArgsbean();
				JSONObject o = tmpArray.getJSONObject(j);
				a.qualified = o.getString("qualified");
				a.version = o.getString("version");
				a.dltimes = o.getInt("dltimes");
				// Unlike the score keys, "grades" itself is required: getJSONObject throws when it
				// is missing, and the catch below drops the whole parse.
				JSONObject g = o.getJSONObject("grades");
				// Example: grades {"5":12,"3":1} gives grades_5 = 12 and grades_3 = 1, and leaves
				// the other four at 0.
				if (g.has("0")) {
					a.grades_0 = g.getInt("0");
				}
				if (g.has("1")) {
					a.grades_1 = g.getInt("1");
				}
				if (g.has("2")) {
					a.grades_2 = g.getInt("2");
				}
				if (g.has("3")) {
					a.grades_3 = g.getInt("3");
				}
				if (g.has("4")) {
					a.grades_4 = g.getInt("4");
				}
				if (g.has("5")) {
					a.grades_5 = g.getInt("5");
				}
				bean.arrayAppArgsbean.add(a);
			}
			ls.add(bean);
			}}
			result.setDateList(ls);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
