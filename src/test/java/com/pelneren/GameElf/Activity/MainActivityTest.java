/*
 * Drives the main screen end to end on Robolectric: each test launches the app, taps views or
 * sends keys, idles the main looper, and checks pages, fragments, dialogs and finishing state.
 * Helpers assert that a view is shown before clicking it and find fragments by tag, so a hidden
 * control fails loudly instead of being clicked blindly.
 */
package com.pelneren.GameElf.Activity;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Fragment.GameCardFragment;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.Manager.DownloadManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;
	ViewPager pager;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
		pager = main.findViewById(R.id.main_pager);
	}

	void tap(int id) {
		View v = main.findViewById(id);
		assertTrue("tapped view is shown", v.isShown());
		v.performClick();
		// 700 ms lets the animations and posted work that follow a click run before checks.
		PhoneLauncher.idle(700);
	}

	void key(int code) {
		// Calls onKeyDown directly rather than dispatching the event.
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		PhoneLauncher.idle(700);
	}

	boolean shows(String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}

	String midTitle() {
		return ((TextView) main.findViewById(R.id.mid_btn_title)).getText().toString();
	}

	@Test
	public void turnedWithAGameCardOpenItComesBackAsTheMainScreen() {
		ArrayList<App> games = new ArrayList<>();
		games.add(DataManager.getInstance().getAppByIdInServerDb("com.elfgames.racer"));
		// Opens a game card on top of the main screen so the rotation below starts from that
		// state.
		main.showGameInfo(games, 0, false, "category", "推荐");
		PhoneLauncher.idle(1500);
		// recreate makes a new activity object; the controller inside the shadow is read by
		// reflection to reach it.
		main.recreate();
		PhoneLauncher.idle(1500);
		MainActivity turned = (MainActivity) ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main),
				"controller")).get();
		assertNotSame(main, turned);
		// The card is expected not to come back after recreation, leaving the main screen.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
		GridView push = turned.findViewById(R.id.push_game_view_grid);
		// Waits up to 5000 ms for the push grid to fill, since its data loads asynchronously.
		PhoneLauncher.waitFor("push page", 5000, () -> push.getAdapter() != null && push.getAdapter().getCount() > 0);
	}

	@Test
	public void tabsSwitchPages() {
		// Index in this array equals the pager page each tab selects.
		int[] tabs = { R.id.my_games_tab, R.id.push_games_tab, R.id.tribe_tab, R.id.rank_tab, R.id.download_tab };
		// The order jumps around so every tap moves to a different page rather than a neighbour.
		for (int page : new int[] { 3, 0, 4, 2, 1 }) {
			tap(tabs[page]);
			assertEquals(page, pager.getCurrentItem());
		}
		// Checked once the tour ends on page 1.
		assertEquals("更多分类", midTitle());
	}

	@Test
	public void midButtonOpensCategoryMenuWhichClosesOnMaskAndHandsOnTheChoice() {
		tap(R.id.mid_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.game_category).getVisibility());
		// Tapping the mask must close the menu without leaving a category fragment behind.
		tap(R.id.mask_view);
		assertEquals(View.GONE, main.findViewById(R.id.game_category).getVisibility());
		assertFalse(shows("CategoryFragment"));

		tap(R.id.mid_btn);
		// default, then the four categories of the catalogue: the third item is 竞速
		AppRun.tapItem((GridView) main.findViewById(R.id.grade_grid_view), 2);
		PhoneLauncher.idle(1500);
		assertFalse(shows("CategoryFragment"));
		assertEquals("竞速", midTitle());
		GridView games = main.findViewById(R.id.push_game_view_grid);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("com.elfgames.racer", ((App) games.getAdapter().getItem(0)).getId());
	}

	@Test
	public void shareButtonSharesTheApp() throws Exception {
		tap(R.id.share_btn);
		// mShareContent is private, so the text is read by reflection from the static controller.
		Field content = GameCardFragment.controller.getClass().getDeclaredField("mShareContent");
		content.setAccessible(true);
		String shared = (String) content.get(GameCardFragment.controller);
		assertTrue(shared, shared.startsWith("我在玩\"最游戏\"") && shared.endsWith("http://127.0.0.1:18080/files/client.apk"));
	}

	@Test
	public void settingsButtonAndMenuOpenSettingsAndBackClosesThem() {
		tap(R.id.settings_btn);
		assertTrue(shows("SettingFragment"));
		// Back closes settings instead of starting the quit sequence; menu reopens them.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(shows("SettingFragment"));
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shows("SettingFragment"));
	}

	@Test
	public void backTwiceQuits() {
		// The first back only shows a toast and keeps the activity running.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", AppRun.toast());
		assertFalse(main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWithDownloadsRunningAsksAboutBackgroundDownload() throws Exception {
		GElfSettings.getInstans().setBgDownloadSwitch(false);
		// The socket takes a free port and never answers, so the download stays running;
		// try-with-resources closes it after the test.
		try (ServerSocket silent = new ServerSocket(0)) {
			App app = new App();
			app.setId("com.elfgames.slow");
			app.setServerVersion("1");
			app.setApkUrl("http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk");
			app.setApkSize(1000);
			DownloadManager.getInstance().addNewTask(app, false);
			// The two back presses would normally quit; with downloads running and background
			// download off, a dialog is shown instead.
			key(KeyEvent.KEYCODE_BACK);
			key(KeyEvent.KEYCODE_BACK);
			assertEquals(View.VISIBLE, main.findViewById(R.id.bg_download_dlg).getVisibility());
			assertFalse(main.isFinishing());
			// Choosing the right button of the dialog lets the activity finish.
			tap(R.id.bg_download_right_btn);
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void wallpaperBroadcastChangesTheBackground() {
		// Setting 2 is expected to give the main_bg3 drawable after a 200 ms idle lets the change
		// reach the view.
		GElfSettings.getInstans().setBgImage(2);
		PhoneLauncher.idle(200);
		assertEquals(R.drawable.main_bg3,
				shadowOf(main.findViewById(R.id.main_view).getBackground()).getCreatedFromResId());
	}
}
