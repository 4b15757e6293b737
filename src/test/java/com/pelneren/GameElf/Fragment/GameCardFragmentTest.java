/*
 * Opens game cards through MainActivity.showGameInfo and checks each card's contents and buttons
 * in several states: a new game, a downloaded or paused game, an installed game, and an installed
 * game that needs an update. open builds the card list, idles 1.5 s so the pager and card content
 * are in place, and returns the card tagged with the requested index. tap refuses a button that is
 * not visible before clicking it, then idles so the card's work has run before the assertions.
 */
package com.pelneren.GameElf.Fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Activity.WebViewActivity;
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
import java.util.ArrayList;

import standin.PhoneLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameCardFragmentTest {
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppRun.prepare();
		main = PhoneLauncher.launchApp();
	}

	/** Opens the cards of these games at index, as a tap in a game list does. */
	View open(int index, boolean single, App... apps) {
		ArrayList<App> list = new ArrayList<>();
		for (App app : apps) {
			list.add(app);
		}
		// With single true, the tests pass exactly one game and read its card at index 0.
		main.showGameInfo(list, index, single, "category", "推荐");
		PhoneLauncher.idle(1500);
		// The card is searched for under main_view, because the card pager is added there.
		return AppRun.card(main.findViewById(R.id.main_view), index);
	}

	App game(String id) {
		return DataManager.getInstance().getAppByIdInServerDb(id);
	}

	static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	void tap(View card, int id) {
		View button = card.findViewById(id);
		// performClick works on hidden views too, so this check limits the test to buttons a user
		// could actually press.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		PhoneLauncher.idle(500);
	}

	@Test
	public void showsDetailsScreenshotsVideoGuideAndTurnsWithTheArrows() {
		// Two cards are opened: racer at index 0 is shown first, and blocks is reached with the
		// right arrow.
		View card = open(0, false, game("com.elfgames.racer"), game("com.elfgames.blocks"));
		assertEquals("极速赛车", text(card, R.id.game_card_name));
		assertTrue(text(card, R.id.game_card_ver_size).startsWith("版本：2.0.1"));
		assertEquals("5万次下载", text(card, R.id.game_card_dtimes));
		// racer's screenshot pager has a single page.
		assertEquals(1, ((ViewPager) card.findViewById(R.id.game_card_images_pager)).getAdapter().getCount());
		tap(card, R.id.game_card_play_btn);
		Intent video = shadowOf(main).getNextStartedActivity();
		// The play button starts a video activity whose data is racer's video URL on the backend.
		assertEquals("http://127.0.0.1:18080/files/video/racer.mp4", video.getDataString());
		assertEquals(View.GONE, card.findViewById(R.id.game_card_guide_btn).getVisibility());

		// The right arrow moves the pager to page 1, which holds blocks' card.
		main.findViewById(R.id.game_info_right_btn).performClick();
		PhoneLauncher.idle(1000);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.game_info_pager)).getCurrentItem());
		View blocks = AppRun.card(main.findViewById(R.id.main_view), 1);
		// blocks' page-dot row holds two dots.
		assertEquals(2, ((ViewGroup) blocks.findViewById(R.id.game_card_pages_pot)).getChildCount());
		assertEquals(View.GONE, blocks.findViewById(R.id.game_card_play_btn).getVisibility());
		tap(blocks, R.id.game_card_guide_btn);
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/files/guide/blocks.html", guide.getStringExtra("url"));
		// On the last card the right arrow is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.game_info_right_btn).getVisibility());
	}

	@Test
	public void gradesAreSentAndCounted() {
		View card = open(0, false, game("com.elfgames.fishing"));
		// The extra idle lets the grade counts load before they are read.
		PhoneLauncher.idle(1500);
		int good = Integer.parseInt(text(card, R.id.game_card_good_grade_text));
		int bad = Integer.parseInt(text(card, R.id.game_card_bad_grade_text));
		tap(card, R.id.game_card_good_grad_btn);
		// The count shown must rise by exactly one: a good count of 12 must later read "13".
		PhoneLauncher.waitFor("good", 10000, () -> text(card, R.id.game_card_good_grade_text).equals("" + (good + 1)));
		tap(card, R.id.game_card_bad_grad_btn);
		PhoneLauncher.waitFor("bad", 10000, () -> text(card, R.id.game_card_bad_grade_text).equals("" + (bad + 1)));
	}

	@Test
	public void newGameOffersZeroTrafficOnWifiAndDirectDownloadOnMobile() {
		View card = open(0, false, game("com.elfgames.puzzle"));
		assertEquals(View.GONE, card.findViewById(R.id.game_card_left_btn).getVisibility());
		// On Wi-Fi a new game offers only the right button, for a zero-traffic download.
		assertEquals("零流量下载", text(card, R.id.game_card_right_btn));
		tap(card, R.id.game_card_right_btn);
		App puzzle = AppManager.getInstance().getAppById("com.elfgames.puzzle");
		// Tapping that button adds the game with download type 1.
		assertEquals(1, puzzle.getDownloadType());
		PhoneLauncher.waitFor("download", 10000, () -> new File(ClientManager.getInstance().getDownloadAkpPath(puzzle)).exists());
		tap(card, R.id.game_card_close);

		// On mobile a new game's left button reads as a download, and tapping it adds the game
		// with download type 0.
		PhoneLauncher.setNetwork(ConnectivityManager.TYPE_MOBILE);
		View tower = open(0, false, game("com.elfgames.tower"));
		assertEquals("下载", text(tower, R.id.game_card_left_btn));
		tap(tower, R.id.game_card_left_btn);
		App added = AppManager.getInstance().getAppById("com.elfgames.tower");
		assertEquals(0, added.getDownloadType());
		PhoneLauncher.waitFor("download on mobile", 10000,
				() -> new File(ClientManager.getInstance().getDownloadAkpPath(added)).exists());
	}

	@Test
	public void installedGameRunsUpdatesOrUninstalls() throws Exception {
		// The package is installed at version 3.1, the same as the local version set below, so the
		// card offers open and uninstall.
		AppRun.install("com.elfgames.chess", "3.1", "中国象棋");
		App chess = game("com.elfgames.chess");
		chess.setStatus(AppStatus.STATUS_INSTALLED);
		chess.setLocalVersion("3.1");
		View card = open(0, true, chess);
		assertEquals("打开", text(card, R.id.game_card_left_btn));
		assertEquals("卸载", text(card, R.id.game_card_right_btn));
		tap(card, R.id.game_card_right_btn);
		// Uninstall starts an ACTION_DELETE activity and closes the card fragment.
		assertEquals(Intent.ACTION_DELETE, shadowOf(main).getNextStartedActivity().getAction());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));

		card = open(0, true, chess);
		tap(card, R.id.game_card_left_btn);
		// Open starts an activity in the game's own package.
		assertEquals("com.elfgames.chess", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		// With needUpdate set, the left button becomes update; tapping it queues the download
		// (DOWNLOAD_WAITING) and closes the cards.
		chess.setNeedUpdate(true);
		card = open(0, true, chess);
		assertEquals("更新", text(card, R.id.game_card_left_btn));
		tap(card, R.id.game_card_left_btn);
		assertEquals(AppStatus.STATUS_DOWNLOAD_WAITING, chess.getStatus());
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
	}

	@Test
	public void downloadedGameInstallsAddedGameGoesToDownloadsOrIsDeleted() throws Exception {
		// an update: the phone has an older version, and adding the game set its local version to
		// the server's
		AppRun.install("com.elfgames.tower", "0.9", "塔防守卫");
		App tower = game("com.elfgames.tower");
		tower.setLocalVersion(tower.getServerVersion());
		tower.setStatus(AppStatus.STATUS_DOWNLOADED);
		AppManager.getInstance().insertApp(tower);
		// An empty file at the download path lets the card treat tower as downloaded, so its left
		// button installs.
		assertTrue(new File(ClientManager.getInstance().getDownloadAkpPath(tower)).createNewFile());
		View card = open(0, true, tower);
		assertEquals("安装", text(card, R.id.game_card_left_btn));
		tap(card, R.id.game_card_left_btn);
		assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());

		App racer = game("com.elfgames.racer");
		racer.setStatus(AppStatus.STATUS_DOWNLOAD_PAUSED);
		AppManager.getInstance().insertApp(racer);
		card = open(0, true, racer);
		// A paused game shows its progress bar and the paused status text.
		assertEquals(View.VISIBLE, card.findViewById(R.id.game_card_progress).getVisibility());
		assertEquals("已暂停", text(card, R.id.game_card_download_status));
		tap(card, R.id.game_card_del_button);
		// The delete button removes racer from the local games and closes the cards.
		assertNull(DataManager.getInstance().getAppByIdInLocalServer("com.elfgames.racer"));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));

		// The close button on a plain catalogue card removes the card fragment.
		card = open(0, false, game("com.elfgames.blocks"));
		tap(card, R.id.game_card_close);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("GameInfoFragment"));
	}
}
