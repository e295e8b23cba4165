/*
 * Drives DemoActivity's account-request form against the HTTPS portal that
 * AccountsServer.startHttps opens on port 443. The portal's registration handler answers status 0
 * when name and email are both filled, and 8 or 9 for the empty one. openForm starts the portal
 * and fills the primary field before each test, and closePortal stops the server afterwards so
 * port 443 can be bound again.
 */
package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import accounts.AccountsServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DemoTest extends AppHarness {
	private HttpServer portal;
	private DemoActivity demo;

	@Before
	public void openForm() throws Exception {
		portal = AccountsServer.startHttps(443, Paths.get("stubs/server/versions.txt"));
		demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		demo.countrySpinner.setSelection(2);
		idle(100);
		demo.primaryField.setText("Ann");
	}

	@After
	public void closePortal() {
		portal.stop(0);
	}

	/**
	 * Clicks the form's positive button, then blocks until progressDialog is null, so the checks
	 * that follow see the portal's answer.
	 */
	private void submit() throws InterruptedException {
		demo.formDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> demo.progressDialog == null);
	}

	@Test
	public void filledFormGetsTheResultDialogAndSuccessCloses() throws Exception {
		assertEquals("+91", demo.countryCodeText.getText().toString());
		demo.secondaryField.setText("ann@example.org");
		submit();

		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Success", shadowOf(result).getTitle());
		assertEquals("Your demo account request was received", shadowOf(result).getMessage());
		result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(demo.isFinishing());
	}

	@Test
	public void emptyFieldGetsItsErrorOnTheFormShownAgain() throws Exception {
		submit();

		assertEquals("Please enter your email", demo.secondaryField.getError().toString());
		assertTrue(demo.formDialog.isShowing());
		// 9 is the status the portal sends when the email field of the posted JSON is empty.
		assertEquals(9, demo.statusCode);
	}
}
