package com.pelneren.GameElf;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelneren.task.TaskManager;

import java.lang.reflect.Field;

import standin.PhoneLauncher;

/**
 * Gives each test a phone as the launcher leaves it, with the app's singletons forgotten, as a
 * new process would have them.
 */
public final class AppRun {

	private AppRun() {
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
