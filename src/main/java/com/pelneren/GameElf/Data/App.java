/*
 * Holds one app's catalogue and local install data. It is filled either from a database cursor
 * through changeCursor or from a parcel through the Parcel constructor, and writeToParcel writes
 * it back to a parcel. changeCursor looks up each column by name through getCursorValues, which
 * falls back to defauteValue when the column is absent and otherwise calls getValues, using the
 * type of the passed default to pick the cursor getter. status is kept as the AppStatus ordinal
 * and converted on each get and set. Two apps are equal when their ids match, and the icon url
 * prefers a locally cached file.
 */
package com.pelneren.GameElf.Data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.io.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class App implements Parcelable {
	String id;
	String iconUrl;
	/**
	 * Holds the AppStatus ordinal; getStatus turns it back with AppStatus.values()[status], so a
	 * value outside 0..6 throws ArrayIndexOutOfBoundsException.
	 */
	int status;
	String localVersion;
	boolean isPreset;
	boolean isHaveRun;
	boolean isNeedUpdate;
	/**
	 * Carried through the parcel and setProgress but not read from the cursor, so changeCursor
	 * leaves it as it was.
	 */
	int progress;

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	int downloadType;
	String name;
	String desc;
	String serverVersion;
	String label;
	long downloadTimes;
	String vdesc;
	String guide;
	String ad;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	String charge;
	String security;
	String apkUrl;
	long apkSize;
	String modified;

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	ArrayList<Snapshot> snapshots;
	ArrayList<Video> videos;
	HashMap<String, String> grades;
	/**
	 * Both start at -1 until set; only setGood/setBad and the parcel constructor change them, and
	 * the cursor mapping never does.
	 */
	int good = -1;
	int bad = -1;
	
	public App() {
		
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to one list must be
	 * made in the other, or every later value lands in the wrong field.
	 */
	public App(Parcel parcel) {
		setId(parcel.readString());
		setIconUrl(parcel.readString());
		setStatus(AppStatus.values()[parcel.readInt()]);
		setLocalVersion(parcel.readString());
		// writeValue/readValue carry a type tag, so the flag comes back as a boxed Boolean and is
		// unboxed by setPreset.
		setPreset((Boolean)parcel.readValue(getClass().getClassLoader()));
		setHaveRun((Boolean)parcel.readValue(getClass().getClassLoader()));
		setDownloadType(parcel.readInt());
		setName(parcel.readString());
		setDesc(parcel.readString());
		setServerVersion(parcel.readString());
		setLabel(parcel.readString());
		setDownloadTimes(parcel.readLong());
		setVdesc(parcel.readString());
		setGuide(parcel.readString());
		setAd(parcel.readString());
		setCharge(parcel.readString());
		setSecurity(parcel.readString());
		setApkUrl(parcel.readString());
		setApkSize(parcel.readLong());
		setProgress(parcel.readInt());
		setGood(parcel.readInt());
		setBad(parcel.readInt());
	}
	
	@Override
	public String toString() {
		return "App [id=" + id + ", iconUrl=" + iconUrl + ", status=" + status + ", localVersion=" + localVersion + ", isPreset=" + isPreset + ", isHaveRun=" + isHaveRun + ", downloadType=" + downloadType + ", name=" + name + ", desc=" + desc + ", serverVersion=" + serverVersion + ", label=" + label + ", downloadTimes=" + downloadTimes + ", vdesc=" + vdesc + ", guide=" + guide + ", ad=" + ad + ", charge=" + charge + ", security=" + security + ", apkUrl=" + apkUrl + ", apkSize=" + apkSize + ", snapshots=" + snapshots + ", videos=" + videos + ", grades=" + grades + ", modified=" + modified + "]";
	}
	
	/**
	 * Only the type of defaultValue counts: a missing column yields an empty string, false, 0 or
	 * 0L whatever value was passed, and null for any other type.
	 */
	private Object defauteValue(Object defaultValue)
	{
		Object result = null;
		
		if (defaultValue instanceof String)
		{
			result = "";
		}
		else if (defaultValue instanceof Boolean)
		{
			result = false;
		}
		else if (defaultValue instanceof Integer)
		{
			result = 0;
		}
		else if (defaultValue instanceof Long)
		{
			result = Long.valueOf(0);
		}
			
		return result;
	}
	
	/**
	 * Picks the cursor getter from the runtime type of defaultValue; booleans are stored as
	 * integers and only 1 reads as true, so a stored 2 gives false.
	 */
	private Object getValues(Cursor cursor, Object defaultValue, int index)
	{
		Object result = null;
		
		if (defaultValue instanceof String)
		{
			result = cursor.getString(index);
		}
		else if (defaultValue instanceof Boolean)
		{
			result = cursor.getInt(index) == 1;
		}
		else if (defaultValue instanceof Integer)
		{
			result = cursor.getInt(index);
		}
		else if (defaultValue instanceof Long)
		{
			result = cursor.getLong(index);
		}
		
		return result;
	}
	
	/**
	 * getColumnIndex returns -1 for an absent column, which becomes a zero-like value instead of
	 * an exception, so a query may select any subset of the mapped columns.
	 */
	private Object getCursorValues(Cursor cursor, String name, Object defaultValue)
	{
		int index = cursor.getColumnIndex(name);
		if (index == -1)
		{
			return defauteValue(defaultValue);
		}
		else
		{
			return getValues(cursor, defaultValue, index);
		}
	}
	
	/**
	 * Fills this object in place and returns it, so the cursor must already sit on a row; fields
	 * not mapped here, such as progress, good, bad, isNeedUpdate, snapshots, videos and grades,
	 * keep their current values.
	 */
	public App changeCursor(Cursor cursor) {
		setId((String)getCursorValues(cursor, "qualified", ""));
		// A missing status column gives 0, which maps to STATUS_IDLE.
		int index = (Integer)getCursorValues(cursor, "status", 0);
		setStatus(AppStatus.values()[index]);
		setLocalVersion((String)getCursorValues(cursor, "localVersion", ""));
		setPreset((Boolean)getCursorValues(cursor, "ispreset", false));
		setHaveRun((Boolean)getCursorValues(cursor, "ishaverun", false));
		// Because defauteValue ignores the passed value, a missing download_type column yields 0,
		// not 1.
		setDownloadType((Integer)getCursorValues(cursor, "download_type", 1));
		setName((String)getCursorValues(cursor, "name", ""));
		setDesc((String)getCursorValues(cursor, "description", ""));
		setServerVersion((String)getCursorValues(cursor, "revision", ""));
		setLabel((String)getCursorValues(cursor, "label", ""));
		// The Integer default makes this a getInt read, which setDownloadTimes widens to long.
		setDownloadTimes((Integer)getCursorValues(cursor, "dltimes", 0));
		setVdesc((String)getCursorValues(cursor, "updesc", ""));
		setGuide((String)getCursorValues(cursor, "guide", ""));
		setAd((String)getCursorValues(cursor, "ad", ""));
		setCharge((String)getCursorValues(cursor, "charge", ""));
		setSecurity((String)getCursorValues(cursor, "security", ""));
		setIconUrl((String)getCursorValues(cursor, "icon", ""));
		setApkUrl((String)getCursorValues(cursor, "apk", ""));
		// 0L makes the default a Long, so getLong is used and the cast to Long holds.
		setApkSize((Long)getCursorValues(cursor, "apksize", 0L));
		setModified((String)getCursorValues(cursor, "modified", ""));
		return this;
	}
	
	/**
	 * True for every status from STATUS_DOWNLOAD_WAITING through STATUS_INSTALLED.
	 */
	public boolean isAdded() {
		return getStatus() != AppStatus.STATUS_IDLE;
	}
	
	/**
	 * Rebuilds an App through the Parcel constructor, so it shares that constructor's field order.
	 */
	public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
		public App createFromParcel(Parcel in) {
			return new App(in);
		}

		public App[] newArray(int size) {
			return new App[size];
		}
	};

	public AppStatus getStatus() {
		return AppStatus.values()[status];
	}

	public void setStatus(AppStatus status) {
		this.status = status.ordinal();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIconUrl() {
		String filePath = ClientManager.getInstance().getIconPath(id);
		
		// the cached file is shown while it exists; the server's url is kept
		if (FileHelper.isExists(filePath))
		{
			return "file://" + filePath;
		}
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(long downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public String getVdesc() {
		return vdesc;
	}

	public void setVdesc(String vdesc) {
		this.vdesc = vdesc;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}

	public String getAd() {
		return ad;
	}

	public void setAd(String ad) {
		this.ad = ad;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}
	
	public String getLocalVersion() {
		return localVersion;
	}

	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}

	public boolean isPreset() {
		return isPreset;
	}

	public void setPreset(boolean isPreset) {
		this.isPreset = isPreset;
	}

	public boolean isHaveRun() {
		return isHaveRun;
	}

	public void setHaveRun(boolean isHaveRun) {
		this.isHaveRun = isHaveRun;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public ArrayList<Snapshot> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(ArrayList<Snapshot> snapshots) {
		this.snapshots = snapshots;
	}

	public ArrayList<Video> getVideos() {
		return videos;
	}

	public void setVideos(ArrayList<Video> videos) {
		this.videos = videos;
	}

	public HashMap<String, String> getGrades() {
		return grades;
	}

	public void setGrades(HashMap<String, String> grades) {
		this.grades = grades;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order of App(Parcel); modified, isNeedUpdate, snapshots,
	 * videos and grades are not written, so an unparcelled copy holds null or false for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(iconUrl);
		// status travels as its ordinal and is mapped back through AppStatus.values() on read.
		dest.writeInt(status);
		dest.writeString(localVersion);
		dest.writeValue(isPreset);
		dest.writeValue(isHaveRun);
		dest.writeInt(downloadType);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(serverVersion);
		dest.writeString(label);
		dest.writeLong(downloadTimes);
		dest.writeString(vdesc);
		dest.writeString(guide);
		dest.writeString(ad);
		dest.writeString(charge);
		dest.writeString(security);
		dest.writeString(apkUrl);
		dest.writeLong(apkSize);
		dest.writeInt(progress);
		dest.writeInt(good);
		dest.writeInt(bad);
	}
	
	public int getGood() {
		return good;
	}

	public int getBad() {
		return bad;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public void setBad(int bad) {
		this.bad = bad;
	}

	@Override
	public boolean equals(Object other){
	   // Ids decide equality; an App with a null id equals no App, itself included.
	   return other instanceof App && this.id != null && this.id.equals(((App)other).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
