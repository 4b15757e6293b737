/*
 * Shows a grid of apps for either the recommended set (category id 0) or a chosen category,
 * keeping the shown list in mList. initFragmentView and onSelectedCategory show a loading view,
 * fill mList on a worker thread through initData, and post message 0, which binds or refreshes
 * PushGameAdapter. Message 33 is a 30-second timeout that hides the loading view. Grade data
 * arrives three ways: AppGradesTask replies, the AppManager observer, and the grade broadcast.
 * Each copies good, bad and download counts onto the App objects in mList and redraws single rows.
 * mList is replaced wholesale rather than edited, so readers see whichever list was assigned last.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.PushGameAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.CategoryManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.BroadReceiverInterface;
import com.pelneren.GameElf.Message.Broadcaster;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.Parser.RecommendParser;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.Service.GameElfService;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;
import com.pelneren.message.PhoneDataFilter;
import com.pelneren.message.PhoneDataProcessor;
import com.pelneren.message.PhoneDataReceiver;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PushGameFragment extends BaseFragment implements
		OnSelectCategoryListener, PagerMidButtonListener, Observer,
		MessageProcessor, BroadReceiverInterface, AdapterView.OnItemClickListener,
		PhoneDataProcessor {

	final String TAG = "PushGameFragment";

	@ViewInject(id = R.id.loading_root)
	View mLoadingRoot;
	@ViewInject(id = R.id.loading_title)
	TextView mLoadingTitle;
	@ViewInject(id = R.id.loading_view)
	LoadingView mLoadingView;

	/**
	 * The itemClick value names the onItemClick method below by its string, so the two must stay
	 * in step.
	 */
	@ViewInject(id = R.id.push_game_view_grid, itemClick = "onItemClick")
	GridView mGridView;

	PushGameAdapter mAdapter;
	/**
	 * This same object is handed to the adapter and to showGameInfo. initData and the
	 * WHAT_RECOMMEND branch swap in a new list.
	 */
	List<App> mList = new ArrayList<App>();
	String mMidTitle = null;// 中间标题栏的内容
	/**
	 * A value of 0 selects the recommended list; any other value is a category id for
	 * CategoryManager. A menu choice of -2 is stored here as 0.
	 */
	long mCurCategoryId = 0;
	PhoneDataReceiver phoneDataReceiver;

	/**
	 * This is read once when the fragment is built. networkStateChanged compares against it so
	 * that only real transitions act.
	 */
	boolean isConnect = GElfSettings.getInstans().isLinked();

	BroadReceiver mBroadReceiver;

	/**
	 * The receivers and the AppManager observer are set up here and torn down in onDestroy, so
	 * each registration has its pair. registerReciver needs getActivity() to be non-null at this
	 * point.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		registerReciver();
		AppManager.getInstance().addObserver(this);
		setContentView(R.layout.putsh_game_view);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		unregisterReciver();
		GElfLog.logD(TAG, "onDestroy", "==============");
		AppManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * mList is replaced with the recommended list or the current category's list. Any cached
	 * evaluation from AppManager is then copied onto each App. Apps with no cached bean keep the
	 * counts they already carry.
	 */
	private void initData() {
		synchronized (this) {
			synchronized (mList) {
				if (mCurCategoryId == 0) {
					mList = AppManager.getInstance().getRecommendApp();
				} else {
					mList = CategoryManager.getInstance().getAppByCategory(
							mCurCategoryId);
				}

				for (App app : mList) {
					AppGradeParser.AppArgsbean bean = AppManager.getInstance()
							.getAppEvaluationById(app.getId());
					if (bean != null) {
						app.setGood(bean.grades_1);
						app.setBad(bean.grades_0);
						app.setDownloadTimes(bean.dltimes);
					}
				}
				GElfLog.logD(TAG, "initData", "push list size :" + mList.size());
			}
		}
	}

	@Override
	public void networkStateChanged(boolean isConnect) {
		// Only a change in link state gets past this check. A reconnect refetches recommendations
		// only when nothing is shown yet; the reply arrives as WHAT_RECOMMEND.
		if (this.isConnect != isConnect) {
			this.isConnect = isConnect;
			if (isConnect) {
				if (mList == null || mList.size() == 0) {
					GameElfService.getRecommenList(getActivity(), mHandler);
					mLoadingRoot.setVisibility(View.VISIBLE);
					mLoadingView.startAnimation();
				}
			}
		}
	}

	/**
	 * One map is built per app, keyed "qualified" (the app id) and "version" (the local version).
	 * For example, three apps give three maps in one request body. The reply comes back to process
	 * as WHAT_APP_GRADES. An empty mList sends no request at all.
	 */
	private void resetAllAppGrade() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mList.size(); i++) {
			App app = mList.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("qualified", app.getId());
			map.put("version", app.getLocalVersion());
			list.add(map);
		}

		if (list.size() != 0) {

			RequestDataBean.RequestAppGradesBean bean = new RequestDataBean.RequestAppGradesBean(list);
			AppGradesTask task = new AppGradesTask(mHandler,
					bean.getRequestBody());
			GElfLog.logD(TAG, "resetAllAppGrade", bean.getRequestBody() + "");
			TaskManager.getInstance().addTask(task);
		}
	}

	@Override
	public String getButtonTitle(Context ctx) {

		// The title is cached. onSelectedCategory sets it back to null for ids 0 and -2, so the
		// next call falls back to the string resource.
		if (mMidTitle == null) {
			mMidTitle = ctx.getResources().getString(R.string.grade_game_more);
		}
		return mMidTitle;
	}

	@Override
	public int getButtonIcon() {
		return R.drawable.selector_grade_game_more_btn;
	}

	/**
	 * This fragment is passed as the listener, so the user's pick comes back through
	 * onSelectedCategory.
	 */
	@Override
	public void onClickMidButton() {
		((MainActivity) getActivity()).showCategoryMenu(CategoryFragment.FLAG_GRADE, getActivity()
				.getString(R.string.cat_defaul_push), this);
	}

	@Override
	public void onSelectedCategory(long id, String title) {
		GElfLog.logD(TAG, "onSelectedCategory", "selected category id=" + id);
		// For example, id 7 keeps its title and loads category 7. Id 0 and id -2 both clear the
		// title and load the recommended list; -2 also opens the random view below.
		if (id != 0 && id != -2) {
			mMidTitle = title;
		} else {
			mMidTitle = null;
		}
		((MainActivity) getActivity()).updateMidButton();

		mCurCategoryId = (id == -2 ? 0 : id);
		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		// The timeout is armed before loading starts. Message 0 cancels it only if the new list is
		// non-empty; otherwise message 33 fires after 30 s.
		mHandler.sendEmptyMessageDelayed(33, 30000L);
		// The grade request starts only after initData has swapped in the new list, so it covers
		// the apps that will be shown.
		new Thread() {
			public void run() {
				initData();
				resetAllAppGrade();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

		if (id == -2) {
			((MainActivity) getActivity()).showRandomView();
		}

		// If no adapter exists yet, message 0 creates one using the same label rule.
		if (mAdapter != null) {
			String catName = mMidTitle;
			if (mCurCategoryId == 0) {
				catName = "推荐";
			}
			mAdapter.setCatName(catName);
		}

		// This runs right after the worker starts, so the size logged can still be the previous
		// list's.
		GElfLog.logD(TAG, "onSelectedCategory", "selected category list size:"
				+ mList.size());
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("action_update_app_grade")) {
			String packageName = intent.getStringExtra("app_id");
			// Only the first app whose id matches is refreshed. The broadcast sent from update
			// carries no app_id, so it stops at this null check.
			if (packageName != null) {
				for (int i = 0; i < mList.size(); i++) {
					App app = mList.get(i);
					if (app.getId().equals(packageName)) {
						AppGradeParser.AppArgsbean bean = AppManager.getInstance()
								.getAppEvaluationById(packageName);
						if (bean != null) {
							app.setGood(bean.grades_1);
							app.setBad(bean.grades_0);
							app.setDownloadTimes(bean.dltimes);
						}
						mAdapter.updateItme(i, mGridView);
						break;
					}
				}
				GElfLog.logD(TAG, "onReceive", "update app grade id="
						+ packageName);
			}
		}
	}

	@Override
	public void receiveSMS(SmsMessage sms) {

	}

	@Override
	public void process(Message msg) {
		// The what values 0, 33, 34, 35 and 36 are posted from this class. The two TaskHandler
		// codes come from GameElfService and AppGradesTask replies.
		switch (msg.what) {
		case 0:
			// An empty list leaves the loading view up until a failed recommendation reply or the
			// timeout takes it down.
			if (mList.size() > 0) {

				mLoadingRoot.setVisibility(View.GONE);
				mLoadingView.endAnimation();

				mHandler.removeMessages(33);
			}
			// The first message 0 builds the adapter; later ones reuse it with the current mList.
			if (mAdapter != null) {
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
			} else {
				String catName = mMidTitle;
				if (mCurCategoryId == 0) {
					catName = "推荐";
				}
				mAdapter = new PushGameAdapter(mList, getActivity(),
						R.layout.app_grideview_item, catName);
				mGridView.setAdapter(mAdapter);
				mAdapter.setTag("PushGameAdapter");
			}
			// a grid made again, when the page comes back, gets the adapter too
			if (mGridView.getAdapter() != mAdapter) {
				mGridView.setAdapter(mAdapter);
			}
			break;

		// Only the first element of the response list is read. Its gameList ids are resolved
		// through AppManager, and unknown ids are dropped. For example, ids a, b, c with b unknown
		// give the list [a, c].
		case TaskHandler.WHAT_RECOMMEND:
			GElfLog.logD(TAG, "process", "get recommand data finish");
			ResponseData responseData = msg.getData().getParcelable(
					"data");
			if (responseData != null && responseData.getDateList() != null) {
				GElfLog.logD(TAG, "process", "receive WHAT_RECOMMEND:"
						+ responseData.getDateList().size());

				if (responseData.getDateList().size() > 0) {

					RecommendParser.RecommendBean recommendBean = (RecommendParser.RecommendBean) responseData
							.getDateList().get(0);

					if (recommendBean != null) {
						// the lock initData takes: mList itself is swapped, so it cannot be the lock
						synchronized (this) {
							List<App> tmpList = new ArrayList<App>();
							for (String id : recommendBean.gameList) {
								GElfLog.logD(TAG, "process",
										"receive recommendBean packageName:"
												+ id);
								App recommend = AppManager.getInstance()
										.getAppById(id);
								if (recommend != null) {
									tmpList.add(recommend);
									GElfLog.logD(TAG, "process",
											"receive app package recommand:"
													+ recommend.getName());
								}
							}

							mList = tmpList;
							// Message 0 rebinds the grid and, when the list is non-empty, cancels
							// the timeout. saveRecomendInfo stores the bean through
							// GameElfService.
							mHandler.sendEmptyMessage(0);
							GameElfService.saveRecomendInfo(getActivity(),
									recommendBean);
						}

					}
					// Grades are requested for whatever mList now holds.
					resetAllAppGrade();
				} else {
					GElfLog.logD(TAG, "process",
							"get recommand data fail,data size==0");
					// The failure toast appears only when nothing is on screen. An existing list
					// stays as it is without a message.
					if (mList == null || mList.size() == 0) {
						MyToast.getToast(getActivity(),
								getString(R.string.get_push_data_fail)).show();

						mLoadingRoot.setVisibility(View.GONE);
						mLoadingView.endAnimation();

						mHandler.removeMessages(33);

					}

				}
			} else {
				GElfLog.logD(TAG, "process",
						"get recommand data fail,responseData==null");
				if (mList == null || mList.size() == 0) {
					MyToast.getToast(getActivity(),
							getString(R.string.get_push_data_fail)).show();

					mLoadingRoot.setVisibility(View.GONE);
					mLoadingView.endAnimation();

					mHandler.removeMessages(33);

				}
			}
			break;
		case 33:

			// This hides the loading view whether or not a list arrived.
			mLoadingRoot.setVisibility(View.GONE);
			mLoadingView.endAnimation();
			MyToast.getToast(getActivity(), getString(R.string.get_push_data_timeout)).show();
			
			break;
		case TaskHandler.WHAT_APP_GRADES:
			GElfLog.logD(TAG, "process", "get app grades  finish");
			// 获取最新投票结果
			ResponseData responseData2 = msg.getData().getParcelable(
					"data");
			// For each app, the matching bean is found, and each count keeps the larger of the
			// server and local values, written to both sides. For example, server good 5 and local
			// 7 leave both at 7; server 9 and local 7 set the app to 9.
			if (responseData2 != null) {
				GElfLog.logD(TAG, "process", "receive WHAT_APP_GRADES :"
						+ responseData2.getDateList().size());
				if (responseData2.getDateList().size() > 0) {
					AppGradeParser.AppGradeBean appGradeBean = (AppGradeParser.AppGradeBean) responseData2
							.getDateList().get(0);
					if (appGradeBean != null) {

						final ArrayList<AppGradeParser.AppArgsbean> arrayTemp = new ArrayList<AppGradeParser.AppArgsbean>();

						int postion = 0;
						for (App app : mList) {
							for (AppGradeParser.AppArgsbean argsbean : appGradeBean.arrayAppArgsbean) {
								if (app.getId().equals(argsbean.qualified)) {
									if (argsbean.grades_1 < app.getGood()) {
										argsbean.grades_1 = app.getGood();
									} else {
										app.setGood(argsbean.grades_1);
									}

									if (argsbean.grades_0 < app.getBad()) {
										argsbean.grades_0 = app.getBad();
									} else {
										app.setBad(argsbean.grades_0);
									}

									if (argsbean.dltimes < app
											.getDownloadTimes()) {
										argsbean.dltimes = (int) app
												.getDownloadTimes();
									} else {
										app.setDownloadTimes(argsbean.dltimes);
									}

									// A matched bean is removed so that later apps scan a shorter
									// list. The break right after it keeps the for-each from
									// stepping the changed list.
									appGradeBean.arrayAppArgsbean
											.remove(argsbean);

									arrayTemp.add(argsbean);
									if (mAdapter != null) {
										mAdapter.updateItme(postion, mGridView);
									}
									break;
								}
							}
							// postion tracks the index in mList, which is the row index passed to
							// updateItme.
							postion++;
						}

						// The merged beans are saved back through AppManager off the handler's
						// thread.
						new Thread() {
							public void run() {
								AppManager.getInstance().updateAppEvaluation(
										arrayTemp, false);
							}
						}.start();
					}

				}
			}
			break;

		case 34:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// These are mList indexes collected by update for the changed apps.
				ArrayList<Integer> positions = bundle
						.getIntegerArrayList("data");
				if (mAdapter != null && positions != null) {
					for (Integer integer : positions) {
						mAdapter.updateItme(integer, mGridView);
					}
				}
			}
			break;
		case 35:
			if (mAdapter != null) {
				// arg1 is the row index that update found for the app id.
				mAdapter.updateSeeState(msg.arg1, mGridView);
			}
			break;
		case 36:
			if (mAdapter != null) {
				// a new list rebinds every row, download state included
				if (mList.size() > 0) {
					mAdapter.setDataList(mList);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.updateDownloadState(mGridView);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (getActivity() != null) {
			if (isVisibleToUser) {
			}

		}
	}

	/**
	 * Two receivers are registered. PhoneDataReceiver reports to this as PhoneDataProcessor.
	 * BroadReceiver listens only for the grade action and reports to onReceive.
	 */
	void registerReciver() {
		phoneDataReceiver = new PhoneDataReceiver(this);
		getActivity().registerReceiver(phoneDataReceiver,
				new PhoneDataFilter());

		mBroadReceiver = new BroadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_update_app_grade");
		getActivity().registerReceiver(mBroadReceiver, intentFilter);
	}

	void unregisterReciver() {
		getActivity().unregisterReceiver(mBroadReceiver);
		getActivity().unregisterReceiver(phoneDataReceiver);
	}

	public String getPushGameUpdateTime() {
		SharedPreferences sp = getActivity().getSharedPreferences(
				"push_game_update_time", Context.MODE_PRIVATE);
		// The default when the key is absent is an empty string.
		return sp.getString("time", "");
	}

	@Override
	public void initFragmentView(View parent) {

		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();

		// The cached list is shown first through message 0 while fresh recommendations are
		// fetched. The 30-second timeout is armed only after that first bind is queued.
		new Thread() {
			public void run() {
				initData();
				GameElfService.getRecommenList(getActivity(), mHandler);
				mHandler.sendEmptyMessage(0);
				mHandler.sendEmptyMessageDelayed(33, 30000L);

			}
		}.start();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Nothing is done once the fragment is detached.
		if (getActivity() != null) {
			if (data != null
					&& ((ObserverData) data).whate == ObserverData.OBSERVER_WHAT_UPDATE_GRADE) {
				final ObserverData ob = (ObserverData) data;
				if (ob.extras == null) {
					return;
				}

				new Thread() {
					public void run() {
						// Each app is matched at most once because of the break, so positions
						// holds distinct mList indexes in list order.
						ArrayList<Integer> positions = new ArrayList<Integer>();
						int postion = 0;
						for (App app : mList) {
							for (AppGradeParser.AppArgsbean argsbean : (ArrayList<AppGradeParser.AppArgsbean>) ob.extras) {
								if (app.getId().equals(argsbean.qualified)) {
									app.setDownloadTimes(argsbean.dltimes);

									app.setGood(argsbean.grades_1);
									app.setBad(argsbean.grades_0);

									positions.add(postion);
									break;
								}
							}
							postion++;
						}

						Message message = new Message();
						message.what = 34;
						Bundle bundle = new Bundle();
						bundle.putIntegerArrayList("data", positions);
						message.setData(bundle);
						mHandler.sendMessage(message);

						// The intent carries no app_id, so in this class it stops at the null
						// check in onReceive.
						Broadcaster
								.sendBroadcaster(new Intent(
										"action_update_app_grade"));
					}
				}.start();

			} else if (data != null
					&& ((ObserverData) data).whate == ObserverData.OBSERVER_WHAT_UPDATE_SEE_STATE) {
				final ObserverData ob = (ObserverData) data;
				// For example, if the app sits at index 4 of mList, message 35 arrives with arg1
				// set to 4; an id not in the list posts nothing.
				if (ob.extras == null || mList == null) {
					return;
				}

				new Thread() {
					public void run() {
						String appId = (String) ob.extras;
						for (int i = 0; i < mList.size(); i++) {
							if (mList.get(i).getId().equals(appId)) {

								Message message = new Message();
								message.what = 35;
								message.arg1 = i;
								mHandler.sendMessage(message);
								break;
							}
						}
					}
				}.start();

			} else {
				// Any other notification, including null data, reloads mList.
				new Thread() {
					public void run() {
						initData();
						// An empty reload is not pushed to the adapter. Message 36 hands it the
						// list on the main thread and refreshes download states.
						mHandler.sendEmptyMessage(36);
					}
				}.start();

			}
			GElfLog.logI(TAG, "update", "========");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		String title = mMidTitle;
		// For category 0 the fixed recommended label is used as the title instead of the category
		// name.
		if (mCurCategoryId == 0) {
			title = "推荐";
		}
		((MainActivity) getActivity()).showGameInfo((ArrayList<App>) mList,
				position, false, "category", title);
	}

	@Override
	public void networkChanged(int state) {
	}
}
