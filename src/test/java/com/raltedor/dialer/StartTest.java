/*
 * Checks how Main starts and stops. Without a saved profile it opens Settings and blocks tab
 * touches; with one it opens the Dialer. The test also covers the app check refusing the icon
 * hash, Back and the exit dialog, the clear-data keypad code, and the update dialog fed by
 * AccountsServer's store page.
 */
package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.raltedor.dialer.d.AppVerifier;
import com.raltedor.dialer.fragment.DialerFragment;
import com.raltedor.dialer.fragment.SettingsFragment;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Paths;

import accounts.AccountsServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppHarness {

	@Test
	public void withoutProfileSettingsOpensAndOtherTabsAreBlocked() {
		startService();
		Main main = launchMain();

		assertEquals("Settings", main.tabHost.getCurrentTabTag());
		assertTrue(main.getFragmentManager().findFragmentByTag("Settings") instanceof SettingsFragment);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		// An ACTION_UP touch is consumed while there is no profile, and let through once
		// saveAccount has stored one.
		assertTrue(new TabTouchBlocker(main).onTouch(null, up));

		saveAccount();
		assertFalse(new TabTouchBlocker(main).onTouch(null, up));
		main.onBackPressed();
		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
	}

	@Test
	public void withProfileTheDialerOpens() {
		saveAccount();
		Main main = launchMain();

		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
		assertTrue(main.getFragmentManager().findFragmentByTag("Dialer") instanceof DialerFragment);
	}

	@Test
	public void appCheckRefusesThePlaceholderIcon() {
		String hash = AppVerifier.computeIconHash(RuntimeEnvironment.getApplication());
		// The hash is lowercase hex of 1 to 32 digits. verify refuses it for this name, version
		// and code, and launching then shows Internal Error! and starts no service.
		assertTrue(hash, hash.matches("[0-9a-f]{1,32}"));
		assertFalse(AppVerifier.verify(RuntimeEnvironment.getApplication(), "ExampleDialer", hash, "5.6.0", 9));

		launchMain();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internal Error!", shadowOf(alert).getTitle());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void backGoesToTheDialerThereAsksToExitAndYesStopsTheService() {
		Main main = signedIn();
		main.tabHost.setCurrentTab(4);
		main.onBackPressed();
		// Back from the More tab only returns to Dialer; a second Back on Dialer is what asks to
		// exit.
		assertEquals("Dialer", main.tabHost.getCurrentTabTag());

		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to exit?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);

		assertEquals(CksTabService.class.getName(),
				shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertNull(CallSession.state);
		assertTrue(engineCalls().contains("onExit"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void clearDataCodeAsksThenClearsTheDataAndOpensSettings() {
		Main main = signedIn();
		View keypad = main.findViewById(R.id.dialerFragmentKeypad);
		// The keys *#0101# followed by Call form the clear-data code. It asks first; after Yes,
		// the username key is gone and no CallToNumber reaches the engine.
		for (String key : new String[] { "*", "#", "0", "1", "0", "1", "#", "Call" })
			press(keypad, key);

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Want to clear data?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);

		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains(DialerPrefs.usernameKey));
		assertEquals("Settings", main.tabHost.getCurrentTabTag());
		assertFalse(engineCalls().toString().contains("CallToNumber"));
	}

	@Test
	public void newerStoreVersionBringsTheUpdateDialogAndCancelSkipsThatVersion() throws Exception {
		Main main = launchMain();
		main.appAllowed = true; // begins behind the app check, as if it had allowed the app

		HttpsServer store = AccountsServer.startHttps(443, Paths.get("stubs/server/versions.txt"));
		try {
			// Fetches the store page over HTTPS on port 443, whose versions file must give 5.7 for
			// the dialog message to end as checked.
			new VersionCheckTask(main).execute();
			waitFor(() -> "New Update Available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		} finally {
			store.stop(0);
		}
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New Update Available", shadowOf(update).getTitle());
		assertTrue(shadowOf(update).getMessage().toString().endsWith("Version Code 5.7"));
		// A second result while the dialog is up must not replace it, as assertSame checks. The
		// positive button then opens the market page for the package.
		new VersionCheckTask(main).onPostExecute("5.6.1");
		idle(3000);
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("market://details?id=com.raltedor.dialer", shadowOf(main).getNextStartedActivity().getDataString());

		// Cancel on the 5.7 dialog stores 5.7 as lastdialerversionupdate. The next 5.7 result is
		// then checked only for the New Version Available! toast.
		new VersionCheckTask(main).onPostExecute("5.7");
		idle(3000);
		update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertEquals("5.7", PreferenceManager.getDefaultSharedPreferences(main).getString("lastdialerversionupdate", ""));

		new VersionCheckTask(main).onPostExecute("5.7");
		idle(3000);
		assertEquals("New Version Available!", ShadowToast.getTextOfLatestToast());
	}
}
