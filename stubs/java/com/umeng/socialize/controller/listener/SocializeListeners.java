package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng share SDK's listener types.
 */
public class SocializeListeners {

	public interface MulStatusListener {
		public void onStart();

		public void onComplete(MultiStatus status, int code, SocializeEntity entity);
	}
}
