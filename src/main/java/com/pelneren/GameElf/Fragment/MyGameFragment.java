/*
 * Shows the user's games in a grid and runs, installs or describes the one tapped. A background
 * thread does the loading: on first use it imports local apps, then it rebuilds mList and its
 * id-to-position map under a lock and posts message 0, which process handles by filling the grid.
 * As an AppManager observer, update turns a non-null payload into message 1, which refreshes one
 * item. A null payload reloads the list now if the page is visible, or sets hasDataUpdate so
 * setUserVisibleHint reloads it later. A category picked from the middle-button menu narrows the
 * grid to that category's apps.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneren.GameElf.ActionLog.ActionLog;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.MyGameAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.ObserverData;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.CategoryManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Message.BroadReceiver;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 我的游戏
 */
public class MyGameFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener,
		OnSelectCategoryListener, PagerMidButtonListener, Observer, MessageProcessor {
	final String TAG = "MyGameFragment";
	@ViewInject(id = R.id.my_game_grid_view, itemClick = "onItemClick", itemLongClick = "onItemLongClick")
	GridView mGridView;
	@ViewInject(id = R.id.loading_root)
	View mLoadingRoot;
	@ViewInject(id = R.id.loading_view)
	LoadingView mLoadingView;
	@ViewInject(id = R.id.loading_title)
	TextView mLoadingTitle;

	MyGameAdapter mAdapter;
	/**
	 * Null until the first background load; each reload replaces it with a new list from
	 * AppManager.
	 */
	ArrayList<App> mList = null;
	BroadReceiver mBroadReceiver;
	/**
	 * Maps each app id to its position in mList, rebuilt by initData while holding this map's own
	 * lock.
	 */
	Map<String, Object> mListIndexMap;
	/**
	 * Null means getButtonTitle falls back to the default look-up string; a chosen category's text
	 * replaces it.
	 */
	String mMidTitle = null;
	/**
	 * -1 means no category chosen yet, 0 shows every app, and a positive id filters the grid.
	 */
	long mSelectCatId = -1;
	/**
	 * Set when AppManager reports a change while the page is hidden, so the reload waits until it
	 * is shown.
	 */
	boolean hasDataUpdate = false;

	public MyGameFragment() {
		mListIndexMap = new HashMap<String, Object>();
	}

	@Override
	public int getButtonIcon() {
		return R.drawable.my_game_look_bg;
	}

	@Override
	public String getButtonTitle(Context context) {
		// Resolved once from resources; onSelectedCategory resets it to null for "all" or "random"
		// so the default comes back.
		if (mMidTitle == null) {
			mMidTitle = context.getResources().getString(
					R.string.my_game_look_up);
		}
		return mMidTitle;
	}

	/**
	 * Runs on worker threads; for ids [a, b] the map becomes a to 0 and b to 1, and a repeated id
	 * keeps its last index.
	 */
	void initData() {
		synchronized (mListIndexMap) {
			mListIndexMap.clear();
			int index = 0;
			mList = AppManager.getInstance().getMyAppList();
			for (App app : mList) {
				mListIndexMap.put(app.getId(), index);
				index++;
			}
		}
	}

	@Override
	public void initFragmentView(View view) {
		GElfLog.logD(TAG, "initFragmentView", "=============");
		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		// The title tells the user whether a first-time import is running or only a normal fetch.
		if (!GElfSettings.getInstans().isAutoImportApp()) {
			mLoadingTitle.setText(getString(R.string.import_data_ing));
		} else {
			mLoadingTitle.setText(getString(R.string.getting_data));
		}
		new Thread() {
			@Override
			public void run() {
				// The flag is set only after the import returns, so the import runs once per
				// install of the settings.
				if (!GElfSettings.getInstans().isAutoImportApp()) {
					AppManager.getInstance().autoImportLocalApp();
					GElfSettings.getInstans().setAutoImportApp(true);
				}
				initData();
				// Message 0 fills the grid only after mList is ready.
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onClickMidButton() {
		((MainActivity) getActivity()).showCategoryMenu(
				CategoryFragment.FLAG_GRADE, getActivity().getString(
						R.string.cat_defult_all), this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.my_game_view);
		GElfLog.logD(TAG, "onCreateView", "=============");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		GElfLog.logD(TAG, "onDestroy", "==================");
		AppManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's current list, which may be a category subset rather
		// than mList.
		App app = (App) mAdapter.getDataList().get(position);
		// An installed app runs and is logged, a downloaded one installs, and any other status
		// sends the user to page 4.
		if (app.getStatus() == AppStatus.STATUS_INSTALLED) {
			AppManager.getInstance().runApp(getActivity(), app);
			ActionLog.getInstance().runGame(app.getName(), "mygame");
		} else if (app.getStatus() == AppStatus.STATUS_DOWNLOADED) {
			AppManager.getInstance().installApp(getActivity(), app);
		} else {
			((MainActivity) getActivity())
					.jumpToPage(4);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A one-item list with start index 0 makes the info view show just this game.
		ArrayList<App> list = new ArrayList<App>();
		list.add((App) mAdapter.getDataList().get(position));
		((MainActivity) getActivity()).showGameInfo(list, 0, true, "mygame",
				"我的游戏");
		return true;
	}

	@Override
	public void onSelectedCategory(long catId, String catString) {
		// 0 is "all", -2 is "random"
		if (catId == 0L
				|| catId == -2L) {
			mMidTitle = null;
		} else {
			mMidTitle = catString;
		}
		((MainActivity) getActivity()).updateMidButton();
		// "Random" still shows every app here, because it maps to 0 before the random view opens;
		// for example -2 leaves the title null, the id 0 and the full list.
		if (catId == -2L) {
			mSelectCatId = 0L;
		} else {
			mSelectCatId = catId;
		}
		updateCategorySelected();
		if (catId == -2L) {
			((MainActivity) getActivity()).showRandomView();
		}
		GElfLog.logD(TAG, "onSelectedCategory", "selected category id=" + catId);
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		case 0:
			if (mAdapter == null) {
				mAdapter = new MyGameAdapter(mList, getActivity(),
						R.layout.my_games_item);
				mGridView.setAdapter(mAdapter);
				mGridView.setSelector(R.color.transparent);
			}
			// a grid made again, when the page comes back, gets the adapter too
			if (mGridView.getAdapter() != mAdapter) {
				mGridView.setAdapter(mAdapter);
			}
			// A positive id re-filters the freshly loaded mList; 0 or -1 shows the whole list.
			if (mSelectCatId > 0) {
				updateCategorySelected();
			} else {
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
			}
			mLoadingRoot.setVisibility(View.GONE);
			mLoadingView.endAnimation();
			// The long-press tip shows once, on a visible, non-empty page, and the saved flag
			// keeps it from showing again.
			if (getUserVisibleHint() && mList.size() > 0
					&& !GElfSettings.getInstans().isKnowStrategy()) {
				View layout = LayoutInflater
						.from(getActivity())
						.inflate(
								R.layout.toast_view,
								null);
				TextView text = (TextView) layout
						.findViewById(R.id.toast_text);
				text.setText(getString(R.string.long_tip));
				Toast toast = new Toast(getActivity());
				toast.setGravity(Gravity.CENTER, 0, 180);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
				GElfSettings.getInstans().setKnowStrategy(true);
			}
			break;
		case 1:
			try {
				// Any failure is printed and dropped, such as a missing payload or mAdapter not
				// yet created.
				ObserverData data = msg.getData().getParcelable(
						"data");
				if (data.whate == ObserverData.OBSERVER_WHAT_UPDATE) {
					if (data.extras instanceof App) {
						mAdapter.updateItme(mGridView, (App) data.extras);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the fragment is attached there is no context for threads or toasts.
		if (getActivity() == null) {
			return;
		}
		// The pending reload runs once, then the flag is cleared.
		if (hasDataUpdate && isVisibleToUser) {
			new Thread() {
				@Override
				public void run() {
					initData();
					mHandler.sendEmptyMessage(0);
				}
			}.start();
			hasDataUpdate = false;
		}
		// The tip check repeats here for data that finished loading while the page was hidden;
		// mList is still null before the first load.
		if (mList != null && isVisibleToUser && mList.size() > 0
				&& !GElfSettings.getInstans().isKnowStrategy()) {
			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.toast_view, null);
			TextView text = (TextView) layout.findViewById(R.id.toast_text);
			text.setText(getString(R.string.long_tip));
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.CENTER, 0, 180);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
			GElfSettings.getInstans().setKnowStrategy(true);
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// Notices that arrive while the fragment is detached are ignored.
		if (getActivity() == null) {
			return;
		}
		if (data != null) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			// The payload must be Parcelable, otherwise the cast throws here.
			bundle.putParcelable("data", (Parcelable) data);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		} else {
			if (getUserVisibleHint()) {
				new Thread() {
					public void run() {
						initData();
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			} else {
				hasDataUpdate = true;
			}
		}
	}

	void updateCategorySelected() {
		// Keeps mList order and adds each app at most once. An empty match still clears the grid
		// after the toast. Before the first load has made the adapter, message 0 applies it.
		if (mSelectCatId != -1 && mAdapter != null) {
			if (mSelectCatId == 0L) {
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
			} else {
				// Each app in mList is checked against every package of the category, so the grid
				// keeps mList's order.
				ArrayList<String> catPackages = CategoryManager.getInstance()
						.getPackageNameOfCategory(mSelectCatId);
				ArrayList<App> appList = new ArrayList<App>();
				for (App app : mList) {
					for (String packName : catPackages) {
						if (packName.equals(app.getId())) {
							appList.add(app);
							break;
						}
					}
				}
				// A category with no installed match shows a toast and still empties the grid.
				if(appList.size()==0){
					MyToast.getToast(getActivity(), getString(R.string.my_game_tip_cat_no_app)).show();
					GElfLog.logD(TAG, "updateCategorySelected", "this category no app");
				}
				mAdapter.setDataList(appList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
