/*
 * Drives NotifyActivity with a game id in its launch intent and checks the three outcomes the
 * tests cover. A catalogue game gets a card, a game stored as downloaded with its apk present
 * starts the installer, and an id missing from the catalogue goes to the main screen. Each test
 * first resets the app's static state through AppRun.prepare and launches the app, so the
 * catalogue is loaded before the activity reads it. notify then builds the activity and idles, so
 * its asynchronous work is done before the assertions run.
 */
package com.pelneren.GameElf.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		PhoneLauncher.launchApp();
	}

	/**
	 * Puts the id under the "app_id" extra, runs the activity through create, start and resume,
	 * then lets the looper run for up to a second so any card loading or redirect has happened.
	 */
	NotifyActivity notify(String appId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class).putExtra("app_id", appId);
		NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();
		PhoneLauncher.idle(1000);
		return activity;
	}

	@Test
	public void showsTheCardOfANewGameWhichClosesWithIt() {
		NotifyActivity activity = notify("com.elfgames.blocks");
		assertFalse(activity.isFinishing());
		// The notified game's card is the one tagged with index 0 in the pager; AppRun.card finds
		// it by that tag.
		View card = AppRun.card(activity.findViewById(R.id.notify_root_view), 0);
		assertEquals("方块消除", ((TextView) card.findViewById(R.id.game_card_name)).getText().toString());
		card.findViewById(R.id.game_card_close).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void installsADownloadedGame() throws Exception {
		// The game is stored locally as downloaded and an empty file is created at its download
		// path, so the activity finds a finished download and starts the installer instead of
		// showing a card.
		App tower = DataManager.getInstance().getAppByIdInServerDb("com.elfgames.tower");
		tower.setStatus(AppStatus.STATUS_DOWNLOADED);
		AppManager.getInstance().insertApp(tower);
		assertTrue(new File(ClientManager.getInstance().getDownloadAkpPath(tower)).createNewFile());
		NotifyActivity activity = notify("com.elfgames.tower");
		// the most recent first: the install, over the main screen
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownAppGoesToMain() {
		// This id is in neither the catalogue nor the local games, so the only expected effect is
		// the main screen being started and this activity finishing.
		NotifyActivity activity = notify("com.example.nothing");
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
