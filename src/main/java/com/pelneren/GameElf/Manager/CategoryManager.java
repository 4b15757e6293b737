/*
 * Lazily created singleton that sends category and app queries on to DataManager. As an Observer
 * it clears a freshness flag when notified. getArrayCategory returns the held list only when it is
 * set and marked current, and otherwise marks it current and fetches from DataManager.
 */
package com.pelneren.GameElf.Manager;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.CategoryBean;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CategoryManager extends Observable implements Observer {

	String TAG = "CategoryManager";
	List<CategoryBean> arrayCategory = null;
	private boolean mIsLasted = false;
	
	private static CategoryManager instance;
	
	public static  CategoryManager getInstance () {
		if (instance == null) {
			instance = new CategoryManager();
		}
		return instance;
	}
	
	
	
	private CategoryManager() {
		GElfLog.logI(TAG, "CategoryManager()", "categorymanager init");
	}
	
	public List<App> getAppByCategory(long categoryId) {
		return DataManager.getInstance().getAppByCategory(categoryId);
	}
	
	public List<CategoryBean> getArrayCategory () {
		
		// Both a non-null list and a set flag are required.
		if (arrayCategory != null && mIsLasted == true) {
			return arrayCategory;
		} else {
			// The flag is set before fetching.
			mIsLasted = true;
			return DataManager.getInstance().getCategoryBeans();
		}
	}
	public  ArrayList<String> getPackageNameOfCategory(long id)
	{
		return DataManager.getInstance().getPackageNameOfCategory(id);
	}

	@Override
	public void update(Observable observable, Object data) {
		// The next getArrayCategory call fetches from DataManager again.
		mIsLasted = false;
	}
}
