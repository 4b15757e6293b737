/*
 * Creates a TaskHandler for the activity at construction. onDestroy closes it before the
 * superclass runs its own teardown.
 */
package com.pelneren.GameElf.Base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelneren.GameElf.Message.MessageProcessor;
import com.pelneren.GameElf.Message.TaskHandler;

/**
 * Activity base: its handler passes messages to process(), and setContentView fills the
 * subclass's @ViewInject fields at once.
 */
public abstract class BaseActivity extends FragmentActivity implements MessageProcessor {

	protected TaskHandler mHandler = new TaskHandler(this);

	/**
	 * The saved fragments are not restored: each screen builds its fragments anew from the
	 * managers, and those fragments take what they show in their constructors.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is in the window and searches from the decor view, so
		// ids anywhere in the window are found. Only the setContentView(int) overload injects, so
		// a subclass must use it for its fields to be set.
		ViewInjector.inject(this, getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		mHandler.close();
		super.onDestroy();
	}
}
