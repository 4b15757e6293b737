/*
 * Lets the user pick installed apps to import. initFragmentView shows a loading view and reads the
 * installed apps on a background thread. It then posts SHOW_LOCAL_APP to fill the list through an
 * ImportAdapter, or FINISH to show a toast and leave when none are found. Tapping a row passes it
 * to the adapter's modifyImportList, and the marked apps are imported in onDestroy. The back key
 * only slides the list out, while a tap on the background also removes the back listener and pops
 * the fragment.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.ImportAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.GameElf.util.MyToast;

import java.util.ArrayList;
import java.util.Map;

public class ImportFragment extends BaseFragment implements
		View.OnClickListener, OnBackKeyDownListener {
	private static final String TAG = "ImportFragment";
	private static final int SHOW_LOCAL_APP = 0;
	/**
	 * FINISH is defined from SHOW_LOCAL_APP so the two message codes stay distinct.
	 */
	private static final int FINISH = SHOW_LOCAL_APP + 1;
	@ViewInject(id = R.id.import_root_view, click = "onClick")
	View mRootView;
	@ViewInject(id = R.id.import_app_list)
	ListView mImportListView;
	@ViewInject(id = R.id.import_waiting_view)
	LoadingView mLoadingView;
	/**
	 * Assigned on the loader thread and read on the main thread. It stays null until the installed
	 * apps have been read.
	 */
	ImportAdapter adapter = null;

	@Override
	public void onBackKeyDown() {
		// Only plays the slide-out animation; the listener is not removed and the back stack is
		// not popped here.
		Animation a = AnimationUtils.loadAnimation(getActivity(),
				R.anim.from_right_out);
		a.setFillAfter(true);
		mImportListView.startAnimation(a);
	}

	/**
	 * Registers for back key presses each time the view is created, casting the host to
	 * MainActivity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).addBackKeyDownListener(this);
		setContentView(R.layout.import_app_list);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void process(Message msg) {
		switch (msg.what) {
		case SHOW_LOCAL_APP:
			// The adapter was built on the loader thread before this message was sent, so it is
			// attached here on the main thread.
			mImportListView.setAdapter(adapter);
			mImportListView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mLoadingView.endAnimation();
			Animation a = AnimationUtils.loadAnimation(getActivity(),
					R.anim.from_right_in);
			a.setFillAfter(true);
			mImportListView.startAnimation(a);
			break;
		// No installed apps, so the fragment removes its back listener and pops itself. The
		// adapter is already non-null, so onDestroy still runs the import and sends the broadcast.
		case FINISH:
			MyToast.getToast(getActivity(),
					getString(R.string.no_import_app)).show();
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	public void initFragmentView(View rootView) {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		mImportListView.setVisibility(View.INVISIBLE);
		// A transparent selector and zero divider height keep the list from drawing its own
		// highlight or separators.
		mImportListView.setSelector(R.color.transparent);
		mImportListView.setDividerHeight(0);
		mImportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.modifyImportList(view, position);
			}
		});
		// Installed apps are read off the main thread; only the handler messages touch the views.
		new Thread() {
			public void run() {
				ArrayList<Map<String, Object>> importList = AppManager
						.getInstance().getAllLocInstalledApp();
				adapter = new ImportAdapter(getActivity(), importList,
						R.layout.import_app_list_item);
				if (importList.size() > 0) {
					// 显示导入的程序列表
					mHandler.sendEmptyMessage(SHOW_LOCAL_APP);
				} else {
					// 没有导入程序
					mHandler.sendEmptyMessage(FINISH);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Order: the back listener is removed, the fragment popped, then onBackKeyDown plays the
		// slide-out animation on the list.
		if (v == mRootView) {
			((MainActivity) getActivity()).removeBackKeyDownListener(this);
			getFragmentManager().popBackStack();
			onBackKeyDown();
		}
	}

	@Override
	public void onDestroy() {
		// Importing happens here, so leaving by a tap or by the back stack both commit the marked
		// apps. The "action_add_app" broadcast is sent afterwards. Left before the installed
		// apps were read, there is nothing to import.
		if (adapter != null) {
			ArrayList<Map<String, Object>> willImportList = adapter.getNeedImportList();
			// Only logs the list size.
			testPrintImportList(willImportList);
			AppManager.getInstance().importLocalApps(
					willImportList);
			Intent intent = new Intent("action_add_app");
			getActivity().sendBroadcast(intent);
		}
		super.onDestroy();
	}
	
	private void testPrintImportList(ArrayList<Map<String, Object>> importList){
		// Logs the text null for a null list, otherwise the list's size.
		GElfLog.logI(TAG, "testPrintImportList", "importList.size=" + (importList == null?null:""+importList.size()));
	}
}
