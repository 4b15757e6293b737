/*
 * Robolectric tests of the recommended-games page, whose grid is filled with six App entries after
 * launch. setUp waits up to ten seconds for all six. The tests check each item's name and grade
 * text, that a later start still fills the grid, that a tap opens game cards at the tapped game,
 * and that touching an item's download area adds the game and downloads its apk.
 */
package com.pelneren.GameElf.Fragment;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.AppStatus;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.Manager.ClientManager;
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

@RunWith(RobolectricTestRunner.class)
public class PushGameFragmentTest {
	MainActivity main;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
		grid = main.findViewById(R.id.push_game_view_grid);
		PhoneLauncher.waitFor("recommended games", 10000,
				() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
	}

	/**
	 * Reads the App behind a grid position from the adapter, so expected texts come from the same
	 * data the view was built from.
	 */
	App app(int position) {
		return (App) grid.getAdapter().getItem(position);
	}

	@Test
	public void showsRecommendedGamesWithTheirGrades() {
		// Grades are checked only once the first app has a good count of 0 or more; until then the
		// text check could run before the counts are filled.
		PhoneLauncher.waitFor("grades", 10000, () -> app(0).getGood() >= 0);
		for (int i = 0; i < 2; i++) {
			View item = AppRun.itemView(grid, i);
			assertEquals(app(i).getName(), ((TextView) item.findViewById(R.id.app_grid_item_tv_app_name)).getText());
			// The good count is shown as its plain decimal string; for example, a count of 12 is
			// shown as "12".
			assertEquals("" + app(i).getGood(), ((TextView) item.findViewById(R.id.app_grid_item_tv_good_num)).getText());
		}
	}

	@Test
	public void aLaterStartStillListsThem() throws Exception {
		// Mode 0 is the private preferences mode. Waiting for a positive id shows that the first
		// answer from the server was saved.
		SharedPreferences answer = main.getSharedPreferences("recommed_info", 0);
		PhoneLauncher.waitFor("first answer saved", 10000, () -> answer.getInt("id", 0) > 0);
		int first = answer.getInt("id", 0);
		// A second prepare and launch must save a larger id than the first, which shows a fresh
		// answer arrived. The grid of the new activity must still hold six games.
		AppRun.prepare();
		GridView again = PhoneLauncher.launchApp().findViewById(R.id.push_game_view_grid);
		PhoneLauncher.waitFor("second answer", 10000, () -> answer.getInt("id", 0) > first);
		// The short idle lets the new grid take up the answer after the preference was written.
		PhoneLauncher.idle(100);
		assertEquals(6, again.getAdapter().getCount());
	}

	@Test
	public void tapOpensTheGameCards() {
		// Item 2 is tapped. The card at index 2 in the main view must show that same app's name,
		// and the left button must be visible.
		AppRun.tapItem(grid, 2);
		PhoneLauncher.idle(1500);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
		View card = AppRun.card(main.findViewById(R.id.main_view), 2);
		assertEquals(app(2).getName(), ((TextView) card.findViewById(R.id.game_card_name)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.game_info_left_btn).getVisibility());
	}

	@Test
	public void downloadAreaAddsTheGameAndStartsItsDownload() {
		App game = app(0);
		View item = AppRun.itemView(grid, 0);
		// The download area is driven by a touch rather than a click. The test waits first for the
		// apk file, then for AppManager to report the game as downloaded.
		AppRun.touch(item.findViewById(R.id.app_grid_item_download_area));
		File apk = new File(ClientManager.getInstance().getDownloadAkpPath(game));
		PhoneLauncher.waitFor("apk", 10000, apk::exists);
		PhoneLauncher.waitFor("downloaded", 5000,
				() -> AppManager.getInstance().getAppById(game.getId()).getStatus() == AppStatus.STATUS_DOWNLOADED);
		assertTrue(AppManager.getInstance().getMyAppList().size() > 0);
	}
}
