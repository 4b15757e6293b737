/*
 * Each nested bean turns caller data into the args of one server method and passes them to
 * PostData with the method name and its version constant from RequestHelper. getRequestBody
 * therefore returns the complete request body. Five beans take a list of string maps and emit a
 * JSON array with one object per map, in list order. The dlstate, recommend and dbcheck beans send
 * a single object built from their constructor fields. A JSONException is printed and building
 * continues, so a body is still returned.
 */
package com.pelneren.GameElf.Data;

import com.pelneren.GameElf.util.UtilHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelneren.GameElf.Io.RequestHelper;

public class RequestDataBean {

	/**
	 * app_grade 接口数据bean
	 */
	public static class RequestAppGradeBean {
		/**
		 * Each map is read by the keys version, qualified and grade; JSONObject.put with a null
		 * value removes the key, so a missing version or qualified is simply absent from that
		 * entry.
		 */
		List<Map<String, String>> appList;

		public RequestAppGradeBean(List<Map<String, String>> list) {
			appList = list;
		}

		public String getRequestBody() {
			String str;
			Map<String, String> map;
			JSONArray array = new JSONArray();
			JSONObject object, temp;
			// The list must not be null; an empty list yields an args value of [].
			Iterator<Map<String, String>> iterator = appList.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				map = iterator.next();
				object = new JSONObject();
				try {
					temp = new JSONObject();
					temp.put("version", map.get("version"));
					temp.put("qualified", map.get("qualified"));
					object.put("application", temp);
					// grade must be a decimal integer string: a missing or non-numeric value
					// throws NumberFormatException, which the JSONException catch does not cover,
					// so the exception leaves getRequestBody.
					object.put("grade", Integer.valueOf(map.get("grade")));
					// index counts every map, so the k-th map lands at position k. With one map
					// {version 3, qualified a1, grade 5}, the args become [{application: {version
					// 3, qualified a1}, grade: 5}].
					array.put(index, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;

			}
			str = new PostData("app_grade", RequestHelper.APP_GRADE_METHOD_VER, array).toString();
			return str;
		}
	}

	/**
	 * tribe_grade 接口数据bean
	 */
	public static class RequestTribeGradeBean {
		List<Map<String, String>> appList;

		public RequestTribeGradeBean(List<Map<String, String>> list) {
			appList = list;
		}

		public String getRequestBody() {
			String str;
			Map<String, String> map;
			JSONArray array = new JSONArray();
			JSONObject object, temp;
			Iterator<Map<String, String>> iterator = appList.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				map = iterator.next();
				object = new JSONObject();
				try {
					temp = new JSONObject();
					// Tribe entries put the map's id under tribe plus the numeric grade, with the
					// same grade parsing rule as app_grade.
					temp.put("id", map.get("id"));
					object.put("tribe", temp);
					object.put("grade", Integer.valueOf(map.get("grade")));
					array.put(index, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;

			}
			str = new PostData("tribe_grade", RequestHelper.TRIBE_GRADE_METHOD_VER, array).toString();
			return str;
		}
	}

	/**
	 * tribe_grades 接口数据bean
	 */
	public static class RequestTribeGradesBean {
		List<Map<String, String>> appList;

		public RequestTribeGradesBean(List<Map<String, String>> list) {
			appList = list;
		}

		public String getRequestBody() {
			String str;
			Map<String, String> map;
			JSONArray array = new JSONArray();
			JSONObject object;
			Iterator<Map<String, String>> iterator = appList.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				map = iterator.next();
				try {
					object = new JSONObject();
					// Only each map's id is sent, giving args like [{id: 7}, {id: 9}] with the ids
					// kept as strings.
					object.put("id", map.get("id"));
					array.put(index, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;

			}
			str = new PostData("tribe_grades", RequestHelper.GET_TRIBE_GRADES_METHOD_VER, array).toString();
			return str;
		}
	}

	/**
	 * app_grades 接口数据bean
	 */
	public static class RequestAppGradesBean {
		List<Map<String, String>> appList;

		public RequestAppGradesBean(List<Map<String, String>> list) {
			appList = list;
		}

