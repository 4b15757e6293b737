/*
 * Robolectric tests of the my-games page. Each test resets the app with AppRun.prepare, installs
 * two packages, launches MainActivity through PhoneLauncher, switches to the my-games tab and
 * waits until the page's grid is filled. The helper mine puts an app into my games with a chosen
 * status, and position finds that app's grid index by id, so a test can tap entries of a given
 * status. Assertions read the grid adapter, the intents the activity started, the main pager's
 * page, fragments found by tag and the last toast.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
import com.pelneren.GameElf.Manager.DataManager;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyGameFragmentTest {
	/**
	 * Set anew by setUp for every test; pager and grid are views inside this activity and stay
	 * valid as long as it lives.
	 */
	MainActivity main;
	ViewPager pager;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		// Runs before the installs and the launch, so both packages already exist when the app
		// first builds my games.
		AppRun.prepare();
		AppRun.install("com.elfgames.chess", "3.1", "中国象棋");
		AppRun.install("com.example.notes", "2.0", "记事本");
		main = PhoneLauncher.launchApp();
		pager = main.findViewById(R.id.main_pager);
		grid = main.findViewById(R.id.my_game_grid_view);
		main.findViewById(R.id.my_games_tab).performClick();
		// The grid is filled asynchronously, so this waits up to 5000 ms for an adapter with at
		// least one entry; without it a test could read an empty or missing adapter.
		PhoneLauncher.waitFor("my games", 5000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	/**
	 * Copies an app from the server database, gives it the status, inserts it into my games and
	 * waits until the grid lists more than one entry. The wait is met as soon as one entry besides
	 * the first imported game is shown.
	 */
	App mine(String id, AppStatus status) throws Exception {
		App app = DataManager.getInstance().getAppByIdInServerDb(id);
		app.setStatus(status);
		AppManager.getInstance().insertApp(app);
		PhoneLauncher.waitFor("grid update", 5000, () -> grid.getAdapter().getCount() > 1);
		return app;
	}

	/**
	 * Scans the adapter in order and compares App ids. It throws AssertionError rather than
	 * returning -1, so a missing app fails the test with its id in the message.
	 */
	int position(String id) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((App) grid.getAdapter().getItem(i)).getId().equals(id)) {
				return i;
			}
		}
		throw new AssertionError(id + " not in my games");
	}

	@Test
	public void firstRunImportsInstalledGamesOfTheCatalogue() {
		// Of the two installed packages only chess is imported, as installed. The other package
		// stays out of my games.
		assertEquals(1, grid.getAdapter().getCount());
		App chess = (App) grid.getAdapter().getItem(0);
		assertEquals("com.elfgames.chess", chess.getId());
		assertEquals(AppStatus.STATUS_INSTALLED, chess.getStatus());
		// tapItem returns the tapped item's view, so the test can read the name shown in that
		// view's label.
		TextView name = AppRun.tapItem(grid, 0).findViewById(R.id.my_game_item_text);
		assertEquals("中国象棋", name.getText().toString());
	}

	@Test
	public void tapRunsInstalledInstallsDownloadedElseGoesToDownloads() throws Exception {
		AppRun.tapItem(grid, 0);
		// Tapping the installed game starts an activity in that game's own package.
		Intent run = shadowOf(main).getNextStartedActivity();
		assertEquals("com.elfgames.chess", run.getComponent().getPackageName());

		App tower = mine("com.elfgames.tower", AppStatus.STATUS_DOWNLOADED);
		// getDownloadAkpPath gives where the entry's apk is expected. Creating an empty file there
		// gives the downloaded entry an apk to open. createNewFile returns false if a file already
		// exists, which fails the test.
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(tower));
		assertTrue(apk.createNewFile());
		AppRun.tapItem(grid, position("com.elfgames.tower"));
		Intent install = shadowOf(main).getNextStartedActivity();
		// A downloaded entry with its apk leads to an install request: ACTION_VIEW typed as a
		// package archive.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		mine("com.elfgames.puzzle", AppStatus.STATUS_DOWNLOAD_PAUSED);
		AppRun.tapItem(grid, position("com.elfgames.puzzle"));
		// A paused download has no game to run and no apk to install, so the tap moves the main
		// pager to page 4. The idle lets the page change settle.
		PhoneLauncher.idle(500);
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void longTapOpensTheGameCard() {
		// longTapItem reports whether the long click was handled. The 1500 ms idle lets the
		// fragment transaction that shows the card finish.
		assertTrue(AppRun.longTapItem(grid, 0));
		PhoneLauncher.idle(1500);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
		TextView name = main.findViewById(R.id.game_card_name);
		assertEquals("中国象棋", name.getText().toString());
	}

	@Test
	public void categoryFilterShowsTheGamesOfTheChosenCategory() throws Exception {
		// Adding tower as a waiting download gives my games a second entry, so the filter has
		// something to remove.
		mine("com.elfgames.tower", AppStatus.STATUS_DOWNLOAD_WAITING);
		main.findViewById(R.id.mid_btn).performClick();
		PhoneLauncher.idle(700);
		// 全部, 休闲, 竞速, 棋牌, 策略
		AppRun.tapItem((GridView) main.findViewById(R.id.grade_grid_view), 3);
		// Index 3 keeps chess and drops tower, so one entry remains.
		PhoneLauncher.idle(1000);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("com.elfgames.chess", ((App) grid.getAdapter().getItem(0)).getId());

		main.findViewById(R.id.mid_btn).performClick();
		PhoneLauncher.idle(700);
		// Index 2 matches none of the games in my games, so the grid ends up empty and a toast
		// says so.
		AppRun.tapItem((GridView) main.findViewById(R.id.grade_grid_view), 2);
		PhoneLauncher.idle(1000);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("这个分类下还没有游戏", AppRun.toast());
	}

	@Test
	public void categoryChosenWhileTheFirstLoadRunsIsAppliedToIt() throws Exception {
		mine("com.elfgames.tower", AppStatus.STATUS_DOWNLOAD_WAITING);
		// The fragment is added straight to main_view, outside the pager. onSelectedCategory is
		// then called right after the commit, so the category is chosen while the page's first
		// load is still running.
		MyGameFragment page = new MyGameFragment();
		main.getSupportFragmentManager().beginTransaction().add(R.id.main_view, page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// 棋牌, before the page's list has come back
		page.onSelectedCategory(3, "棋牌");
		GridView games = page.getView().findViewById(R.id.my_game_grid_view);
		// Waits only for an adapter, not for a count: the first list to arrive must already be
		// filtered, leaving chess alone.
		PhoneLauncher.waitFor("my games", 5000, () -> games.getAdapter() != null);
		assertEquals(1, games.getAdapter().getCount());
		assertEquals("com.elfgames.chess", ((App) games.getAdapter().getItem(0)).getId());
	}
}
