/*
 * Robolectric tests of the settings panel. setUp only resets the app; each test then calls
 * openSettings, which launches MainActivity, can set the version an update check found, and opens
 * SettingFragment with the settings button. tap first asserts that the view is shown and
 * clickable, so a hidden control fails the test instead of being clicked anyway. The tests cover
 * the switches stored in GElfSettings, importing installed apps, the version line and update
 * check, and choosing a wallpaper.
 */
package com.pelneren.GameElf.Fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.GElfSettings;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
	}

	void openSettings() throws Exception {
		openSettings(null);
	}

	/** Starts the app and opens settings; a newer version, if given, is what an update check last found. */
	void openSettings(String newer) throws Exception {
		main = PhoneLauncher.launchApp();
		if (newer != null) {
			// Set after the launch but before the panel opens, so the panel shows it when it is
			// built.
			GElfSettings.getInstans().setServerVersion(newer);
		}
		main.findViewById(R.id.settings_btn).performClick();
		PhoneLauncher.idle(700);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SettingFragment"));
	}

	void tap(int id) {
		View v = main.findViewById(id);
		assertTrue("tapped view is shown and takes taps", v.isShown() && v.isClickable());
		// The 700 ms idle after the click lets panel changes and fragment transactions finish
		// before the caller asserts.
		v.performClick();
		PhoneLauncher.idle(700);
	}

	String versionLine() {
		// The version text sits in the text2 child view of the version item.
		return ((TextView) main.findViewById(R.id.version_update_item).findViewById(android.R.id.text2)).getText()
				.toString();
	}

	@Test
	public void switchesFlipBackgroundDownloadAndAutoShare() throws Exception {
		openSettings();
		// Background download starts on. One tap stores it off and swaps the switch image for the
		// off drawable.
		assertTrue(GElfSettings.getInstans().getBgDownloadSwitch());
		tap(R.id.bg_download_switch);
		assertFalse(GElfSettings.getInstans().getBgDownloadSwitch());
		assertEquals(R.drawable.icon_settings_switch_off,
				shadowOf(((android.widget.ImageView) main.findViewById(R.id.bg_download_switch)).getDrawable())
						.getCreatedFromResId());
		// One tap turns auto share on. A tap on the root layout then closes the panel, so the
		// fragment is gone.
		tap(R.id.auto_shared_item);
		assertTrue(GElfSettings.getInstans().getAutoShareSwitch());
		tap(R.id.suggestions_item);
		tap(R.id.root_layout);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("SettingFragment"));
	}

	@Test
	public void importListsInstalledAppsAndAddsTheChosenToMyGames() throws Exception {
		// Only this package is installed, so the import list has exactly one row.
		AppRun.install("com.example.notes", "2.0", "记事本");
		openSettings();
		tap(R.id.import_item);
		ListView apps = main.findViewById(R.id.import_app_list);
		PhoneLauncher.waitFor("installed apps", 5000, () -> apps.getAdapter() != null);
		assertEquals(1, apps.getAdapter().getCount());
		// Tapping the row checks its box. Tapping the import root view then adds the checked app
		// to my games.
		View row = AppRun.tapItem(apps, 0);
		assertTrue(((CheckBox) row.findViewById(R.id.set_add_game_checkbox)).isChecked());
		tap(R.id.import_root_view);
		boolean added = false;
		for (App app : AppManager.getInstance().getMyAppList()) {
			added |= app.getId().equals("com.example.notes");
		}
		assertTrue(added);
	}

	@Test
	public void importWithNothingToImportSaysSo() throws Exception {
		openSettings();
		// Nothing is installed in this test, so asking to import shows a toast rather than a list.
		tap(R.id.import_app);
		PhoneLauncher.idle(1000);
		assertEquals("没有可导入的游戏", AppRun.toast());
	}

	@Test
	public void versionCheckAsksTheUpdateServiceAndShowsTheNewestVersion() throws Exception {
		openSettings("2.0");
		// With 2.0 stored as the server version, the line shows both versions and the update mark
		// is visible. The check tap finds nothing newer: the line shows 1.0 twice, the mark turns
		// INVISIBLE and the stored server version is cleared.
		assertEquals("当前版本1.0,最新版本2.0", versionLine());
		assertEquals(View.VISIBLE, main.findViewById(R.id.update).getVisibility());
		tap(R.id.version_update_item);
		assertEquals("当前为最新版本", AppRun.toast());
		assertEquals("当前版本1.0,最新版本1.0", versionLine());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.update).getVisibility());
		assertEquals("", GElfSettings.getInstans().getServerVersion());
	}

	@Test
	public void changeWallpaperSetsTheChosenBackground() throws Exception {
		openSettings();
		tap(R.id.change_wallpaper);
		GridView thumbs = main.findViewById(R.id.change_grid_view);
		PhoneLauncher.waitFor("thumbnails", 5000, () -> thumbs.getAdapter() != null);
		// Seven thumbnails are offered. Picking index 3 stores 3 as the background index and gives
		// the main view main_bg4, so the drawables are numbered from 1 while the index counts from
		// 0. Setting the wallpaper also closes the panel.
		assertEquals(7, thumbs.getAdapter().getCount());
		AppRun.tapItem(thumbs, 3);
		PhoneLauncher.idle(700);
		tap(R.id.set_wallpaper);
		assertEquals("壁纸设置成功", AppRun.toast());
		assertEquals(3, GElfSettings.getInstans().getBgImageIndex());
		assertEquals(R.drawable.main_bg4,
				shadowOf(main.findViewById(R.id.main_view).getBackground()).getCreatedFromResId());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("SettingFragment"));
	}
}
