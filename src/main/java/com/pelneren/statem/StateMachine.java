/*
 * Runs one current state plus an optional common state on a Handler bound to a given Looper. Each
 * message posted to that handler goes to the common state first, then to the current state.
 * createHandler must be called before start or any message helper; until then getHandler returns
 * null and the helpers dereference a null handler. The initial state is set with setInitialState,
 * and start then enters it. transitionTo swaps only the current state and leaves the common state
 * in place.
 */
package com.pelneren.statem;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class StateMachine {
	private String mName;
	private IState mCurState;
	private IState mCommonState;
	private SmHandler mSmHandler;

	public StateMachine(String name) {
		mName = name;
	}

	protected final void createHandler(Looper looper) {
		// All messages built or sent below target this handler, so they are handled on this
		// looper's thread.
		mSmHandler = new SmHandler(looper);
	}

	/**
	 * Exits the current state before the common state, but the current state stays set afterwards.
	 */
	public void exit() {
		if (mCurState != null) {
			mCurState.exit();
		}
		if (mCommonState != null) {
			mCommonState.exit();
		}
	}

	public final Handler getHandler() {
		return mSmHandler;
	}

	// handler相关的操作

	protected final boolean hasMessages(int what) {
		return mSmHandler.hasMessages(what);
	}

	protected final Message obtainMessage(int what, Object obj) {
		// The message is only built, with this handler as its target; the caller still has to send
		// it.
		return Message.obtain(mSmHandler, what, obj);
	}

	protected final void removeMessages(int what) {
		mSmHandler.removeMessages(what);
	}

	protected final void sendMessage(int what) {
		Message msg = Message.obtain(mSmHandler, what);
		mSmHandler.sendMessage(msg);
	}

	protected final void sendMessage(Message msg) {
		mSmHandler.sendMessage(msg);
	}

	protected final void sendMessageDelayed(int what, long delay) {
		Message msg = Message.obtain(mSmHandler, what);
		mSmHandler.sendMessageDelayed(msg, delay);
	}

	protected final void sendMessageDelayed(Message msg, long delay) {
		mSmHandler.sendMessageDelayed(msg, delay);
	}

	// ***** IState相关的设置

	protected final void setCommonState(IState state) {
		mCommonState = state;
	}

	protected final void setInitialState(IState state) {
		mCurState = state;
	}

	// ***** 运行状态机的控制

	public void start() {
		// Without a handler or an initial state, start returns without entering any state.
		if (mSmHandler == null) {
			return;
		}
		if (mCurState == null) {
			return;
		}
		// The current state is entered before the common state.
		mCurState.enter();
		if (mCommonState != null) {
			mCommonState.enter();
		}
	}

	/**
	 * The common state is neither exited nor re-entered here, and state must not be null since
	 * enter is called on it.
	 */
	protected final void transitionTo(IState state) {
		if (mCurState != null) {
			mCurState.exit();
		}
		mCurState = state;
		mCurState.enter();
	}

	/** 状态机消息处理Handler */
	private class SmHandler extends Handler {
		public SmHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 未设置当前状态时忽略消息
			if (mCurState == null) {
				return;
			}
			// Each message reaches the common state before the current state, so shared handling
			// runs first.
			if (mCommonState != null){
				mCommonState.processMessage(msg);
			}
			mCurState.processMessage(msg);
		}
	}

}
