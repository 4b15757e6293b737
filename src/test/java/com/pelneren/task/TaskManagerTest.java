/*
 * Runs TaskManager against the backend. A grades task posts its reply to a handler whose messages
 * land in replies. A task aimed at a port with no server reports a failure status. Of two download
 * tasks in one named queue, the second runs only once the first is paused.
 */
package com.pelneren.task;

import android.os.Handler;
import android.os.Message;

import com.pelneren.GameElf.AppRun;
import standin.PhoneLauncher;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Data.RequestDataBean;
import com.pelneren.GameElf.Data.ResponseData;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.Parser.AppGradeParser;
import com.pelneren.GameElf.Task.AppGradesTask;
import com.pelneren.GameElf.Task.DownloadAppTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	final List<Message> replies = new ArrayList<>();
	/**
	 * Messages sent to handler are collected in replies, which the waits below poll.
	 */
	final Handler handler = AppRun.recorder(replies);

	@Before
	public void setUp() throws Exception {
		// The managers are shared instances, so settings, user and root folder are set up again
		// before each test.
		AppRun.prepare();
		GElfSettings.getInstans().init();
		ClientManager.getInstance().initUser();
		ClientManager.getInstance().resetRootDir();
	}

	/**
	 * Builds an app_grades request for one app; the backend answers it with that app's version,
	 * download count and grade counts.
	 */
	AppGradesTask gradesTask() {
		Map<String, String> app = new HashMap<>();
		app.put("qualified", "com.elfgames.chess");
		app.put("version", "3.1");
		List<Map<String, String>> list = new ArrayList<>();
		list.add(app);
		return new AppGradesTask(handler, new RequestDataBean.RequestAppGradesBean(list).getRequestBody());
	}

	@Test
	public void taskRunsThroughItsExecuterAndReportsFinish() {
		TaskManager.getInstance().addTask(gradesTask());
		PhoneLauncher.waitFor("grades reply", 10000, () -> replies.size() == 1);
		Message reply = replies.get(0);
		assertEquals(6, reply.what);
		assertEquals(0, reply.getData().getInt("status"));
		ResponseData data = reply.getData().getParcelable("data");
		AppGradeParser.AppGradeBean bean = (AppGradeParser.AppGradeBean) data.getDateList().get(0);
		assertEquals("com.elfgames.chess", bean.arrayAppArgsbean.get(0).qualified);
		// A finished task leaves the manager, so the count is back to 0.
		assertEquals(0, TaskManager.getInstance().getTaskNum(null));
	}

	@Test
	public void taskWithoutServerReportsFail() throws Exception {
		// Binding port 0 picks a free port, and closing the socket before the task runs leaves
		// nothing listening there, so the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			RequestHelper.setHost("http://127.0.0.1:" + free.getLocalPort());
		}
		TaskManager.getInstance().addTask(gradesTask());
		PhoneLauncher.waitFor("fail reply", 10000, () -> replies.size() == 1);
		assertEquals(6, replies.get(0).what);
		assertEquals(3, replies.get(0).getData().getInt("status"));
	}

	/**
	 * A waiting app with a size and a server version, whose APK URL is given by the caller.
	 */
	App app(String id, String url) {
		App app = new App();
		app.setId(id);
		app.setName(id);
		app.setServerVersion("1");
		app.setApkUrl(url);
		app.setApkSize(1000);
		app.setStatus(AppStatus.STATUS_DOWNLOAD_WAITING);
		return app;
	}

	@Test
	public void pausedTaskLetsTheNextInItsQueueRun() throws Exception {
		// The socket takes connections into its backlog but never answers, so the first download
		// stays running while the test checks the queue.
		try (ServerSocket silent = new ServerSocket(0)) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/a.apk";
			DownloadAppTask first = new DownloadAppTask(null, app("a.first", url), true);
			DownloadAppTask second = new DownloadAppTask(null, app("a.second", url), true);
			// Both tasks share queue q, so the second waits behind the first.
			TaskManager.getInstance().addTask("q", first);
			TaskManager.getInstance().addTask("q", second);
			assertEquals(Task.STATUS_RUNNING, first.getStatus());
			assertEquals(Task.STATUS_WAITING, second.getStatus());

			// Pausing hands the queue to the next task: the paused app goes back to waiting and
			// the second starts downloading, while the paused task can still be found by queue,
			// class name and app id.
			first.pause(true);
			assertEquals(AppStatus.STATUS_DOWNLOAD_WAITING, first.app.getStatus());
			assertEquals(Task.STATUS_RUNNING, second.getStatus());
			assertEquals(AppStatus.STATUS_DOWNLOADING, second.app.getStatus());
			assertNotNull(TaskManager.getInstance().getTask("q", "DownloadAppTask", "a.first"));
			// Reset runs inside the try, before the silent socket closes, and leaves the shared
			// manager cleared for later tests.
			TaskManager.getInstance().reset();
		}
	}
}
