/*
 * Named base state whose enter, exit and processMessage do nothing, so subclasses override only
 * the hooks they need.
 */
package com.pelneren.statem;

import android.os.Message;

public class State implements IState {
	private String mName = "";

	protected State(String name) {
		mName = name;
	}

	protected String getName() {
		return mName;
	}

	/**
	 * 当进入这个状态时调用.
	 */
	@Override
	public void enter() {

	}

	@Override
	public void exit() {

	}

	@Override
	public void processMessage(Message msg) {

	}

}
