/*
 * Shows the tribe list in a grid and loads it on a background thread. initFragmentView shows a
 * loading view and starts a thread that copies TribeManager's tribes into mList, then sends
 * message 0 through mHandler. process handles that message by hiding the loading view and binding
 * mList to the grid through TirbeAdapter. The middle pager button opens the feedback screen, and a
 * back press closes the tribe view.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Adapter.TirbeAdapter;
import com.pelneren.GameElf.Base.BaseFragment;
import com.pelneren.GameElf.Base.ViewInject;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.Manager.TribeManager;
import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.R;
import com.pelneren.GameElf.View.LoadingView;
import com.pelneren.GameElf.util.GElfLog;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

public class TribeFragment extends BaseFragment implements PagerMidButtonListener,
		OnBackKeyDownListener, MessageProcessor {
	final String TAG = "TribeFragment";

	@ViewInject(id = R.id.loading_root)
	View mLoadingRoot;

	@ViewInject(id = R.id.loading_view)
	LoadingView mLoadingView;

	@ViewInject(id = R.id.loading_title)
	TextView mLoadingTitle;

	@ViewInject(id = R.id.tirbe_game_view_grid)
	GridView mGridView;

	/**
	 * Shared between the loader thread, which clears and refills it, and the adapter, which is
	 * given this same list.
	 */
	ArrayList<TribeBean> mList = new ArrayList<TribeBean>();

	TirbeAdapter mAdapter;

	@Override
	public int getButtonIcon() {
		return R.drawable.selector_tribe_make_new_btn;
	}

	@Override
	public String getButtonTitle(Context context) {
		return context.getString(R.string.tribe_make_new);
	}

	@Override
	public void onClickMidButton() {
		// A new feedback agent is built for each press.
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		agent.startFeedbackActivity();
	}

	@Override
	public void initFragmentView(View view) {
		mLoadingRoot.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation();
		// Fetches the tribe list off the calling thread; message 0 tells process that mList is
		// filled.
		new Thread() {
			@Override
			public void run() {
				initData();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
		GElfLog.logD(TAG, "getRankingSelectedId",
				"TribeFragment :enter initFragment");
	}

	@Override
	public void onBackKeyDown() {
		((MainActivity) getActivity()).closeSignalTribeView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		setContentView(R.layout.tribe_view);
		super.onCreate(savedInstanceState);
	}

	private void initData() {
		mList.clear();
		mList.addAll(TribeManager.getInstance().getArrayTribe());
	}

	@Override
	public void process(Message msg) {
		if (msg.what == 0) {
			mLoadingRoot.setVisibility(View.GONE);
			mLoadingView.endAnimation();
			// The first load builds the adapter; later loads pass it the refilled list and refresh
			// it.
			if (mAdapter == null) {
				mAdapter = new TirbeAdapter(mList, getActivity(),
						TribeFragment.this,R.layout.tribe_grideview_item_1);
				mGridView.setAdapter(mAdapter);
			} else {
				mAdapter.setDataList(mList);
				mAdapter.notifyDataSetChanged();
			}
			// a grid made again, when the page comes back, gets the adapter too
			if (mGridView.getAdapter() != mAdapter) {
				mGridView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

}
