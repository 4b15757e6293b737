/*
 * Parses the "results" array of a JSON response into DLstateBean objects and passes the list to
 * the inherited result holder with setDateList. Each entry supplies method, error and message
 * directly, and supplies dltimes, qualified and a grades object from its nested result object.
 */
package com.pelneren.GameElf.Parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DLstateParser extends BaseResParser {
	public DLstateParser(InputStream is) {
		super(is);
	}

	/**
	 * If a required key is missing or has the wrong type, the catch prints the trace and
	 * setDateList is not called, so no partial list is stored.
	 */
	public void paserResults() {

		DLstateBean bean;
		JSONObject jsonobject;
		JSONArray jarray;
		List<DLstateBean> list = new ArrayList<DLstateBean>();

		try {
			jarray = json.getJSONArray("results");
			for (int i = 0; i < jarray.length(); i++) {
				jsonobject = jarray.getJSONObject(i);
				if (jsonobject != null) {
					bean = new DLstateBean();
					bean.method = jsonobject.getString("method");
					bean.error = jsonobject.getInt("error");
					bean.message = jsonobject.getString("message");
					bean.result = jsonobject.getString("result");
					bean.dltimes = jsonobject.getJSONObject("result").getInt(
							"dltimes");

					bean.qualified = jsonobject.getJSONObject("result")
							.getString("qualified");

					JSONObject gradesobj = jsonobject.getJSONObject("result")
							.getJSONObject("grades");
					// The grade keys "0" to "5" are optional, and a missing key leaves that grade
					// at the int default 0. For example, grades {"5": 3} gives grades_5 = 3 and
					// every other grade 0.
					if (gradesobj.has("0")) {
						bean.grades_0 = gradesobj.getInt("0");
					}
					if (gradesobj.has("1")) {
						bean.grades_1 = gradesobj.getInt("1");
					}
					if (gradesobj.has("2")) {
						bean.grades_2 = gradesobj.getInt("2");
					}
					if (gradesobj.has("3")) {
						bean.grades_3 = gradesobj.getInt("3");
					}
					if (gradesobj.has("4")) {
						bean.grades_4 = gradesobj.getInt("4");
					}
					if (gradesobj.has("5")) {
						bean.grades_5 = gradesobj.getInt("5");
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
	 * Carries one results entry; writeToParcel writes only method, error, message and result, in
	 * that order.
	 */
	public class DLstateBean implements Parcelable {

		public String method, message, result, qualified;
		public int error, dltimes, grades_0, grades_1, grades_2, grades_3,
				grades_4, grades_5;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeInt(error);
			dest.writeString(message);
			dest.writeString(result);
		}

	}

}
