package com.talrovik.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.talrovik.model.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import hk.zalvotia.framework.net.WebClient;
import hk.zalvotia.framework.updater.FrameworkUpdater;

import server.StoreServer;

/**
 * Robolectric as the app's host: the device online, the stand-in server on a free port, and an
 * activity stack that opens what the app starts, closes what it finishes and hands each result back.
 */
final class Host extends ExternalResource {
	StoreServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requests = new ArrayList<Integer>();
	private final List<Activity> parents = new ArrayList<Activity>();

	@Override
	protected void before() throws Exception {
		UserData.is_login = false;
		UserData.user_name = UserData.user_company = null;
		UserData.contact = null;
		ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		server = new StoreServer(0, new File("stubs/server"));
		server.useAsProxy();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the app and waits out the splash: gives the first screen after it. */
	Activity startApp() {
		launch();
		return after(1500);
	}

	/** Starts the app from the manifest's launcher intent and lets it run. */
	Activity launch() {
		open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()), 0, null);
		return settle();
	}

	Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the app until nothing is left to do, no request under way, and gives the screen on top. */
	Activity settle() {
		return until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	/** Lets time pass on the main thread's clock, then runs the app. */
	Activity after(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		return settle();
	}

	void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
	}

	Activity click(int id) {
		top().findViewById(id).performClick();
		return settle();
	}

	Activity clickDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		return settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return context().getString(id);
	}

	/** Registers an account on the server and logs in through the login screen: gives MainActivity. */
	Activity loggedIn(String email) {
		register(email);
		startApp();
		type(R.id.txt_username, email);
		type(R.id.txt_password, "secret1");
		return click(R.id.btn_login);
	}

	void register(String email) {
		new WebClient().doGet("http://www.app-portal.example/api/app/register?email={0}&userpassword=secret1&firstname=Li&phone=123&company=Acme&lastname=Jilin", email);
	}

	/** Runs the app until the update check that the start began is over. */
	Activity updated() {
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(FrameworkUpdater.class.getName())));
		return settle();
	}

	/** Runs the app, background work included, until done holds and nothing is left to do. */
	Activity until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step()) {
				continue;
			}
			if (done.getAsBoolean()) {
				return stack.isEmpty() ? null : top();
			}
			if (System.currentTimeMillis() > end) {
				fail("the app did not get there in time");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private boolean step() {
		// the screen on top is the one that starts another
		ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
		if (next != null) {
			open(next.intent, next.requestCode, top());
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				stack.remove(i).pause().stop().destroy();
				int request = requests.remove(i);
				Activity parent = parents.remove(i);
				if (parent != null && !parent.isFinishing()) {
					shadowOf(parent).callOnActivityResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int request, Activity parent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			requests.add(request);
			parents.add(parent);
			stack.add(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Closes every screen still open and stops the server. */
	@Override
	protected void after() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).get().finish();
		}
		settle();
		server.stop();
	}
}
