/*
 * Parses a database update check response. For every entry of results it reads the category and
 * games database descriptions (version, url, size, modified) into a CheckDbUpdateBean, and stores
 * the list in the inherited result. The bean writes itself to a Parcel in field order.
 */
package com.pelneren.GameElf.Parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckDbUpdateParser extends BaseResParser {

	public static class CheckDbUpdateBean implements Parcelable {
		public String method;
		public String message;
		public int error;
		public int categoryDb_version;
		public String categoryDb_file;
		public int categoryDb_size;
		public String categoryDb_modified;

		public int gameDb_version;
		public String gameDb_file;
		public int gameDb_size;
		public String gameDb_modified;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeString(message);
			dest.writeInt(error);

			dest.writeInt(categoryDb_version);
			dest.writeString(categoryDb_file);
			dest.writeInt(categoryDb_size);
			dest.writeString(categoryDb_modified);

			dest.writeInt(gameDb_version);
			dest.writeString(gameDb_file);
			dest.writeInt(gameDb_size);
			dest.writeString(gameDb_modified);
		}

	}

	public CheckDbUpdateParser(InputStream is) {
		super(is);
	}

	@Override
	public void paserResults() {
		List<CheckDbUpdateBean> ls = new ArrayList<CheckDbUpdateBean>();
		try {
			JSONArray array = json.getJSONArray("results");
			// Every field is required; one missing key throws before setDateList, so the result
			// keeps no list at all.
			for (int i = 0; i < array.length(); i++) {
				JSONObject ret = array.getJSONObject(i);
				if (ret != null) {
					CheckDbUpdateBean bean = new CheckDbUpdateBean();
					bean.message = ret.getString("message");
					bean.error = ret.getInt("error");
					bean.method = ret.getString("method");

					// Unlike the grade responses, result here is a single object holding both
					// category and games, not an array.
					JSONObject tmpO = ret.getJSONObject("result");

					JSONObject category = tmpO.getJSONObject("category");
					JSONObject games = tmpO.getJSONObject("games");

					bean.categoryDb_version = category.getInt("version");
					// The url value is stored in the _file fields.
					bean.categoryDb_file = category.getString("url");
					bean.categoryDb_size = category.getInt("size");
					bean.categoryDb_modified = category.getString("modified");

					bean.gameDb_version = games.getInt("version");
					bean.gameDb_file = games.getString("url");
					bean.gameDb_size = games.getInt("size");
					bean.gameDb_modified = games.getString("modified");

					ls.add(bean);
				}
			}
			result.setDateList(ls);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
