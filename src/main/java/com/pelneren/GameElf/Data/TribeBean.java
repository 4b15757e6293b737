/*
 * Holds a tribe's id, name, icon URL and introduction, with getters, setters and a toString that
 * lists all four; it has no Parcel or cursor support.
 */
package com.pelneren.GameElf.Data;

public class TribeBean {
	private long tribe_id;
	private String tribe_name;
	private String tribe_icon_url;
	private String tribe_introduction;

	/**
	 * Leaves the id at 0 and the three strings null.
	 */
	public TribeBean() {
		super();
	}

	public TribeBean(long tribeId, String tribeName, String tribeIconUrl,
			String tribeIntroduction) {
		super();
		tribe_id = tribeId;
		tribe_name = tribeName;
		tribe_icon_url = tribeIconUrl;
		tribe_introduction = tribeIntroduction;
	}

	public String getTribe_icon_url() {
		return tribe_icon_url;
	}

	public long getTribe_id() {
		return tribe_id;
	}

	public String getTribe_introduction() {
		return tribe_introduction;
	}

	public String getTribe_name() {
		return tribe_name;
	}

	public void setTribe_icon_url(String tribeIconUrl) {
		tribe_icon_url = tribeIconUrl;
	}

	public void setTribe_id(long tribeId) {
		tribe_id = tribeId;
	}

	public void setTribe_introduction(String tribeIntroduction) {
		tribe_introduction = tribeIntroduction;
	}

	public void setTribe_name(String tribeName) {
		tribe_name = tribeName;
	}

	@Override
	public String toString() {
		// For example, id 3, name A and a null icon and introduction print TribeBean [tribe_id=3,
		// tribe_name=A, tribe_icon_url=null, tribe_introduction=null].
		return "TribeBean [tribe_id=" + tribe_id + ", tribe_name="
				+ tribe_name + ", tribe_icon_url=" + tribe_icon_url
				+ ", tribe_introduction=" + tribe_introduction + "]";
	}

}