		public String getRequestBody() {
			String str;
			Map<String, String> map;
			JSONArray array = new JSONArray();
			JSONObject object;
			Iterator<Map<String, String>> iterator = appList.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				map = iterator.next();
				try {

					object = new JSONObject();
					// Sends the same version and qualified pair as the application object of
					// app_grade, but flat and without a grade.
					object.put("version", map.get("version"));
					object.put("qualified", map.get("qualified"));
					array.put(index, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;

			}
			str = new PostData("app_grades", RequestHelper.GET_APP_GRADES_METHOD_VER, array).toString();
			return str;
		}
	}

	/**
	 * dlstate 接口数据bean
	 */
	public static class RequestDLStateBean {
		/**
		 * Captured when the bean is constructed, not when getRequestBody runs, so a body built
		 * later still reports the creation time while PostData's ts shows the build time.
		 */
		private String time = UtilHelper.longToTimeStr(System
				.currentTimeMillis());
		/**
		 * The only constructor always overwrites the -10 and empty defaults.
		 */
		private int state = -10;// 下载状态
		private String qualified = "";// qualified
		private String version = "";// version

		public RequestDLStateBean(int state, String qualified, String version) {
			this.state = state;
			this.qualified = qualified;
			this.version = version;
		}

		/**
		 * 获取json数据包
		 * 
		 * @return json数据串
		 */
		public String getRequestBody() {
			String str;
			JSONObject object = new JSONObject();
			JSONObject insideobject = new JSONObject();
			try {
				// The resulting args are {time, state, application: {qualified, version}}.
				object.put("time", time);
				object.put("state", state);
				insideobject.put("qualified", qualified);
				insideobject.put("version", version);
				object.put("application", insideobject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			str = new PostData("dlstate", RequestHelper.REPORT_DOWNLOAD_METHOD_VER, object).toString();
			return str;
		}
	}

	/**
	 * recommend 接口数据bean 精灵推荐数据
	 */
	public static class RequestRecommendBean {
		private int channel = -10;// 频道
		private int id = -10;// id
		private String modified;// 更新时间

		public RequestRecommendBean(int channel, int id, String modified) {
			this.channel = channel;
			this.id = id;
			this.modified = modified;
		}

		/**
		 * 获取json数据包
		 * 
		 * @return json数据串
		 */
		public String getRequestBody() {
			String str;
			JSONObject object = new JSONObject();
			try {
				object.put("channel", channel);
				object.put("id", id);
				// A null modified is dropped from the object rather than sent as null, because put
				// with null removes the key.
				object.put("modified", modified);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			str = new PostData("recommend", RequestHelper.GET_RECOMMEND_METHOD_VER, object).toString();
			return str;
		}
	}

	/**
	 * vcheck 接口数据bean
	 */
	public static class RequestVcCheckBean {
		List<Map<String, String>> appList;

		public RequestVcCheckBean(List<Map<String, String>> list) {
			appList = list;
		}

		public String getRequestBody() {
			String str;
			Map<String, String> map;
			JSONArray array = new JSONArray();
			JSONObject object;
			Iterator<Map<String, String>> iterator = appList.iterator();
			int index = 0;
			while (iterator.hasNext()) {
				map = iterator.next();
				object = new JSONObject();
				try {
					// Each entry has the same shape as in app_grades; only the method name and
					// version constant differ.
					object.put("version", map.get("version"));
					object.put("qualified", map.get("qualified"));
					array.put(index, object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				index++;
			}
			str = new PostData("vcheck", RequestHelper.CHECK_APPS_UPDATE_METHOD_VER, array).toString();
			return str;
		}
	}

	/**
	 * dbcheck 接口数据bean
	 */
	public static class RequestDbCheckBean {
		private int version_category = -10;// 分类版本号
		private int version_game = -10;// 游戏版本号

		public RequestDbCheckBean(int versionCategory, int versionGame) {
			this.version_category = versionCategory;
			this.version_game = versionGame;
		}

		/**
		 * 获取json数据包
		 * 
		 * @return json数据串
		 */
		public String getRequestBody() {
			String str;
			JSONObject object = new JSONObject();
			JSONObject category = new JSONObject();
			JSONObject game = new JSONObject();
			try {
				category.put("version", version_category);
				game.put("version", version_game);
				object.put("category", category);
				// The game version goes under the key games, while the category version goes under
				// category.
				object.put("games", game);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			str = new PostData("dbcheck", RequestHelper.CHECK_DB_UPDATE_METHOD_VER, object).toString();
			return str;
		}
	}
}
