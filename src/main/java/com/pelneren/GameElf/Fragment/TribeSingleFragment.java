/*
 * Shows one tribe: its icon, name and introduction, five vote counters, and a grid of the tribe's
 * apps with their good, bad and download counts. Cached values from TribeManager and AppManager
 * are shown first, then initFragmentView queues background tasks whose replies reach process
 * through mHandler. There a reply count replaces a cached one only when it is larger, and the
 * merged result is written back to the managers. AppManager notifications and the
 * "action_update_app_grade" broadcast keep the grid current, and a reload asked for while the
 * fragment is hidden waits until it becomes visible.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.PushGameAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.RequestDataBean.RequestAppGradesBean;
import com.pelneren.GameElf.Data.RequestDataBean.RequestTribeGradeBean;
import com.pelneren.GameElf.Data.RequestDataBean.RequestTribeGradesBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.TribeManager;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.AppGradeParser.AppArgsbean;
import com.pelneren.GameElf.Parser.AppGradeParser.AppGradeBean;
import com.pelneren.GameElf.Parser.TribeGradeParser.TribeArgsbean;
import com.pelneren.GameElf.Parser.TribeGradeParser.TribeGradeBean;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.GameElf.Task.TribeGradeTask;
import com.pelneren.GameElf.Task.TribeGradesTask;
import com.pelneren.GameElf.View.ScrollGridView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TribeSingleFragment extends BaseFragment implements Observer, MessageProcessor,
		BroadReceiverInterface, OnItemClickListener, OnClickListener {

	static final String TAG = "TribeSingleFragmeng";
	@ViewInject(id = R.id.tribe_single_imageview_intro)
	ImageView mImageView;
	@ViewInject(id = R.id.tribe_sigle_tv_name)
	TextView mTextViewName;
	@ViewInject(id = R.id.tribe_sigle_tv_introduction)
	TextView mTextViewIntro;
	@ViewInject(id = R.id.tirbe_single_grid_view, itemClick = "onItemClick")
	ScrollGridView mGridView;
	@ViewInject(click = "onClick", id = R.id.tribe_view_single_ll_feichangbang)
	View mFrameHenbang;
	@ViewInject(click = "onClick", id = R.id.tribe_view_single_ll_haibucuo)
	View mFrameHaibucuo;
	@ViewInject(click = "onClick", id = R.id.tribe_view_single_ll_couheba)
	View mFrameCouhuoba;
	@ViewInject(click = "onClick", id = R.id.tribe_view_single_ll_wuliao)
	View mFrameWuliao;
	@ViewInject(click = "onClick", id = R.id.tribe_view_single_ll_goushi)
	View mFrameGoushi;
	@ViewInject(id = R.id.tribe_view_single_tv_num_couheba)
	TextView mTextViewCouheba;
	@ViewInject(id = R.id.tribe_view_single_tv_num_feichangbang)
	TextView mTextViewHenbang;
	@ViewInject(id = R.id.tribe_view_single_tv_num_goushi)
	TextView mTextViewGoushi;
	@ViewInject(id = R.id.tribe_view_single_tv_num_haibucuo)
	TextView mTextViewHaibucuo;
	@ViewInject(id = R.id.tribe_view_single_tv_num_wuliao)
	TextView mTextViewWuliao;
	/**
	 * Apps shown in the grid, in grid order, so a list index is also a grid position. initData
	 * replaces this reference rather than filling it in place.
	 */
	ArrayList<App> mList = new ArrayList<App>();
	PushGameAdapter mAdapter;
	TribeBean mTribeBean;
	BroadReceiver mBroadReceiver;
	/**
	 * Set by update when a reload arrives while the fragment is not visible to the user.
	 * setUserVisibleHint clears it and runs the reload once the fragment becomes visible.
	 */
	boolean hasDataUpdate = false;

	/**
	 * Every request, cache lookup and tribe-id comparison in this fragment is keyed on the tribe
	 * id of this bean.
	 */
	public TribeSingleFragment(TribeBean bean) {
		mTribeBean = bean;
	}

	/**
	 * Fills the five counters from the TribeManager cache, if it has an entry, and then asks the
	 * server for fresh counts. The labels map from best to worst as grades_4 to grades_0. A
	 * negative cached count is shown as "0".
	 */
	private void getTribeComment() {
		TribeArgsbean bean = TribeManager.getInstance().getTribeEvaluationById(mTribeBean.getTribe_id() + "");
		if (bean != null) {
			mTextViewHenbang.setText(bean.grades_4 < 0 ? "0" + "" : "" + bean.grades_4);
			mTextViewHaibucuo.setText(bean.grades_3 < 0 ? "0" + "" : "" + bean.grades_3);
			mTextViewCouheba.setText(bean.grades_2 < 0 ? "0" + "" : "" + bean.grades_2);
			mTextViewWuliao.setText(bean.grades_1 < 0 ? "0" + "" : "" + bean.grades_1);
			mTextViewGoushi.setText(bean.grades_0 < 0 ? "0" + "" : "" + bean.grades_0);
		}

		// The request carries one entry holding only the tribe id. The reply returns to mHandler
		// and is merged in process.
		List<Map<String, String>> requestList = new ArrayList();
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("id", "" + mTribeBean.getTribe_id());
		requestList.add(queryMap);
		RequestTribeGradesBean requestBean = new RequestDataBean.RequestTribeGradesBean(requestList);
		TribeGradesTask task = new TribeGradesTask(mHandler, requestBean.getRequestBody());
		GElfLog.logI(TAG, "getTribeComment", "tribes comment" + requestBean.getRequestBody());
		TaskManager.getInstance().addTask(task);
	}

	private void initData() {
		// Background threads from update and setUserVisibleHint also rebuild the list. It is
		// built apart and then swapped in, so the grid and the other readers never see it half
		// filled; message 0 hands the new list to the adapter.
		synchronized (this) {
			// The app data is read from AppManager's cache. Apps with no cached evaluation keep
			// whatever counts TribeManager gave them.
			ArrayList<App> list = new ArrayList<App>();
			GElfLog.logI(TAG, "initData", "selected tribeBean id :" + mTribeBean.getTribe_id());
			list.addAll(TribeManager.getInstance().getAppByTribe(mTribeBean.getTribe_id()));
			for (App app : list) {
				AppArgsbean bean = AppManager.getInstance().getAppEvaluationById(app.getId());
				if (bean != null) {
					app.setGood(bean.grades_1);
					app.setBad(bean.grades_0);
					app.setDownloadTimes(bean.dltimes);
				}
			}
			mList = list;
		}
	}

	/**
	 * Sends one vote for this tribe. The grade is the 0 to 4 value chosen in onClick. The task
	 * reports back through mHandler, and no counter changes here.
	 */
	private void makeAComment(int grade) {
		List<Map<String, String>> requestList = new ArrayList();
		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("id", "" + mTribeBean.getTribe_id());
		queryMap.put("grade", "" + grade);
		requestList.add(queryMap);
		RequestTribeGradeBean requestBean = new RequestDataBean.RequestTribeGradeBean(requestList);
		TribeGradeTask task = new TribeGradeTask(mHandler, requestBean.getRequestBody());
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Builds one query per app in mList, each holding the app id as "qualified" and the locally
	 * installed version. With an empty list the request still goes out, with no entries.
	 */
	private void resetAllAppGrade() {
		List<Map<String, String>> requestList = new ArrayList();
		for (int i = 0; i < mList.size(); i++) {
			App app = mList.get(i);
			Map<String, String> queryMap = new HashMap<String, String>();
			queryMap.put("qualified", app.getId());
			queryMap.put("version", app.getLocalVersion());
			requestList.add(queryMap);
		}
		RequestAppGradesBean requestBean = new RequestDataBean.RequestAppGradesBean(requestList);
		AppGradesTask task = new AppGradesTask(mHandler, requestBean.getRequestBody());
		GElfLog.logI(TAG, "resetAllAppGrade", "" + requestBean.getRequestBody());
		TaskManager.getInstance().addTask(task);
	}

	/**
	 * Order matters here. The grid gets the adapter built in onCreate before the two requests are
	 * sent, so their replies have an adapter to refresh.
	 */
	@Override
	public void initFragmentView(View frameView) {
		mTextViewName.setText(mTribeBean.getTribe_name());
		mTextViewIntro.setText(mTribeBean.getTribe_introduction());
		ImageLoader.getInstance().displayImage(mTribeBean.getTribe_icon_url(), mImageView,
				ClientManager.getInstance().getImageDisplayOptions());
		mGridView.setAdapter(mAdapter);
		resetAllAppGrade();
		getTribeComment();
	}

	@Override
	public void onClick(View v) {
		// Maps the tapped counter to a grade from 4 (mFrameHenbang) down to 1 (mFrameWuliao). Any
		// other view falls to 0, the same grade as mFrameGoushi.
		int type;
		if (v == mFrameHenbang) {
			type = 4;
		} else if (v == mFrameHaibucuo) {
			type = 3;
		} else if (v == mFrameCouhuoba) {
			type = 2;
		} else if (v == mFrameWuliao) {
			type = 1;
		} else {
			type = 0;
		}
		makeAComment(type);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is registered through getActivity(), so the fragment must already be
		// attached at this point.
		registerReciver();
		setContentView(R.layout.tribe_view_single);
		AppManager.getInstance().addObserver(this);
		// initData runs before the adapter is built, so the adapter starts with the filled list.
		// Later reloads swap mList, and message 0 passes the new list on through setDataList.
		initData();
		mAdapter = new PushGameAdapter(mList, getActivity(), R.layout.app_grideview_item, mTribeBean.getTribe_name());
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// Undoes both registrations made in onCreate, so that neither AppManager nor the broadcast
		// can call into a destroyed fragment.
		AppManager.getInstance().deleteObserver(this);
		unregisterReciver();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainActivity) getActivity()).showGameInfo(mList, position, false, "tribe", mTribeBean.getTribe_name());
		GElfLog.logI(TAG, "onItemClicked", "itemclicked:" + position + ":" + id);
	}

	@Override
	public void onReceive(Intent intent) {
		// Only the first app whose id matches the broadcast's "app_id" is refreshed, from
		// AppManager's cache. The loop stops there, and an unknown id changes nothing.
		if (intent.getAction().equals("action_update_app_grade")) {// 修改某个app的评价
			String app_id = intent.getStringExtra("app_id");
			if (app_id != null) {
				int index = 0;
				for (int i = 0; i < mList.size(); i++) {
					App app = mList.get(i);
					if (app.getId().equals(app_id)) {
						AppArgsbean bean = AppManager.getInstance().getAppEvaluationById(app_id);
						if (bean != null) {
							app.setGood(bean.grades_1);
							app.setBad(bean.grades_0);
							app.setDownloadTimes(bean.dltimes);
						}
						index = i;
						mAdapter.updateItme(index, mGridView);
						break;
					}
				}
				GElfLog.logD(TAG, "onReceive", "update app grade index=" + app_id);
			}
		}
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		// Posted by update with arg1 set to the list index of the app whose download state
		// changed. It redraws only that grid cell.
		case 35:
			if (mAdapter != null) {
				mAdapter.updateSeeState(msg.arg1, mGridView);
			}
			break;
		case TaskHandler.WHAT_APP_GRADES: // 接收app 评价信息 成功
			ResponseData responseData = msg.getData().getParcelable("data");
			if (responseData != null && responseData.getDateList().size() > 0) {
				AppGradeBean bean = (AppGradeBean) responseData.getDateList().get(0);
				if (bean != null) {
					// The full reply is stored in AppManager first, because the loop below removes
					// the entries it matches from the same list.
					AppManager.getInstance().updateAppEvaluation((ArrayList<AppArgsbean>) bean.arrayAppArgsbean,
							false);
					int index = 0;
					// Every app's cell is refreshed, whether or not the reply contained it. Index
					// tracks the app's position in the grid.
					for (App app : mList) {
						for (AppArgsbean appbean : bean.arrayAppArgsbean) {
							if (app.getId().equals(appbean.qualified)) {
								if (appbean.grades_1 > app.getGood()) { // 数据变大，就更新
									app.setGood(appbean.grades_1);
								}
								if (appbean.grades_0 > app.getBad()) {
									app.setBad(appbean.grades_0);
								}
								if (appbean.dltimes > app.getDownloadTimes()) {
									app.setDownloadTimes(appbean.dltimes);
								}
								// A matched entry is removed so that later apps scan a shorter
								// list. The break right after the removal keeps the for-each from
								// stepping on the changed list, which would throw
								// ConcurrentModificationException.
								bean.arrayAppArgsbean.remove(appbean);
								break;
							}
						}

						if (mAdapter != null) {
							mAdapter.updateItme(index, mGridView);
						}
						index++;
					}
				}
			}
			break;
		case 0: // 更新数据
			if (mAdapter != null) {
				// mList may be a new object built by initData on a background thread, so the
				// adapter has to be handed the reference again before it redraws.
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		// Reply to the grade request. Only the entry whose id parses to this tribe's id is used.
		case TaskHandler.WHAT_TRIBE_GRADE: {
			responseData = msg.getData().getParcelable("data");
			if (responseData != null && responseData.getDateList().size() > 0) {
				TribeGradeBean bean = (TribeGradeBean) responseData.getDateList().get(0);
				if (bean != null) {
					for (TribeArgsbean tbean : bean.arrayTribeArgsbean) {
						GElfLog.logI(TAG, "handleMessage", "receive tribe id:" + tbean.id);
						if (Long.valueOf(tbean.id).longValue() == mTribeBean.getTribe_id()) {
							TribeArgsbean tribeEvaluationBean = TribeManager.getInstance().getTribeEvaluationById(
									mTribeBean.getTribe_id() + "");

							// For each count, a larger server value is shown. Otherwise the cached
							// value is copied into the reply entry, so the write-back below never
							// lowers a stored count. For example, a reply of 5 against a cached 7
							// leaves the label alone and stores 7.
							if (tbean.grades_4 > tribeEvaluationBean.grades_4)
								mTextViewHenbang.setText(tbean.grades_4 < 0 ? "0" + "" : "" + tbean.grades_4);
							else {
								tbean.grades_4 = tribeEvaluationBean.grades_4;
							}
							if (tbean.grades_3 > tribeEvaluationBean.grades_3)
								mTextViewHaibucuo.setText(tbean.grades_3 < 0 ? "0" + "" : "" + tbean.grades_3);
							else {
								tbean.grades_3 = tribeEvaluationBean.grades_3;
							}
							if (tbean.grades_2 > tribeEvaluationBean.grades_2)
								mTextViewCouheba.setText(tbean.grades_2 < 0 ? "0" + "" : "" + tbean.grades_2);
							else {
								tbean.grades_2 = tribeEvaluationBean.grades_2;
							}
							if (tbean.grades_1 > tribeEvaluationBean.grades_1)
								mTextViewWuliao.setText(tbean.grades_1 < 0 ? "0" + "" : "" + tbean.grades_1);
							else {
								tbean.grades_1 = tribeEvaluationBean.grades_1;
							}
							if (tbean.grades_0 > tribeEvaluationBean.grades_0)
								mTextViewGoushi.setText(tbean.grades_0 < 0 ? "0" + "" : "" + tbean.grades_0);
							else {
								tbean.grades_0 = tribeEvaluationBean.grades_0;
							}
							TribeManager.getInstance().updateTribeEvaluation((ArrayList<TribeArgsbean>) bean.arrayTribeArgsbean);
							break;
						}
					}
				}
			}
		}
			break;
		// Reply to getTribeComment's query. Only the first entry is read, and it gets the same
		// larger-value merge as the single-grade case before the whole list is stored in
		// TribeManager.
		case TaskHandler.WHAT_TRIBE_GRADES: {
			responseData = msg.getData().getParcelable("data");
			if (responseData != null && responseData.getDateList().size() > 0) {
				TribeGradeBean bean = (TribeGradeBean) responseData.getDateList().get(0);
				GElfLog.logI(TAG, "handleMessage", "receive tribe comment  :" + bean.method);
				if (bean != null && bean.arrayTribeArgsbean.size() >= 1) {
					TribeArgsbean tribeEvaluationBean = TribeManager.getInstance().getTribeEvaluationById(
							mTribeBean.getTribe_id() + "");

					TribeArgsbean tbean = bean.arrayTribeArgsbean.get(0);
					if (tbean.grades_4 > tribeEvaluationBean.grades_4)
						mTextViewHenbang.setText(tbean.grades_4 < 0 ? "0" + "" : "" + tbean.grades_4);
					else {
						tbean.grades_4 = tribeEvaluationBean.grades_4;
					}
					if (tbean.grades_3 > tribeEvaluationBean.grades_3)
						mTextViewHaibucuo.setText(tbean.grades_3 < 0 ? "0" + "" : "" + tbean.grades_3);
					else {
						tbean.grades_3 = tribeEvaluationBean.grades_3;
					}
					if (tbean.grades_2 > tribeEvaluationBean.grades_2)
						mTextViewCouheba.setText(tbean.grades_2 < 0 ? "0" + "" : "" + tbean.grades_2);
					else {
						tbean.grades_2 = tribeEvaluationBean.grades_2;
					}
					if (tbean.grades_1 > tribeEvaluationBean.grades_1)
						mTextViewWuliao.setText(tbean.grades_1 < 0 ? "0" + "" : "" + tbean.grades_1);
					else {
						tbean.grades_1 = tribeEvaluationBean.grades_1;
					}
					if (tbean.grades_0 > tribeEvaluationBean.grades_0)
						mTextViewGoushi.setText(tbean.grades_0 < 0 ? "0" + "" : "" + tbean.grades_0);
					else {
						tbean.grades_0 = tribeEvaluationBean.grades_0;
					}
					TribeManager.getInstance().updateTribeEvaluation((ArrayList<TribeArgsbean>) bean.arrayTribeArgsbean);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	void registerReciver() {
		// Listens only for "action_update_app_grade". onReceive is reached through the
		// BroadReceiver that wraps this fragment.
		mBroadReceiver = new BroadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_update_app_grade");
		getActivity().registerReceiver(mBroadReceiver, intentFilter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the fragment is attached there is nothing to reload, and the flag is left as it
		// is.
		if (getActivity() != null) {
			if (hasDataUpdate && isVisibleToUser) {
				hasDataUpdate = false;
				// The reload runs off the main thread. Message 0 then brings the new list to the
				// adapter on the handler's thread.
				new Thread() {
					@Override
					public void run() {
						initData();
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}

	void unregisterReciver() {
		getActivity().unregisterReceiver(mBroadReceiver);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (getActivity() != null) {
			if (data != null
					&& ((ObserverData) data).whate == ObserverData.OBSERVER_WHAT_UPDATE_SEE_STATE) // 某个游戏的下载的UI状态
			{
				final ObserverData observerData = (ObserverData) data;
				if (observerData.extras != null && mList != null) {
					// The linear search for the app id runs on a worker thread. Only the matching
					// index is posted, as message 35, and the search stops at the first match.
					new Thread() {
						@Override
						public void run() {
							String id = (String) observerData.extras;
							for (int i = 0; i < mList.size(); i++) {
								if (mList.get(i).getId().equals(id)) {
									Message message = new Message();
									message.what = 35;
									message.arg1 = i;
									mHandler.sendMessage(message);
									break;
								}
							}
						}
					}.start();

				}
			} else {
				if (getUserVisibleHint()) {
					new Thread() {
						@Override
						public void run() {
							initData();
							mHandler.sendEmptyMessage(0);
						}
					}.start();
				} else {
					// The reload is deferred here and performed by setUserVisibleHint the next
					// time the fragment becomes visible.
					hasDataUpdate = true;
				}
			}
		}
	}

}
