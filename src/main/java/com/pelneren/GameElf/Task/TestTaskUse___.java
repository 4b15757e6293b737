/*
 * Runs the task framework by building request beans and queuing their tasks with TaskManager, with
 * all tasks sharing one Handler. Each test method follows the same order: build a bean, pass its
 * getRequestBody string and the handler to the task constructor, log the body, then add the task.
 * The handler reacts only to what -20, by logging in again with that same handler. A static block
 * loads the native library "encode" when the class is initialized, and logs rather than fails if
 * loading throws.
 */
package com.pelneren.GameElf.Task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.util.GElfLog;
import com.pelneren.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestTaskUse___ {

	/**
	 * Tag used by the static block's debug log.
	 */
	static final String TAG = "TestMainActivity";

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates this
	 * object, so instances must be created on a thread that has a looper.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -20: heartbeat failed, log in again
			if (msg.what == -20) {
				testLive();
			}
		}

	};

	private void testLive() {
		// The same handler is passed to login, so its result messages come back to handleMessage
		// here.
		ClientManager.getInstance().login(handler);
	}

	private void testDlState() {
		DLstateTask ac;
		RequestDataBean.RequestDLStateBean bean;
		bean = new RequestDataBean.RequestDLStateBean(1, "com.su2.apps.games.gc", "1.0.0");
		// Unlike the other tasks here, DLstateTask takes an extra int argument between the handler
		// and the body.
		ac = new DLstateTask(handler, 1, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);

	}

	private void testRecommend() {
		RecommendTask ac;
		RequestDataBean.RequestRecommendBean bean;
		bean = new RequestDataBean.RequestRecommendBean(10092, 0,"2012-07-29 12:00:00");
		ac = new RecommendTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);

	}
	
	private void testTribeGrade() {
		TribeGradeTask ac;
		RequestDataBean.RequestTribeGradeBean bean;
		// Grade-style requests take a list of string maps, one per item; this test sends a single
		// item.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Concatenating with "" turns the number into a string, so "id" holds "12445" and "grade"
		// holds "1".
		map.put("id", 12445 + "");
		map.put("grade", 1 + "");
		list.add(map);
		bean = new RequestDataBean.RequestTribeGradeBean(list);
		ac = new TribeGradeTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	private void testTribeGrades() {
		TribeGradesTask ac;
		RequestDataBean.RequestTribeGradesBean bean;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The plural tribe request sends only "id" per item, with no "grade" entry.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", 12445 + "");
		list.add(map);
		bean = new RequestDataBean.RequestTribeGradesBean(list);
		ac = new TribeGradesTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	private void testAppGrade() {
		AppGradeTask ac;
		RequestDataBean.RequestAppGradeBean bean;
		// App items are keyed by "qualified" and "version"; the single-grade request adds "grade",
		// while the plural and version-check requests omit it.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("qualified", "com.su2.apps.games.gc");
		map.put("version", "1.0.0");
		map.put("grade", 1 + "");
		list.add(map);
		bean = new RequestDataBean.RequestAppGradeBean(list);
		ac = new AppGradeTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	private void testAppGrades() {
		AppGradesTask ac;
		RequestDataBean.RequestAppGradesBean bean;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("qualified", "com.su2.apps.games.gc");
		map.put("version", "1.0.0");
		list.add(map);
		bean = new RequestDataBean.RequestAppGradesBean(list);
		ac = new AppGradesTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	private void testVcCheckUpdate() {
		CheckVCUpdateTask ac;
		RequestDataBean.RequestVcCheckBean bean;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("qualified", "com.su2.apps.games.gc");
		map.put("version", "1.0.0");
		list.add(map);
		bean = new RequestDataBean.RequestVcCheckBean(list);
		ac = new CheckVCUpdateTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	private void testDbCheckUpdate() {
		CheckDbUpdateTask ac;
		RequestDataBean.RequestDbCheckBean bean;
		bean = new RequestDataBean.RequestDbCheckBean(1, 1);
		ac = new CheckDbUpdateTask(handler, bean.getRequestBody());
		Log.i("body", "" + bean.getRequestBody());
		TaskManager.getInstance().addTask(ac);
	}

	static {
		// loadLibrary failures arrive as Errors such as UnsatisfiedLinkError, so catching
		// Throwable keeps class initialization from failing and leaves only a debug log.
		try {
			System.loadLibrary("encode");
		} catch (Throwable ex) {
			GElfLog.logD(TAG, "loadLibrary", "load libsnail_x.so fail");
		}
	}
}
