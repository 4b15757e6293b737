/*
 * Plays the phone's part: starts the app under Robolectric the way a launcher tap does, on a
 * phone with its card mounted and the backend stand-in up. Run alone (mvn test -Dtest=PhoneLauncher)
 * it follows EntryActivity on to MainActivity and saves a picture of the screen in
 * target/screen.png. It only calls the app's own classes.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.Activity.MainActivity;
import com.pelneren.GameElf.Manager.ClientManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
	/** The backend this run started; null when one was already serving. */
	public static Backend backend;
	private static boolean backendUp;

	@Test
	public void launch() throws IOException {
		MainActivity main = launchApp();
		waitFor("recommended games", 15000,
				() -> com.pelneren.GameElf.Manager.AppManager.getInstance().getRecommendApp().size() > 0);
		idle(3000);
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is in " + file.getAbsolutePath());
	}

	/** Starts the backend once per run, mounts the card and joins Wi-Fi. */
	public static void powerOn() throws IOException {
		if (!backendUp) {
			backend = Backend.startForApp(new File("."));
			backendUp = true;
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Puts the phone on Wi-Fi or the mobile network (ConnectivityManager's types), or off both (-1). */
	public static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = new NetworkInfo[2];
		NetworkInfo active = null;
		for (int t : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean on = t == type;
			// TYPE_MOBILE is 0 and TYPE_WIFI is 1, so the two-slot array is indexed by type. With
			// -1 neither slot matches, both networks are marked disconnected and the active
			// network stays null.
			infos[t] = ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, t, 0,
					on, on ? State.CONNECTED : State.DISCONNECTED);
			active = on ? infos[t] : active;
		}
		shadowOf(cm).setActiveNetworkInfo(active);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, infos[ConnectivityManager.TYPE_MOBILE]);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, infos[ConnectivityManager.TYPE_WIFI]);
	}

	/** Lets ms pass, running what falls due on the main looper meanwhile. */
	public static void idle(long ms) {
		// Robolectric's paused main looper only runs posted work when it is idled. Each step
		// sleeps for real, so other threads such as backend calls move on, and then it advances
		// the looper by the same 20 ms.
		for (long t = 0; t < ms; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Waits up to ms for the condition, failing if it never holds. */
	public static void waitFor(String what, long ms, BooleanSupplier condition) {
		for (long t = 0; t < ms && !condition.getAsBoolean(); t += 100) {
			idle(100);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Taps the launcher icon: EntryActivity, then MainActivity after the splash, until its init is done. */
	public static MainActivity launchApp() throws IOException {
		powerOn();
		ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class).setup();
		idle(1600);
		// Unlike a phone, Robolectric records EntryActivity's start request instead of opening the
		// next screen, so MainActivity is built below from the recorded intent.
		Intent next = shadowOf(entry.get()).getNextStartedActivity();
		assertTrue("EntryActivity opened " + next,
				next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor("init", 10000, () -> ClientManager.getInstance().getInitState() == 2);
		idle(500);
		return main;
	}
}
