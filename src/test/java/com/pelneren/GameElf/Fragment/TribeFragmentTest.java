/*
 * Robolectric tests of the tribe page. setUp opens its tab and waits for three TribeBean entries.
 * open touches an item's inner view rather than performing an item click. The tests check that a
 * tribe with a web page starts WebViewActivity with its url instead of the single-tribe fragment,
 * that the list is shown again after leaving for two tabs and coming back, and that a tribe's page
 * lists its games and counts a grade tap.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Activity.WebViewActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Data.TribeBean;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TribeFragmentTest {
	MainActivity main;
	GridView tribes;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
		main.findViewById(R.id.tribe_tab).performClick();
		tribes = main.findViewById(R.id.tirbe_game_view_grid);
		PhoneLauncher.waitFor("tribes", 5000, () -> tribes.getAdapter() != null && tribes.getAdapter().getCount() == 3);
	}

	void open(int position) {
		AppRun.touch(AppRun.itemView(tribes, position).findViewById(R.id.tribe_grideview_item_view));
		// The 1500 ms idle gives either the fragment transaction or the activity start time to
		// complete.
		PhoneLauncher.idle(1500);
	}

	@Test
	public void tribeWithWebIntroductionOpensIt() {
		assertEquals("玩家论坛", ((TribeBean) tribes.getAdapter().getItem(2)).getTribe_name());
		open(2);
		// Opening the forum tribe starts an activity carrying a url extra and adds no
		// TribeSingleFragment.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/files/guide/forum.html", web.getStringExtra("url"));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("TribeSingleFragment"));
	}

	@Test
	public void tribesAreShownAgainWhenThePageComesBack() {
		// two pages away, the tribe page's view is dropped, and made again on the way back
		for (int tab : new int[] { R.id.push_games_tab, R.id.my_games_tab, R.id.tribe_tab }) {
			main.findViewById(tab).performClick();
			PhoneLauncher.idle(1500);
		}
		// The grid is looked up again inside the wait because the view is made anew; the tribes
		// field still points at the dropped one.
		PhoneLauncher.waitFor("tribes again", 5000, () -> {
			GridView shown = main.findViewById(R.id.tirbe_game_view_grid);
			return shown.getAdapter() != null && shown.getAdapter().getCount() == 3;
		});
	}

	@Test
	public void tribePageShowsItsGamesAndCountsGrades() {
		open(0);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TribeSingleFragment"));
		assertEquals("休闲部落", ((TextView) main.findViewById(R.id.tribe_sigle_tv_name)).getText().toString());
		GridView games = main.findViewById(R.id.tirbe_single_grid_view);
		// The tribe's page lists its two games, with blocks first.
		assertEquals(2, games.getAdapter().getCount());
		assertEquals("com.elfgames.blocks", ((App) games.getAdapter().getItem(0)).getId());

		TextView great = main.findViewById(R.id.tribe_view_single_tv_num_feichangbang);
		// The count is read after a 2000 ms idle so that it holds the loaded value. One tap on the
		// grade row must then raise it by exactly one, for example from 7 to 8.
		PhoneLauncher.idle(2000);
		int count = Integer.parseInt(great.getText().toString());
		main.findViewById(R.id.tribe_view_single_ll_feichangbang).performClick();
		PhoneLauncher.waitFor("grade counted", 10000, () -> great.getText().toString().equals("" + (count + 1)));
	}
}
