/*
 * Drives the app's account screens end to end under Robolectric through the Host rule. Host starts
 * the app, types into fields, clicks, and runs the app until it settles, with a local server
 * answering the app's requests. After each step the tests check the screen on top, the latest
 * toast, the shared preferences file, and the static UserData fields the app fills after a login
 * or registration.
 */
package com.talrovik.activities;

import static com.talrovik.activities.Host.text;
import static com.talrovik.activities.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.task.JsonTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, registration, the web portal, the user page and contacts, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * A new Host for each test resets UserData, marks the device online and starts a fresh server
	 * before the test, then finishes every open screen afterwards.
	 */
	@Rule
	public final Host host = new Host();

	/**
	 * Same file name and private mode as FrameworkActivity.getSharedPreference, so the test reads
	 * exactly what the app saved.
	 */
	private SharedPreferences preferences() {
		return Host.context().getSharedPreferences("framework", 0);
	}

	@Test
	public void logInSavesTheLoginAndOpensMain() throws Exception {
		// loggedIn registers the account first, so the login succeeds and lands on MainActivity.
		assertTrue(host.loggedIn("li@example.com") instanceof MainActivity);
		assertTrue(preferences().getBoolean("is_login", false));
		assertEquals("Acme", preferences().getString("company", null));
		assertEquals("Li", UserData.contact.getJSONObject(0).getString("FirstName"));
	}

	@Test
	public void logInRefusesEmptyFieldsAndWrongPasswords() {
		host.startApp();
		host.type(R.id.txt_username, "li@example.com");
		// No password is typed: the app shows error_username_password and clears the username
		// field.
		host.click(R.id.btn_login);
		assertEquals(text(R.string.error_username_password), toast());
		assertEquals("", host.top().<TextView>findViewById(R.id.txt_username).getText().toString());

		// Sets a saved login flag first, to check that a failed login removes it rather than
		// leaving it.
		preferences().edit().putBoolean("is_login", true).commit();
		host.type(R.id.txt_username, "nobody@example.com");
		host.type(R.id.txt_password, "wrong");
		assertTrue(host.click(R.id.btn_login) instanceof LoginActivity);
		assertEquals(text(R.string.error_login), toast());
		// The test uses contains rather than getBoolean, so a flag written back as false would
		// also fail.
		assertFalse(preferences().contains("is_login"));
	}

	@Test
	public void aCancelledLoginTakesItsProgressDialogAway() {
		host.startApp();
		JsonTask task = new JsonTask();
		task.execute("http://www.store.example/api/app/login?userName={0}&userpassword={1}&json=true", "li@example.com", "secret1");
		// Cancelling at once must dismiss the progress dialog. settle returns only once no
		// progress dialog shows, so a dialog left up would make the test time out.
		task.cancel();
		assertTrue(host.settle() instanceof LoginActivity);
	}

	/**
	 * The confirm password is a separate argument, so a test can make it differ.
	 */
	private void fillRegister(String email, String password, String confirm) {
		host.type(R.id.txt_email, email);
		host.type(R.id.txt_password, password);
		host.type(R.id.txt_confirm_password, confirm);
		host.type(R.id.txt_name, "Li Wei");
		host.type(R.id.txt_phone, "555 0101");
		host.type(R.id.txt_company, "Acme & Co");
	}

	@Test
	public void registerLogsTheNewUserIn() throws Exception {
		host.startApp();
		assertTrue(host.click(R.id.btn_register) instanceof RegisterActivity);
		fillRegister("wei@example.com", "secret1", "secret1");
		assertTrue(host.click(R.id.btn_ok) instanceof MainActivity);
		// Registration also logs the user in: UserData is filled without any login step.
		assertTrue(UserData.is_login);
		assertEquals("wei@example.com", UserData.user_name);
		assertEquals("Acme & Co", UserData.user_company);
		assertEquals("Li Wei", UserData.contact.getJSONObject(0).getString("FirstName"));
		assertEquals("Shanghai 上海", UserData.contact.getJSONObject(0).getString("LastName"));
	}

	@Test
	public void registerShowsEachError() {
		host.register("li@example.com");
		host.startApp();
		host.click(R.id.btn_register);
		// The email is already registered and the confirm differs; the checks below run in order,
		// fixing each problem in turn to reach the next one.
		fillRegister("li@example.com", "secret1", "secret2");
		host.click(R.id.btn_ok);
		assertEquals(text(R.string.error_password_confirm), toast());
		host.type(R.id.txt_confirm_password, "secret1");
		host.type(R.id.txt_company, "");
		host.click(R.id.btn_ok);
		assertEquals(text(R.string.error_empty), toast());
		host.type(R.id.txt_company, "Acme");
		assertTrue(host.click(R.id.btn_ok) instanceof RegisterActivity);
		// Only the server can reject the taken email, so the app stays on RegisterActivity and
		// shows error_register1.
		assertEquals(text(R.string.error_register1), toast());
	}

	@Test
	public void userPageShowsTheUserAndLogsOut() {
		host.loggedIn("li@example.com");
		Activity user = host.click(R.id.btn_user);
		assertEquals("li@example.com", user.<TextView>findViewById(R.id.txt_name).getText().toString());
		assertEquals("Acme", user.<TextView>findViewById(R.id.txt_company).getText().toString());
		assertTrue(host.click(R.id.btn_logout) instanceof LoginActivity);
		// Logging out clears both the in-memory flag and the saved one.
		assertFalse(UserData.is_login);
		assertFalse(preferences().contains("is_login"));
	}

	@Test
	public void addedContactShowsInTheContactList() {
		host.loggedIn("li@example.com");
		host.click(R.id.btn_user);
		ListView list = host.click(R.id.btn_contact).findViewById(R.id.listview);
		// The logged-in account starts with one contact.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(host.click(R.id.btn_add_contact) instanceof AddContactActivity);
		int[] fields = { R.id.txt_email, R.id.txt_name, R.id.txt_phone };
		int[] errors = { R.string.error_empty_email, R.string.error_empty_name, R.string.error_empty_phone };
		String[] values = { "chen@example.com", "Chen Jing", "555 0102" };
		// Each pass presses OK while the current field is still empty, expects that field's error,
		// then fills it: email first, then name, then phone.
		for (int i = 0; i < fields.length; i++) {
			host.click(R.id.btn_ok);
			assertEquals(text(errors[i]), toast());
			host.type(fields[i], values[i]);
		}
		assertTrue(host.click(R.id.btn_ok) instanceof ContactActivity);
		assertEquals(text(R.string.success_add_contract), toast());
		// The test checks the same ListView it held before the add, so the contact screen must
		// refresh that adapter on return.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Chen Jing", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_name)).getText().toString());
	}

	@Test
	public void webPortalLoadsTheUsersPage() {
		// The email contains a slash, to show how the app encodes it in the portal URL.
		Activity main = host.loggedIn("li/shop@example.com");
		((MainActivity) main).startActivity(WebActivity.class);
		WebView web = host.settle().findViewById(R.id.webview);
		// The slash is percent-encoded as %2F, while the @ is kept as it is.
		assertEquals("http://www.app-portal.example/applogin/YOUR_API_KEY/li%2Fshop@example.com", shadowOf(web).getLastLoadedUrl());
		// Two history entries let back go back one page instead of closing the screen.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://www.app-portal.example/orders");
		host.click(R.id.btn_back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Close returns to the very same MainActivity instance.
		assertTrue(host.click(R.id.btn_close) == main);
	}
}
