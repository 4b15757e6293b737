/*
 * Turns the "results" array of a JSON response into a list of CheckVCUpdateBean objects and hands
 * that list to the inherited result holder through setDateList. Each results entry yields one bean
 * with method, message and error, and its nested result array fills the app fields and two lists,
 * one of SnapshotBean and one of VideoBean. The three nested classes only hold fields and
 * implement Parcelable, and paserResults is the only code here that fills them.
 */
package com.pelneren.GameElf.Parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVCUpdateParser extends BaseResParser {

	public CheckVCUpdateParser(InputStream is) {
		super(is);
	}

	/**
	 * A missing key or a wrong type makes a get call throw, and the catch prints the trace without
	 * calling setDateList, so no partial list is stored. An empty results array stores an empty
	 * list.
	 */
	public void paserResults() {

		CheckVCUpdateBean vCUpdateBean;
		SnapshotBean snapshotBean;
		VideoBean videoBean;
		JSONObject jsonobject;
		JSONArray jarray;
		List<CheckVCUpdateBean> list = new ArrayList<CheckVCUpdateBean>();

		try {
			jarray = json.getJSONArray("results");
			for (int i = 0; i < jarray.length(); i++) {
				jsonobject = jarray.getJSONObject(i);
				if (jsonobject != null) {
					vCUpdateBean = new CheckVCUpdateBean();
					vCUpdateBean.method = jsonobject.getString("method");
					vCUpdateBean.message = jsonobject.getString("message");
					vCUpdateBean.error = jsonobject.getInt("error");

					// Fields are read with the required getters, so each element of result must
					// carry every key below, including the snapshot and video arrays.
					JSONArray snapshotjarray = jsonobject.getJSONArray("result");
					for (int j = 0; j < snapshotjarray.length(); j++) {
						JSONObject jsonobject2 = snapshotjarray
								.getJSONObject(j);
						vCUpdateBean.qualified = jsonobject2
								.getString("qualified");
						vCUpdateBean.name = jsonobject2.getString("name");
						vCUpdateBean.desc = jsonobject2.getString("desc");
						vCUpdateBean.version = jsonobject2
								.getString("version");
						vCUpdateBean.label = jsonobject2.getString("label");
						vCUpdateBean.dltimes = jsonobject2.getInt("dltimes");
						vCUpdateBean.vdesc = jsonobject2.getString("vdesc");
						vCUpdateBean.guide = jsonobject2.getString("guide");
						vCUpdateBean.ad = jsonobject2.getString("ad");
						vCUpdateBean.charge = jsonobject2.getString("charge");
						vCUpdateBean.security = jsonobject2
								.getString("security");
						vCUpdateBean.icon = jsonobject2.getString("icon");
						vCUpdateBean.apk_apk = jsonobject2.getString("apk");
						vCUpdateBean.apk_size = jsonobject2.getInt("apksize");

						// A fresh list is built for each result element and replaces the empty
						// list from the field initializer.
						vCUpdateBean.arraySnapShotBean = new ArrayList<CheckVCUpdateParser.SnapshotBean>();
						// 解析数组数据
						JSONArray myjarray = jsonobject2
								.getJSONArray("snapshot");

						// Snapshots are added in array order, and an empty snapshot array leaves
						// the list empty.
						for (int k = 0; k < myjarray.length(); k++) {
							snapshotBean = new SnapshotBean();
							JSONObject innjob = myjarray.getJSONObject(k);

							snapshotBean.image = innjob.getString("image");
							snapshotBean.size = innjob.getInt("size");

							vCUpdateBean.arraySnapShotBean.add(snapshotBean);
						}

						vCUpdateBean.arrayVideoBean = new ArrayList<CheckVCUpdateParser.VideoBean>();

						JSONArray videojarray = jsonobject2
								.getJSONArray("video");
						for (int k = 0; k < videojarray.length(); k++) {
							videoBean = new VideoBean();
							JSONObject jj = videojarray.getJSONObject(k);
							videoBean.url = jj.getString("url");
							videoBean.title = jj.getString("title");
							videoBean.modified = jj.getString("modified");
							// The grade counts come from keys named "0" through "5" on each video
							// object, and all six are required here, while DLstateParser treats
							// the same keys as optional.
							videoBean.grades_0 = jj.getInt("0");
							videoBean.grades_1 = jj.getInt("1");
							videoBean.grades_2 = jj.getInt("2");
							videoBean.grades_3 = jj.getInt("3");
							videoBean.grades_4 = jj.getInt("4");
							videoBean.grades_5 = jj.getInt("5");
							vCUpdateBean.arrayVideoBean.add(videoBean);
						}
					}

					list.add(vCUpdateBean);
				}

			}

			result.setDateList(list);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds one results entry: the header fields from the entry itself, and the app fields,
	 * snapshots and videos from its result array.
	 */
	public class CheckVCUpdateBean implements Parcelable {
		public String method, message, qualified, name, desc, charge, icon,
				vdesc, guide, ad, security, label, version;
		public int error, apk_size, dltimes;
		public List<SnapshotBean> arraySnapShotBean = new ArrayList<SnapshotBean>();
		public String apk_apk;
		public List<VideoBean> arrayVideoBean = new ArrayList<VideoBean>();

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(method);
			dest.writeString(version);
			dest.writeList(arraySnapShotBean);
		}

	}

	/**
	 * One screenshot entry, holding the image string and size integer read from a snapshot
	 * element.
	 */
	public class SnapshotBean implements Parcelable {
		public String image;
		public int size;

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes image and then size, so a reader must read them in that order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(image);
			dest.writeInt(size);
		}

	}

	/**
	 * One video entry, where grades_0 to grades_5 hold the integers stored under the keys "0" to
	 * "5".
	 */
	public class VideoBean implements Parcelable {

		public String url, title, modified;
		public int grades_0, grades_1, grades_2, grades_3, grades_4, grades_5;

		public int describeContents() {
			return 0;
		}

		/**
		 * The write order is url, title, the six grades, then modified, which is not the order the
		 * parser reads them in, so any reader must follow this order.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
			dest.writeString(title);
			dest.writeInt(grades_0);
			dest.writeInt(grades_1);
			dest.writeInt(grades_2);
			dest.writeInt(grades_3);
			dest.writeInt(grades_4);
			dest.writeInt(grades_5);
			dest.writeString(modified);
		}

	}
}
