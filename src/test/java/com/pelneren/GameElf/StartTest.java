/*
 * Robolectric tests of app start-up. Launching through PhoneLauncher must copy both catalogue
 * databases into the app's database folder and read the server interface from config. It must also
 * open the main screen with its five titled tabs. With no external storage, the entry activity
 * must show a toast and finish.
 */
package com.pelneren.GameElf;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Io.RequestHelper;
import com.pelneren.GameElf.Manager.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
	}

	/**
	 * Finds the tab's view by id, then the title view inside it, so every tab layout must hold a
	 * TextView with id tab_title.
	 */
	static String text(View root, int tab) {
		return ((TextView) root.findViewById(tab).findViewById(R.id.tab_title)).getText().toString();
	}

	@Test
	public void firstRunCopiesCatalogueReadsConfigAndOpensMain() throws Exception {
		MainActivity main = PhoneLauncher.launchApp();
		Context app = main.getApplicationContext();
		// File.length gives 0 for a file that does not exist, so this checks both that the copy
		// happened and that it has content.
		assertTrue(app.getDatabasePath("db_apps").length() > 0);
		assertTrue(app.getDatabasePath("db_category").length() > 0);
		assertEquals("http://127.0.0.1:18080/taoist", RequestHelper.SERVER_INTERFACE);
		// The name is read from the copied catalogue, so this also shows AppManager found the game
		// there.
		assertEquals("方块消除", AppManager.getInstance().getAppById("com.elfgames.blocks").getName());

		View root = main.findViewById(R.id.main_view);
		assertEquals("我的游戏", text(root, R.id.my_games_tab));
		assertEquals("推荐", text(root, R.id.push_games_tab));
		assertEquals("部落", text(root, R.id.tribe_tab));
		assertEquals("排行", text(root, R.id.rank_tab));
		assertEquals("下载", text(root, R.id.download_tab));
		// no games of mine yet: the push page comes first
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
	}

	@Test
	public void withoutCardShowsToastAndFinishes() {
		// Storage is marked removed before the activity is built, so the entry activity's storage
		// check already sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
		PhoneLauncher.idle(600);
		assertTrue(entry.get().isFinishing());
		// The toast uses its own view, so the text is read from its toast_text view rather than
		// from a plain message.
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("没有检测到存储卡", ((TextView) toast.findViewById(R.id.toast_text)).getText().toString());
	}
}
