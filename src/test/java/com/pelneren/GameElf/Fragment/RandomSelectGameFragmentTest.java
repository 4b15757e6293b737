/*
 * Robolectric tests of the shake-to-pick page. setUp adds an accelerometer to the shadow sensor
 * manager, opens my games, the category chooser and the entry after the categories, then checks
 * that RandomSelectGameFragment is shown. shake feeds two accelerometer readings to the registered
 * listeners so the page settles on a game. The tests then use the page's right, left and middle
 * buttons to download the pick into my games, clear it, or open its card.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.Data.App;
import com.pelneren.GameElf.Manager.AppManager;
import com.pelneren.GameElf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RandomSelectGameFragmentTest {
	MainActivity main;
	/**
	 * Shadow of the activity's SensorManager. It is used both to add the accelerometer and to
	 * deliver events to the listeners the page registered.
	 */
	ShadowSensorManager sensors;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
		sensors = shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE));
		// Added before the page is opened, so an accelerometer is already there when the page
		// looks for one.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		main.findViewById(R.id.my_games_tab).performClick();
		PhoneLauncher.idle(500);
		main.findViewById(R.id.mid_btn).performClick();
		PhoneLauncher.idle(700);
		// 全部, the four categories, then 摇一摇
		AppRun.tapItem((GridView) main.findViewById(R.id.grade_grid_view), 5);
		// The longer idle lets the fragment transaction finish before the tag lookup.
		PhoneLauncher.idle(1500);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("RandomSelectGameFragment"));
	}

	void shake() throws Exception {
		Sensor accelerometer = ((SensorManager) main.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two readings on the x axis, 0 and then 40, give a jump of 40 between consecutive events.
		// The 80 ms sleeps put real time between them, and the final idle lets the page show its
		// pick.
		for (float x : new float[] { 0, 40 }) {
			SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0, 0 }).build();
			sensors.sendSensorEventToListeners(event);
			Thread.sleep(80);
		}
		PhoneLauncher.idle(300);
	}

	String name() {
		return ((TextView) main.findViewById(R.id.random_game_name)).getText().toString();
	}

	@Test
	public void shakeStopsOnAGameThatRightDownloadsAndLeftSpinsAgain() throws Exception {
		View right = main.findViewById(R.id.random_right_btn);
		// Before any shake the right button is gone. After one shake it is visible and labelled
		// 下载.
		assertEquals(View.GONE, right.getVisibility());
		shake();
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("下载", ((TextView) right).getText().toString());
		String picked = name();
		// After the right button is pressed it hides again, and the picked name must match the
		// name of some app in my games.
		right.performClick();
		PhoneLauncher.idle(500);
		assertEquals(View.GONE, right.getVisibility());
		boolean added = false;
		for (App app : AppManager.getInstance().getMyAppList()) {
			added |= app.getName().equals(picked);
		}
		assertTrue(picked + " added to my games", added);

		// A second shake followed by the left button hides the right button and shows the tip
		// again, as before any pick.
		shake();
		main.findViewById(R.id.random_left_btn).performClick();
		PhoneLauncher.idle(300);
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.random_tip).getVisibility());
	}

	@Test
	public void midButtonShowsThePickedGamesCard() throws Exception {
		shake();
		String picked = name();
		// The card at index 0 of the main view must carry the picked name.
		main.findViewById(R.id.random_mid_btn).performClick();
		PhoneLauncher.idle(1500);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
		View card = AppRun.card(main.findViewById(R.id.main_view), 0);
		assertEquals(picked, ((TextView) card.findViewById(R.id.game_card_name)).getText().toString());
	}
}
