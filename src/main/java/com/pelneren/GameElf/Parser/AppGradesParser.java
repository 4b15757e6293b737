/*
 * Parses a grade response for several apps the same way AppGradeParser does, reusing its bean
 * classes, and stores the list of AppGradeBean in the inherited result.
 */
package com.pelneren.GameElf.Parser;

import com.pelneren.GameElf.Parser.AppGradeParser.AppArgsbean;
import com.pelneren.GameElf.Parser.AppGradeParser.AppGradeBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGradesParser extends BaseResParser {

	public AppGradesParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {

		// One malformed entry throws out of both loops, so setDateList is skipped and no partial
		// list is kept.
		List<AppGradeBean> ls=new ArrayList<AppGradeBean>();
		try {
			JSONArray array=json.getJSONArray("results");
			for(int i=0;i<array.length();i++)
			{
				JSONObject ret=array.getJSONObject(i);
				if(ret!=null){
					

			AppGradeBean bean = new AppGradeBean();
			bean.method = ret.getString("method");
			bean.error = ret.getInt("error");
			bean.message = ret.getString("message");

			JSONArray tmpArray = ret.getJSONArray("result");
			for (int j = 0; j < tmpArray.length(); j++) {
				AppArgsbean a = new AppArgsbean();
				JSONObject o = tmpArray.getJSONObject(j);
				a.qualified = o.getString("qualified");
				a.version = o.getString("version");
				a.dltimes = o.getInt("dltimes");
				JSONObject g = o.getJSONObject("grades");
				// A missing "grades" object makes getJSONObject throw and ends the whole parse in
				// the catch below; only the individual score keys are optional.
				if (g != null) {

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
