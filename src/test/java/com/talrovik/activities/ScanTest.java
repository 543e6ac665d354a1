/*
 * Exercises scanning under Robolectric. A code typed into the capture screen, then a tap on a
 * colour row, adds a Product keyed code-colour to MainActivity's grid. The dialog after each scan
 * either scans again (positive) or returns to the grid (negative). Other tests cover repeated and
 * unrecognised codes, deleting a row, loading pictures and submitting the grid for a contact
 * picked from the user's list.
 */
package com.talrovik.activities;

import static com.talrovik.activities.Host.text;
import static com.talrovik.activities.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.hugo.android.scanner.CaptureActivity;

import com.talrovik.model.Product;

/** Scanning, the scanned list, pictures and submitting for a contact. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Two 13-digit codes that the tests expect to scan successfully, as two different items.
	 */
	private static final String RED = "6901234567890", WHITE = "6901234567891";
	@Rule
	public final Host host = new Host();

	/**
	 * Skips login, so main() gives a MainActivity with no signed-in user.
	 */
	private Activity main() {
		host.startApp();
		return host.click(R.id.btn_skip);
	}

	/** Types code into the scanner and taps the colour at position: gives the screen on top. */
	private Activity scan(String code, int position) {
		// Enters the code by typing instead of using the camera; OK then looks it up.
		host.type(R.id.txt_code, code);
		host.click(R.id.btn_ok);
		return tap(R.id.listview, position);
	}

	private Activity tap(int list, int position) {
		AdapterView<?> view = host.top().findViewById(list);
		// performItemClick needs a row view, so one is built from the adapter for that position.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		return host.settle();
	}

	private AdapterView<?> grid() {
		return host.top().findViewById(R.id.gridView);
	}

	@Test
	public void scanTwoCodesFillsTheGrid() {
		main();
		assertTrue(host.click(R.id.btn_scann) instanceof CaptureActivity);
		scan(RED, 1);
		assertTrue(host.clickDialog(DialogInterface.BUTTON_POSITIVE) instanceof CaptureActivity);
		scan(WHITE, 0);
		assertTrue(host.clickDialog(DialogInterface.BUTTON_NEGATIVE) instanceof MainActivity);
		assertEquals(2, grid().getAdapter().getCount());
		// Colour row 1 for RED is Blue, and the first item scanned is at grid position 0.
		assertEquals(RED + "-Blue", ((Product) grid().getAdapter().getItem(0)).getKey());
		// The submit button shows once the grid has items.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void scanErrors() {
		main();
		host.click(R.id.btn_scann);
		scan(RED, 0);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		scan(RED, 0);
		// Scanning the same code and colour again is refused with exist_item.
		assertEquals(text(R.string.exist_item), toast());
		host.click(R.id.btn_back);
		// A three-digit code gives color_error1; an unrecognised thirteen-digit one gives
		// color_error2.
		host.type(R.id.txt_code, "123");
		host.click(R.id.btn_ok);
		assertEquals(text(R.string.color_error1), toast());
		host.click(R.id.btn_back);
		host.type(R.id.txt_code, "6900000000000");
		host.click(R.id.btn_ok);
		assertEquals(text(R.string.color_error2), toast());
	}

	@Test
	public void deleteRemovesTheRow() {
		main();
		host.click(R.id.btn_scann);
		scan(RED, 0);
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Deleting the only item empties the grid and hides submit with GONE, not INVISIBLE.
		grid().getChildAt(0).findViewById(R.id.btn_delete).performClick();
		assertEquals(0, grid().getAdapter().getCount());
		assertEquals(View.GONE, host.top().findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void tappingAPictureOpensItFullSize() {
		main();
		host.click(R.id.btn_scann);
		scan(WHITE, 0);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		scan(RED, 0);
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		ImageView white = grid().getChildAt(0).findViewById(R.id.img_product);
		// WHITE's cell is expected to show the logo resource, not a downloaded picture; the wait
		// lets the load finish first.
		host.until(() -> white.getDrawable() != null);
		assertEquals(R.drawable.logo, shadowOf(white.getDrawable()).getCreatedFromResId());
		grid().getChildAt(1).findViewById(R.id.img_product).performClick();
		Activity picture = host.settle();
		// The picture screen receives the image URL, built from the code, as extra "data-0", the
		// key FrameworkActivity.startActivity uses for its first data value.
		assertEquals("http://www.store.example/Pic/dtp/" + RED + ".jpg", picture.getIntent().getStringExtra("data-0"));
		ImageView image = picture.findViewById(R.id.pic_image);
		host.until(() -> image.getDrawable() instanceof BitmapDrawable);
		// 64 is the width of the image the server returns for RED.
		assertEquals(64, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void submitForAPickedContact() throws Exception {
		Activity main = host.loggedIn("li@example.com");
		host.click(R.id.btn_scann);
		scan(RED, 0);
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.click(R.id.btn_submit) instanceof SelectContactActivity);
		// Picking the first contact closes the picker and returns to the same MainActivity.
		assertTrue(tap(R.id.listview, 0) == main);
		assertEquals(text(R.string.submit_success), toast());
		assertEquals(0, grid().getAdapter().getCount());
		assertEquals(1, host.server.orders.size());
		// The order carries the picked contact's address number.
		assertEquals("1001", host.server.orders.get(0).getString("addressNumber"));
		assertTrue(host.clickDialog(DialogInterface.BUTTON_POSITIVE) instanceof WebActivity);
		assertTrue(host.click(R.id.btn_close) == main);
		// Opening and closing the portal does not send the order again.
		assertEquals(1, host.server.orders.size());
	}

	@Test
	public void submitErrors() {
		MainActivity main = (MainActivity) host.loggedIn("li@example.com");
		host.click(R.id.btn_submit);
		// Submitting an empty grid is refused before any contact picker opens.
		assertEquals(text(R.string.error_items_empty), toast());
		// Calls submitItems directly with address number 999, which the test expects to fail.
		main.submitItems("999");
		host.settle();
		assertEquals(text(R.string.submit_fail), toast());
		host.click(R.id.btn_user);
		host.click(R.id.btn_logout);
		host.click(R.id.btn_skip);
		host.click(R.id.btn_scann);
		scan(RED, 0);
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// Without a login, submitting leads to LoginActivity instead of the contact picker.
		assertTrue(host.click(R.id.btn_submit) instanceof LoginActivity);
	}
}
