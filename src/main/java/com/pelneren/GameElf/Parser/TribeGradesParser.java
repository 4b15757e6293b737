/*
 * Does the same parsing as TribeGradeParser.paserResults, building TribeGradeParser.TribeGradeBean
 * objects with their TribeArgsbean records and storing the list with the inherited setDateList. It
 * reuses the static nested classes of TribeGradeParser instead of declaring its own, so changes to
 * those classes affect both parsers.
 */
package com.pelneren.GameElf.Parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TribeGradesParser extends BaseResParser {

	public TribeGradesParser(InputStream is) {
		super(is);
	}

	public void paserResults() {

		JSONObject jsonobject;
		JSONArray jarray;

		TribeGradeParser.TribeGradeBean bean;
		List<TribeGradeParser.TribeGradeBean> list = new ArrayList<TribeGradeParser.TribeGradeBean>();
		try {
			// The results key is required, and if it is missing the getter throws and nothing is
			// stored.
			jarray = json.getJSONArray("results");
			for (int i = 0; i < jarray.length(); i++) {
				jsonobject = jarray.getJSONObject(i);
				if (jsonobject != null) {
					bean = new TribeGradeParser.TribeGradeBean();
					bean.method = jsonobject.getString("method");
					bean.error = jsonobject.getInt("error");
					bean.message = jsonobject.getString("message");

					JSONArray jArray = jsonobject.getJSONArray("result");
					for (int j = 0; j < jArray.length(); j++) {
						TribeGradeParser.TribeArgsbean tribeArgsbean = new TribeGradeParser.TribeArgsbean();

						JSONObject jsonobject2 = jArray.getJSONObject(j);
						tribeArgsbean.id = jsonobject2.getString("id");

						JSONObject gradesobj = jsonobject2
								.getJSONObject("grades");
						// Grade keys are optional, but each record still needs a grades object
						// because getJSONObject requires it. An empty grades object leaves all six
						// counts at 0.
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

			// Stored only after every entry has parsed, since an exception anywhere discards the
			// whole list.
			result.setDateList(list);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
