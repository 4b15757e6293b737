/*
 * Serves tribe data: apps of a tribe, tribe packages and per-tribe grade counts, mostly passed
 * through from DataManager. getAppByTribe swaps in the user's own App objects from AppManager
 * where ids match, so the result carries their current state. The grade methods lock on the
 * singleton, so a read and an update never run at the same time.
 */
package com.pelneren.GameElf.Manager;

import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Parser.TribeGradeParser;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 部落管理类
 * 
 * @see 所有关于部落的操作通过该类
 * 
 */
public class TribeManager {
	private static TribeManager instance;
	String TAG = "TribalManager";
	List<TribeBean> arrayTribe = null;

	/**
	 * 管理应用详情、评价由DataManager进行管理
	 */
	private TribeManager() {
		GElfLog.logI(TAG, "TribeManager()", "TribeManager init");
	}

	public static TribeManager getInstance() {
		if (instance == null) {
			instance = new TribeManager();
		}
		return instance;
	}

	public List<App> getAppByTribe(long id) {
		List<App> list = (DataManager.getInstance().getAppByTribe(id));
		ArrayList<App> my = AppManager.getInstance().getMyAppList();
		int s = list.size();
		// The loop bound is taken once; each match replaces position i in place, adding at i and
		// removing the shifted element at i+1, so the size does not change.
		for (int i = 0; i < s; i++) {
			App a = list.get(i);
			for (App b : my) {
				if (a.getId().equals(b.getId())) {
					list.add(i, b);
					list.remove(i + 1);
					break;
				}
			}
		}
		return list;
	}

	public List<TribeBean> getArrayTribe() {
		return DataManager.getInstance().getTribeBeans();
	}

	public ArrayList<String> getPackageNameOfTribe(long tribeId) {
		return DataManager.getInstance().getPackageNameOfTribe(tribeId);
	}

	/*
	 * 传入部落id 返回传入部落的所有的评分 TribeArgsbean 返回部落评分对象 见类定义。
	 */

	public TribeGradeParser.TribeArgsbean getTribeEvaluationById(String id) {
		synchronized (this) {
			TribeGradeParser.TribeArgsbean t = new TribeGradeParser.TribeArgsbean();
			HashMap<String, Object> map = DataManager.getInstance().getTribeArgsById(id);
			if (map != null) {
				t.id = id;
				String count = (String) (map.get("count"));
				// count holds at least five colon-separated integers, e.g. "3:0:1:7:2" sets
				// grades_0=3 through grades_4=2. With no stored row, a bean with default fields
				// and no id is returned.
				String[] count_s = count.split(":");
				t.grades_0 = Integer.valueOf(count_s[0]);
				t.grades_1 = Integer.valueOf(count_s[1]);
				t.grades_2 = Integer.valueOf(count_s[2]);
				t.grades_3 = Integer.valueOf(count_s[3]);
				t.grades_4 = Integer.valueOf(count_s[4]);
			}

			return t;
		}
	}

	/*
	 * 更新部落评价 参数为部落每个评价的总和 不存在时插入
	 */
	public boolean updateTribeEvaluation(
			ArrayList<TribeGradeParser.TribeArgsbean> d_update) {
		synchronized (this) {
			for (TribeGradeParser.TribeArgsbean bean : d_update) {
				// An update that returns false is taken as "no row yet", so the bean is inserted.
				// The method returns true whatever these calls return.
				if (!DataManager.getInstance().updateTribeEvaluation(bean)) {
					DataManager.getInstance().insertTribeEvaluation(bean);
				}
			}
			return true;
		}
	}
}
