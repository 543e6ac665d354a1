/*
 * Covers the update check at start against a server offering a newer version, login with no
 * network, and leaving the app by pressing back twice. The update test holds the server's lock to
 * keep it busy while the app launches. It then follows the prompt, the download notification and
 * what becomes of the downloaded file.
 */
package com.talrovik.activities;

import static com.talrovik.activities.Host.text;
import static com.talrovik.activities.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The update check at start, the no-network path and exit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void newVersionIsPromptedDownloadedAndRefusedWithoutMatchingSigners() throws Exception {
		host.server.version = "2.0";
		// A 20000-byte file of zeros is served as the new archive.
		host.server.archive = File.createTempFile("app", ".apk");
		Files.write(host.server.archive.toPath(), new byte[20000]);
		// the vendor server is busy while the app starts
		AtomicBoolean busy = new AtomicBoolean(true);
		// taken shows that the helper thread holds the lock before launch; release lets that
		// thread go.
		CountDownLatch taken = new CountDownLatch(1), release = new CountDownLatch(1);
		new Thread(() -> {
			// Synchronizes on the server object, so any server code that locks it waits until
			// release.
			synchronized (host.server) {
				taken.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				busy.set(false);
			}
		}).start();
		taken.await();
		assertTrue(host.launch() instanceof WelcomeActivity);
		// launch returned while the lock was still held.
		assertTrue("the start waited for the vendor server", busy.get());
		release.countDown();
		host.until(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A non-null token shows that the dialog is attached to an activity's window.
		assertNotNull("the prompt has the screen's window", ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
		File apk = new File(Environment.getExternalStorageDirectory(), "talrovik.apk");
		// Waits until the download notification is up and the downloaded file is gone again.
		host.until(() -> !shadowOf(manager).getAllNotifications().isEmpty() && !apk.exists());
		assertEquals(text(R.string.downloading), shadowOf(manager).getAllNotifications().get(0).tickerText.toString());
		// The completion toast never shows for this archive.
		assertFalse(ShadowToast.showedToast(text(R.string.download_complete)));
	}

	@Test
	public void withoutNetworkTheTaskGetsNull() {
		host.startApp();
		ConnectivityManager manager = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are marked disconnected only after the start, so it is the login
		// request that finds no network.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		host.type(R.id.txt_username, "li@example.com");
		host.type(R.id.txt_password, "secret1");
		// The login screen stays on top and the check_internet toast is shown.
		assertTrue(host.click(R.id.btn_login) instanceof LoginActivity);
		assertTrue(ShadowToast.showedToast(text(R.string.check_internet)));
	}

	@Test
	public void backTwiceClosesEveryScreen() throws Exception {
		Activity login = host.startApp();
		Activity main = host.click(R.id.btn_skip);
		// Real time passes before the first back; this sleep is wall-clock time, not the looper's
		// clock.
		Thread.sleep(1600);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(text(R.string.exit_message), toast());
		// The first back only shows the exit message and leaves the screen open.
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The second back finishes every screen, so settle finds an empty stack and gives null;
		// the login screen under main is finishing too.
		assertNull(host.settle());
		assertTrue(login.isFinishing());
	}
}
