/*
 * Shows the games of one ranking in a grid and keeps their good and bad grades and download counts
 * current. initData reads the rankings and the selected ranking's apps on a background thread.
 * resetAllAppGrade queues a server request whose reply returns as WHAT_APP_GRADES. process, on the
 * handler thread, builds or refreshes the adapter on message 0 and redraws items on 34, 35 and
 * grade replies. AppManager observer calls and the action_update_app_grade broadcast bring grade
 * changes in, and the middle button's category menu reloads the grid.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.RankingGameAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppRanking;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.Data.Ranking;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RankingGameFragment extends BaseFragment implements
		OnSelectCategoryListener, PagerMidButtonListener, Observer,
		MessageProcessor, AdapterView.OnItemClickListener, BroadReceiverInterface {

	final String TAG = "RankingGameFragment";
	@ViewInject(id = R.id.ranking_game_view_grid, itemClick = "onItemClick")
	GridView mGridView;

	@ViewInject(id = R.id.loading_root)
	View mLoadingRoot;
	@ViewInject(id = R.id.loading_view)
	LoadingView mLoadingView;

	@ViewInject(id = R.id.loading_title)
	TextView mLoadingTitle;

	RankingGameAdapter mAdapter;

	/**
	 * Apps of the selected ranking in grid order; replaced by initData and shared by the loader
	 * threads and the handler thread.
	 */
	List<AppRanking> mCurRankingApps = new ArrayList<AppRanking>();
	/**
	 * Index into mRankingList of the shown ranking.
	 */
	int mCurRankIndex = 0;
	BroadReceiver mBroadReceiver;

	ArrayList<Ranking> mRankingList = new ArrayList<Ranking>();

	/**
	 * Reloads the rankings and the selected ranking's apps, then copies cached grades onto them,
	 * grades_0 as the bad count and grades_1 as the good. With no rankings, mCurRankingApps keeps
	 * its old list.
	 */
	private void initData() {
		synchronized (this) {
			synchronized (mCurRankingApps) {
				mRankingList.clear();
				mRankingList.addAll(DataManager.getInstance().getRankingList());
				if (mRankingList.size() > 0) {
					 mCurRankingApps = AppManager.getInstance().getRankingAppById(mRankingList.get(mCurRankIndex).getId());
				}
				for (AppRanking app : mCurRankingApps) {
					AppGradeParser.AppArgsbean bean = AppManager.getInstance()
							.getAppEvaluationById(app.getApp().getId());
					if (bean != null) {
						app.getApp().setBad(bean.grades_0);
						app.getApp().setGood(bean.grades_1);
					}
				}
				GElfLog.logI(TAG, "initData","list rinking list size :" + mCurRankingApps.size());
			}

		}
	}

	@Override
	public String getButtonTitle(Context context) {
		if (mMidTitle == null) {
			mMidTitle = context.getResources().getString(R.string.ranking_more);
		}
		return mMidTitle;
	}

	@Override
	public int getButtonIcon() {
		return R.drawable.selector_grade_game_more_btn;
	}

	@Override
	public void initFragmentView(View view) {

		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		new Thread() {
			@Override
			public void run() {
				// The grade request reads mCurRankingApps, so it must follow initData.
				initData();
				resetAllAppGrade();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	@Override
	public void onClickMidButton() {
		((MainActivity) getActivity()).showCategoryMenu(
				CategoryFragment.FLAG_RANKING, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The observer and the receiver are removed again in onDestroy.
		AppManager.getInstance().addObserver(this);
		registerReciver();
		setContentView(R.layout.ranking_game_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		return view;
	}

	@Override
	public void onDestroy() {
		AppManager.getInstance().deleteObserver(this);
		unregisterReciver();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds the App list in grid order so that position indexes it directly.
		ArrayList<App> temp = new ArrayList<App>();
		for (int i = 0; i < mCurRankingApps.size(); i++) {
			temp.add(mCurRankingApps.get(i).getApp());
		}
		((MainActivity) getActivity()).showGameInfo(temp, position, false,
				"ranking", mRankingList.get(mCurRankIndex).getName());

	}

	@Override
	public void onReceive(Intent intent) {
		// Applies cached grades to the grid item whose id is in app_id; the intent built in update
		// carries no app_id, so it changes nothing here.
		if (intent.getAction().equals("action_update_app_grade")) {
			String id = intent.getStringExtra("app_id");
			if (id != null) {
				for (int i = 0; i < mCurRankingApps.size(); i++) {
					App app = mCurRankingApps.get(i).getApp();
					if (app.getId().equals(id)) {
						AppGradeParser.AppArgsbean bean = AppManager.getInstance()
								.getAppEvaluationById(id);
						if (null != bean) {
							app.setGood(bean.grades_1);
							app.setBad(bean.grades_0);
							app.setDownloadTimes(bean.dltimes);
						}
						mAdapter.updateItme(mGridView, i);
						break;
					}
				}
				GElfLog.logD(TAG, "onReceive", "update app grade id=" + id);
			}
		}
	}

	@Override
	public void onSelectedCategory(long category, String midTitle) {
		// Example: ranking ids [5, 7, 9] with category 7 give index 1; category 8 leaves the index
		// as it was.
		for (int i = 0; i < mRankingList.size(); i++) {
			if (category == mRankingList.get(i).getId()) {
				mCurRankIndex = i;
				break;
			}
		}
		// getButtonTitle returns this from now on.
		mMidTitle = midTitle;
		if (mAdapter != null) {
			mAdapter.setRinkingName(mRankingList.get(mCurRankIndex).getName());
		}
		
		GElfLog.logD(TAG, "onSelectedCategory", "selected category id="
				+ category);
		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		new Thread() {
			@Override
			public void run() {
				synchronized (mCurRankingApps) {
					initData();
					resetAllAppGrade();
				}
				// before the first load has made the adapter, or with no rankings, message 0 alone
				// shows the choice
				if (mAdapter != null && mCurRankIndex < mRankingList.size()) {
					mAdapter.mUtil = mRankingList.get(mCurRankIndex).getLabel();
				}
				mHandler.sendEmptyMessage(0);
			}
		}.start();
		((MainActivity) getActivity()).updateMidButton();
	}

	@Override
	public void process(Message msg) {

		switch (msg.what) {
		// Hides the loading view. With no rankings the index is out of range and the grid is left
		// alone. The first pass makes the adapter with the ranking's label and name; later passes
		// only give it the new list.
		case 0:
			mLoadingRoot.setVisibility(View.GONE);
			mLoadingView.endAnimation();
			if (mCurRankIndex < mRankingList.size()) {
				if (mAdapter != null) {
					mAdapter.setDataList(mCurRankingApps);
					mAdapter.notifyDataSetChanged();
				} else {
					String label = mRankingList.get(mCurRankIndex).getLabel();
					mAdapter = new RankingGameAdapter(
							mCurRankingApps, getActivity(),
							R.layout.ranking_grideview_item, label,mRankingList.get(mCurRankIndex).getName());
					mGridView.setAdapter(mAdapter);
				}
				// a grid made again, when the page comes back, gets the adapter too
				if (mGridView.getAdapter() != mAdapter) {
					mGridView.setAdapter(mAdapter);
				}
			}
			break;
		// Indices posted by update for apps whose grades changed; only those grid items are
		// redrawn.
		case 34:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				ArrayList<Integer> list = bundle
						.getIntegerArrayList("data");
				if (mAdapter != null && list != null) {
					for (Integer id : list) {
						mAdapter.updateItme(mGridView, id);
					}

				}
			}
			break;
		// Full redraw after update has reloaded the list.
		case 35:
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		// Reply to resetAllAppGrade. The first list item holds the grades, which are stored in
		// AppManager and then copied onto the matching grid apps.
		case TaskHandler.WHAT_APP_GRADES: {
			GElfLog.logD(TAG, "process", "get app grades  finish");
			ResponseData data = (ResponseData) msg.getData()
					.getParcelable("data");
			if (data != null) {
				GElfLog.logD(TAG, "process", "receive WHAT_APP_GRADES :"
						+ data.getDateList().size());
				if (data.getDateList().size() > 0) {
					AppGradeParser.AppGradeBean bean = (AppGradeParser.AppGradeBean) data.getDateList()
							.get(0);
					if (null != bean) {
						AppManager.getInstance().updateAppEvaluation(
								(ArrayList<AppGradeParser.AppArgsbean>) bean.arrayAppArgsbean, false);
						synchronized (mCurRankingApps) {
							for (int i = 0; i < mCurRankingApps.size(); i++) {
								App app = mCurRankingApps.get(i).getApp();
								for (AppGradeParser.AppArgsbean bean2 : bean.arrayAppArgsbean) {
									if (app.getId().equals(bean2.qualified)) {
										app.setGood(bean2.grades_1);
										app.setBad(bean2.grades_0);
										app.setDownloadTimes(bean2.dltimes);
										// Each matched entry is dropped so later apps search a
										// shorter list. The break right after it stops the
										// for-each from stepping on after the change, which can
										// throw ConcurrentModificationException.
										bean.arrayAppArgsbean.remove(bean2);
										
										if (mAdapter != null) {
											mAdapter.updateItme(mGridView, i);
										}
										break;
									}
								}
							}

						}
					}
				}
			}
			break;
		}
		}

	}

	/**
	 * Listens for action_update_app_grade; it needs an attached activity, which onCreate has.
	 */
	void registerReciver() {
		mBroadReceiver = new BroadReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update_app_grade");
		getActivity().registerReceiver(mBroadReceiver, filter);
	}

	void unregisterReciver() {
		getActivity().unregisterReceiver(mBroadReceiver);
	}

	/**
	 * Sends one grade request with the id and local version of each shown app, and nothing for an
	 * empty list. The task gets mHandler, and process handles its WHAT_APP_GRADES reply.
	 */
	private void resetAllAppGrade() {
		List<Map<String, String>> tempCategory = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mCurRankingApps.size(); i++) {
			App app = mCurRankingApps.get(i).getApp();
			Map<String, String> temp = new HashMap<String, String>();
			temp.put("qualified", app.getId());
			temp.put("version", app.getLocalVersion());
			tempCategory.add(temp);
		}

		if (tempCategory.size() != 0) {
			RequestDataBean.RequestAppGradesBean mRequestAppGradesBean = new RequestDataBean.RequestAppGradesBean(
					tempCategory);
			AppGradesTask appGradesTask = new AppGradesTask(mHandler,
					mRequestAppGradesBean.getRequestBody());
			GElfLog.logD(TAG, "resetAllAppGrade",""+mRequestAppGradesBean.getRequestBody());
			TaskManager.getInstance().addTask(appGradesTask);
		}
		
		
	}

	/**
	 * Acts on AppManager notifications only while attached. A grade update copies the new grades
	 * onto matching apps on a thread, posts their indices as message 34 and broadcasts
	 * action_update_app_grade. Any other notification reloads the data and posts 35 when an
	 * adapter exists and the list is not empty.
	 */
	@Override
	public void update(Observable observable, final Object data) {
		if (getActivity() != null) {
			if (data != null
					&& ((ObserverData) data).whate == ObserverData.OBSERVER_WHAT_UPDATE_GRADE) {
				final ObserverData ob = (ObserverData) data;
				// Grade updates that carry no list are ignored.
				if (ob.extras == null) {
					return;
				}
				new Thread() {

					@Override
					public void run() {
						ArrayList<Integer> list = new ArrayList<Integer>();
						for (int j = 0; j < mCurRankingApps.size(); j++) {
							App app = mCurRankingApps.get(j).getApp();
							for (AppGradeParser.AppArgsbean bean : (ArrayList<AppGradeParser.AppArgsbean>) ob.extras) {
								if (app.getId().equals(bean.qualified)) {
									app.setGood(bean.grades_1);
									app.setBad(bean.grades_0);
									app.setDownloadTimes(bean.dltimes);
									list.add(j);
									break;
								}
							}
						}
						Message msg = new Message();
						msg.what = 34;
						Bundle bundle = new Bundle();
						bundle.putIntegerArrayList("data", list);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
						Broadcaster
								.sendBroadcaster(new Intent(
										"action_update_app_grade"));
					}
				}.start();
			} else {
				new Thread() {
					public void run() {
						initData();
						if (mAdapter != null && mCurRankingApps.size() > 0) {
							mAdapter.setDataList(mCurRankingApps);
							mHandler.sendEmptyMessage(35);
						}
						
					}
				}.start();
			}
			GElfLog.logD(TAG, "update", "---------------------->>>>");
		}

	}
	/**
	 * Middle button title; null until getButtonTitle or a category choice sets it.
	 */
	String mMidTitle = null;
}
