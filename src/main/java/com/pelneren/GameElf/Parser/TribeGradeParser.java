/*
 * Parses a JSON response whose "results" entries each hold a result array of rating records. Each
 * entry becomes a TribeGradeBean with method, error and message, and each record becomes a
 * TribeArgsbean with its id and up to six grade counts, appended in array order. The finished list
 * is handed to the inherited setDateList. Both nested classes are static, so TribeGradesParser can
 * build them as well.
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
 * 用户打分情况解析
 * 
 */
public class TribeGradeParser extends BaseResParser {

	public TribeGradeParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {
		JSONObject jsonobject;
		JSONArray jarray;

		TribeGradeBean bean;
		List<TribeGradeBean> list = new ArrayList<TribeGradeBean>();
		try {
			jarray = json.getJSONArray("results");
			for (int i = 0; i < jarray.length(); i++) {
				jsonobject = jarray.getJSONObject(i);
				if (jsonobject != null) {
					bean = new TribeGradeBean();
					bean.method = jsonobject.getString("method");
					bean.error = jsonobject.getInt("error");
					bean.message = jsonobject.getString("message");

					JSONArray jArray = jsonobject.getJSONArray("result");
					for (int j = 0; j < jArray.length(); j++) {
						TribeArgsbean tribeArgsbean = new TribeArgsbean();

						JSONObject jsonobject2 = jArray.getJSONObject(j);
						tribeArgsbean.id = jsonobject2.getString("id");

						JSONObject gradesobj = jsonobject2
								.getJSONObject("grades");
						// Missing grade keys leave the count at 0. For grades {"1": 4, "3": 2},
						// the record gets grades_1 = 4, grades_3 = 2 and zeros elsewhere.
						if (gradesobj.has("0")) {
							tribeArgsbean.grades_0 = gradesobj.getInt("0");
						}
						if (gradesobj.has("1")) {
							tribeArgsbean.grades_1 = gradesobj.getInt("1");
						}
						if (gradesobj.has("2")) {
							tribeArgsbean.grades_2 = gradesobj.getInt("2");
						}
						if (gradesobj.has("3")) {
							tribeArgsbean.grades_3 = gradesobj.getInt("3");
						}
						if (gradesobj.has("4")) {
							tribeArgsbean.grades_4 = gradesobj.getInt("4");
						}
						if (gradesobj.has("5")) {
							tribeArgsbean.grades_5 = gradesobj.getInt("5");
						}

						bean.arrayTribeArgsbean.add(tribeArgsbean);

					}

					list.add(bean);
				}
			}

			result.setDateList(list);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class TribeGradeBean implements Parcelable {
		public String method, message;
		public int error;
		public List<TribeArgsbean> arrayTribeArgsbean = new ArrayList<TribeArgsbean>();
		public int version;

		public int describeContents() {
			return 0;
		}

		/**
		 * The write order is method, version, error, message, then the record list, and readers
		 * must match it.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeInt(version);
			dest.writeInt(error);
			dest.writeString(message);
			dest.writeList(arrayTribeArgsbean);
		}

	}

	/**
	 * One rating record, holding the id and the counts stored under the grade keys "0" to "5".
	 */
	public static class TribeArgsbean implements Parcelable {
		public String id;
		public int grades_0, grades_1, grades_2, grades_3, grades_4, grades_5;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeInt(grades_0);
			dest.writeInt(grades_1);
			dest.writeInt(grades_2);
			dest.writeInt(grades_3);
			dest.writeInt(grades_4);
			dest.writeInt(grades_5);
		}

	}

}
