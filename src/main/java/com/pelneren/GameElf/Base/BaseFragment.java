/*
 * The layout id must be given through setContentView before the view is created. onCreateView
 * inflates that id without attaching it to the container, then runs injection and initFragmentView
 * on the new root. A weak set tracks fragments from onCreate to onDestroy, so that a fragment
 * being removed can also remove the fragments nested in its view.
 */
package com.pelneren.GameElf.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Fragment base: the layout named by setContentView is inflated in onCreateView, its
 * @ViewInject fields filled, and initFragmentView called with its root. The handler passes
 * messages to process() until the fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment implements MessageProcessor {

	/**
	 * Weak keys let a fragment that never reaches onDestroy be garbage-collected without anyone
	 * removing it from this set.
	 */
	private static final Set<BaseFragment> LIVE = Collections
			.newSetFromMap(new WeakHashMap<BaseFragment, Boolean>());

	protected TaskHandler mHandler = new TaskHandler(this);

	private int mLayoutId;

	protected void setContentView(int layoutId) {
		mLayoutId = layoutId;
	}

	public abstract void initFragmentView(View root);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// An id that was never set stays 0, and inflating 0 throws Resources.NotFoundException.
		View root = inflater.inflate(mLayoutId, container, false);
		ViewInjector.inject(this, root);
		initFragmentView(root);
		return root;
	}

	/**
	 * Nested fragments are hosted by the activity's own fragment manager; onDestroyView removes
	 * them when their host is removed, as a child fragment manager would.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LIVE.add(this);
	}

	@Override
	public void onDestroyView() {
		// When the activity ends instead, its fragment manager ends them all itself; a removal
		// committed then would run after the manager has let the activity go.
		if (isRemoving()) {
			// Iterates over a copy, so the live set can change through removals or garbage
			// collection without breaking the loop.
			for (BaseFragment f : new ArrayList<BaseFragment>(LIVE)) {
				// Removes only other fragments that are still added and whose view hangs under
				// this fragment's view. A fragment with no view is skipped.
				if (f != this && f.isAdded() && inside(f.getView(), getView())) {
					getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
				}
			}
		}
		super.onDestroyView();
	}

	/**
	 * Walks up the parent chain from view and returns true only when it meets root. A null view, a
	 * null root or a view outside root gives false.
	 */
	private static boolean inside(View view, View root) {
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			if (v == root) {
				return root != null;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		LIVE.remove(this);
		mHandler.close();
		super.onDestroy();
	}
}
