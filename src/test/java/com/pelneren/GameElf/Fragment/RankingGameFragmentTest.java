/*
 * Robolectric test of the ranking page. After the ranking tab is clicked and its grid filled, the
 * test checks the first ranking's entries and rank text. It then picks another ranking from the
 * chooser opened by the mid button and checks that the grid, the rank unit and the mid button's
 * title all change.
 */
package com.pelneren.GameElf.Fragment;

import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.AppRanking;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RankingGameFragmentTest {
	MainActivity main;
	GridView grid;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
		main.findViewById(R.id.rank_tab).performClick();
		grid = main.findViewById(R.id.ranking_game_view_grid);
		PhoneLauncher.waitFor("ranking", 5000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	/**
	 * Reads the rank label from the item view at a position; for example, "56000次" for the top
	 * entry of the first ranking.
	 */
	String rank(int position) {
		return ((TextView) AppRun.itemView(grid, position).findViewById(R.id.ranking_grid_item_tv_app_ranking))
				.getText().toString();
	}

	@Test
	public void showsTheRankingsGamesWithRankValuesAndSwitchesRanking() {
		// 下载榜: most downloaded first
		assertEquals(3, grid.getAdapter().getCount());
		// Entries are AppRanking objects, so the game id is reached through getApp.
		assertEquals("com.elfgames.racer", ((AppRanking) grid.getAdapter().getItem(0)).getApp().getId());
		assertEquals("56000次", rank(0));

		main.findViewById(R.id.mid_btn).performClick();
		PhoneLauncher.idle(700);
		// Index 1 in the chooser selects the second ranking. The 1500 ms idle gives the list
		// reload and the title change time to happen.
		AppRun.tapItem((GridView) main.findViewById(R.id.grade_grid_view), 1);
		PhoneLauncher.idle(1500);
		// 好评榜, with its own unit, and the mid button named after it
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("com.elfgames.chess", ((AppRanking) grid.getAdapter().getItem(0)).getApp().getId());
		assertEquals("95分", rank(0));
		assertEquals("好评榜", ((TextView) main.findViewById(R.id.mid_btn_title)).getText().toString());
	}
}
