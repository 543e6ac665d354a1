/*
 * Checks where the app lands after the splash: LoginActivity without a saved login, MainActivity
 * with one. It also checks that the update check at start raises no dialog when the server's
 * version is the app's own or is absent.
 */
package com.talrovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrovik.model.UserData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: the app launched from the launcher intent, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final Host host = new Host();

	@Test
	public void startWithoutSavedLoginOpensLogin() {
		assertTrue(host.launch() instanceof WelcomeActivity);
		// 1500 ms on the main looper's clock carries the app past the splash.
		assertTrue(host.after(1500) instanceof LoginActivity);
		host.updated();
		assertNull("the server's version is the app's own", ShadowDialog.getLatestDialog());
	}

	@Test
	public void startGoesOnWhenTheVendorGivesNoVersion() {
		host.server.version = null;
		assertTrue(host.startApp() instanceof LoginActivity);
		host.updated();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void startWithSavedLoginOpensMain() {
		// Writes a saved login in the form the app reads; contact is a JSON array held as a
		// string.
		Host.context().getSharedPreferences("framework", 0).edit().putBoolean("is_login", true).putString("name", "li@example.com")
				.putString("company", "Acme").putString("contact", "[{\"AddressNumber\":\"7\"}]").commit();
		assertTrue(host.startApp() instanceof MainActivity);
		assertEquals("li@example.com", UserData.user_name);
		// The saved contact string is parsed back into a one-entry array.
		assertEquals(1, UserData.contact.length());
	}
}
