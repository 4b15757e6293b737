/*
 * Caches the result of a reachability check: test() runs the NetConnectTryer once while the
 * network is on, and keeps success or failure until reset() puts it back to untested.
 */
package com.pelneren.io;

import android.content.Context;

import com.pelneren.util.PhoneHelper;

public class NetConnectTester {
	private final int NEED_CONNECT_TEST = -1;
	private final int TEST_RESULT_FAILED = 0;
	private final int TEST_RESULT_SUCC = 1;

	private Context mContext;
	private int result;
	private NetConnectTryer tryer;

	public NetConnectTester(Context context, NetConnectTryerConfig config) {
		mContext = context;
		result = NEED_CONNECT_TEST;
		tryer = new NetConnectTryer(config);
	}

	public boolean getIsNeedToTry() {
		return result == NEED_CONNECT_TEST ? true : false;
	}

	public void reset() {
		result = NEED_CONNECT_TEST;
	}

	/**
	 * While the network is off nothing is cached, so the next call tries again. A finished test
	 * returns its stored answer without contacting the server.
	 */
	public boolean test() {
		if (result == NEED_CONNECT_TEST) {
			if (PhoneHelper.isNetworkOn(mContext) == true) {
				if (tryer.doTest() == true) {
					result = TEST_RESULT_SUCC;
					return true;
				} else {
					result = TEST_RESULT_FAILED;
					return false;
				}
			} else {
				return false;
			}
		}

		return result == TEST_RESULT_SUCC ? true : false;
	}
}
