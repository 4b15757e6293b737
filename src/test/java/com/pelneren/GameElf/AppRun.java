package com.pelneren.GameElf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.task.TaskManager;

import java.lang.reflect.Field;
import java.util.List;

import standin.PhoneLauncher;

/**
 * Gives each test a phone as the launcher leaves it, with the app's singletons forgotten, as a
 * new process would have them.
 */
public final class AppRun {

	private AppRun() {
	}

	/** A handler that keeps a copy of each message the app's tasks send it. */
	public static Handler recorder(final List<Message> replies) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
	}

	public static void prepare() throws Exception {
		PhoneLauncher.powerOn();
		TaskManager.getInstance().reset();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		String[][] singletons = { { "Manager.ClientManager", "instance" }, { "Manager.AppManager", "instance" },
				{ "Manager.DataManager", "instance" }, { "Manager.DownloadManager", "instance" },
				{ "Manager.TribeManager", "instance" }, { "Manager.CategoryManager", "instance" },
				{ "Manager.GElfSettings", "instans" }, { "ActionLog.ActionLog", "instans" },
				{ "Service.GameElfService", "instans" }, { "util.MyToast", "context" },
				{ "Fragment.DownloadFragment", "mHolder" } };
		for (String[] s : singletons) {
			Field f = Class.forName("com.pelneren.GameElf." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field tm = TaskManager.class.getDeclaredField("taskmanager");
		tm.setAccessible(true);
		tm.set(null, null);
	}
}
