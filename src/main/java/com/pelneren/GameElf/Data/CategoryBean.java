/*
 * Holds one category's id, name and icon url; a bean made with the empty constructor keeps id -1
 * and empty strings until set, and toString prints all three fields.
 */
package com.pelneren.GameElf.Data;

public class CategoryBean {
	
	private long category_id = -1;
	private String category_name = "";
	private String category_icon_url = "";
	
	
	public CategoryBean() {
		super();
	}
	
	/**
	 * Has no null checks, so passing null replaces the empty-string defaults with null.
	 */
	public CategoryBean(long id, String name, String icon_url){
		this.category_id = id;
		this.category_name = name;
		this.category_icon_url = icon_url;
	}
	public String getCategory_icon_url() {
		return category_icon_url;
	}
	public long getCategory_id() {
		return category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_icon_url(String category_icon_url) {
		this.category_icon_url = category_icon_url;
	}
	public void setCategory_id(long category_id) {
		this.category_id = category_id;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CategoryBean [category_id=");
		builder.append(category_id);
		builder.append(", category_name=");
		builder.append(category_name);
		builder.append(", category_icon_url=");
		builder.append(category_icon_url);
		builder.append("]");
		return builder.toString();
	}
}
