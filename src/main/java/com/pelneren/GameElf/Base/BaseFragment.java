package com.pelneren.GameElf.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;

/**
 * Fragment base: the layout named by setContentView is inflated in onCreateView, its
 * @ViewInject fields filled, and initFragmentView called with its root. The handler passes
 * messages to process() until the fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment implements MessageProcessor {

	protected TaskHandler mHandler = new TaskHandler(this);

	private int mLayoutId;

	protected void setContentView(int layoutId) {
		mLayoutId = layoutId;
	}

	public abstract void initFragmentView(View root);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(mLayoutId, container, false);
		ViewInjector.inject(this, root);
		initFragmentView(root);
		return root;
	}

	/**
	 * Nested fragments are hosted by the activity's own fragment manager.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}

	@Override
	public void onDestroy() {
		mHandler.close();
		super.onDestroy();
	}
}
