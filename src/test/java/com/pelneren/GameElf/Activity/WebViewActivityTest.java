/*
 * Opens WebViewActivity on a guide page and checks that the web view loads exactly that URL and
 * that both the close button and the back key finish the activity. open passes the URL under the
 * "url" extra and returns the controller rather than the activity, so a test can drive the later
 * lifecycle steps itself.
 */
package com.pelneren.GameElf.Activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelneren.GameElf.AppRun;
import com.pelneren.GameElf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	static final String URL = "http://127.0.0.1:18080/files/guide/chess.html";

	ActivityController<WebViewActivity> open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", URL);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	@Test
	public void showsItsUrlClosesWithItsButtonAndEndsItsProcess() {
		ActivityController<WebViewActivity> web = open();
		assertEquals(URL, shadowOf((WebView) web.get().findViewById(R.id.web_view)).getLastLoadedUrl());
		web.get().findViewById(R.id.close_btn).performClick();
		assertTrue(web.get().isFinishing());
		// Taking the finished activity through pause, stop and destroy ends the process with
		// status 0; exitStatusOf catches that System.exit so the test JVM keeps running.
		assertEquals(0, AppRun.exitStatusOf(() -> web.pause().stop().destroy()));
	}

	@Test
	public void backClosesIt() {
		ActivityController<WebViewActivity> web = open();
		// onKeyDown must return true, so the activity consumes the back key itself rather than
		// passing it on.
		assertTrue(web.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(web.get().isFinishing());
	}
}
