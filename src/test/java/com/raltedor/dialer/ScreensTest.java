/*
 * Walks Main's five tabs in signed-in sessions and checks each screen: the fragment each tab
 * shows, Settings validation and storage, the echo option, picking a contact or history entry,
 * keypad calls and the More screen. Contacts and call-log rows come from RowsProvider registered
 * under the matching authority. engineCalls is checked for the engine calls the actions lead to,
 * such as CallToNumber.
 */
package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedor.dialer.fragment.ContactTabFragment;
import com.raltedor.dialer.fragment.DialerFragment;
import com.raltedor.dialer.fragment.HistoryTabFragment;
import com.raltedor.dialer.fragment.MoreFragment;
import com.raltedor.dialer.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppHarness {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns "" when no alert is showing after Save. That is how a save that passed validation
	 * shows up, as with the fourth save in the settings test.
	 */
	private static String alertAfterSave(Main main) {
		main.findViewById(R.id.save).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert.isShowing() ? shadowOf(alert).getMessage().toString() : "";
	}

	@Test
	public void eachTabShowsItsFragment() {
		Main main = signedIn();
		// The order matches tab indexes 0 to 4: History, Settings, Dialer, Contacts, More.
		Class<?>[] fragments = { HistoryTabFragment.class, SettingsFragment.class, DialerFragment.class,
				ContactTabFragment.class, MoreFragment.class };
		for (int tab = 0; tab < 5; tab++) {
			main.tabHost.setCurrentTab(tab);
			Fragment shown = main.getFragmentManager().findFragmentById(android.R.id.tabcontent);
			assertTrue(fragments[tab].isInstance(shown) && shown.isResumed());
			// Exactly one fragment may be left attached, so switching tabs must detach the one
			// shown before.
			assertEquals(1, main.getFragmentManager().getFragments().stream().filter(f -> !f.isDetached()).count());
		}
	}

	@Test
	public void settingsSaveValidatesStoresSignsInAndReturnsToTheDialer() {
		startService();
		Main main = launchMain();

		// Each save reports only the first failing check, so the fields are filled one at a time:
		// username, then password, then phone.
		assertEquals("Please enter Username", alertAfterSave(main));
		type(main, R.id.username, "4711");
		assertEquals("Please enter Password", alertAfterSave(main));
		type(main, R.id.password, "secret");
		type(main, R.id.phone, "12a");
		assertEquals("Phone number must be numeric", alertAfterSave(main));
		// The numeric-phone alert is dismissed so that the next alertAfterSave sees a showing
		// dialog only if a new one appears.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(main, R.id.phone, "");
		// An empty phone passes validation, so no alert shows and the account is saved.
		assertEquals("", alertAfterSave(main));

		assertEquals("Settings Updated", ShadowToast.getTextOfLatestToast());
		assertEquals("4711", PreferenceManager.getDefaultSharedPreferences(main).getString(DialerPrefs.phoneNoKey, ""));
		assertTrue(DialerPrefs.hasProfile(main));
		assertTrue(engineCalls().toString().contains("user=4711"));
		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
		idle(100);
		assertEquals("Registered", text(main, R.id.dialerState));
	}

	@Test
	public void shownOpcodeIsRequiredAndCancelReturns() {
		Main main = signedIn();
		// Tab 1 is Settings; here the opcode row is visible, and an empty opcode blocks the save.
		main.tabHost.setCurrentTab(1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.opcodeLayout).getVisibility());
		assertEquals("Please enter Opcode", alertAfterSave(main));

		main.findViewById(R.id.cancel).performClick();
		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
	}

	@Test
	public void echoCancellationTogglesAndIsStored() {
		Main main = signedIn();
		main.tabHost.setCurrentTab(1);
		CheckedTextView echo = main.findViewById(R.id.echoCancel);

		echo.performClick();
		assertTrue(echo.isChecked());
		// Each click flips the mark and stores it under echoOption2Key. Each read's default is the
		// opposite of the expected value, so a missing key fails the check.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(DialerPrefs.echoOption2Key, false));
		echo.performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(DialerPrefs.echoOption2Key, true));
	}

	@Test
	public void pickedContactFillsTheDialerAndIsDialled() {
		Main main = signedIn();
		Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
		RowsProvider.row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "555-1234");
		RowsProvider.row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Mary-Jane");

		main.tabHost.setCurrentTab(3);
		// Opening tab 3 starts a pick activity for a result. The test answers with a data URI, and
		// RowsProvider answers the query on that URI from row.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		idle(200);

		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
		assertEquals("Mary-Jane", text(main, R.id.dialerContact));
		// The picked "555-1234" is dialled as "5551234", without dashes, while a history entry
		// keeps them ("555-9876" below).
		assertTrue(engineCalls().contains("CallToNumber 5551234"));
	}

	@Test
	public void keypadCallShowsTheContactsName() {
		Main main = signedIn();
		Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
		// Only the PhoneLookup display name is set, so the name shown after dialling 5 comes from
		// a lookup query.
		RowsProvider.row.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Alice");

		press(main.findViewById(R.id.dialerFragmentKeypad), "5");
		press(main.findViewById(R.id.dialerFragmentKeypad), "Call");
		assertEquals("Alice", text(main, R.id.dialerContact));
		assertTrue(engineCalls().contains("CallToNumber 5"));
	}

	@Test
	public void pickedHistoryEntryIsDialled() {
		Main main = signedIn();
		Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
		RowsProvider.row.put(CallLog.Calls.CACHED_NAME, "Bob");
		RowsProvider.row.put(CallLog.Calls.NUMBER, "555-9876");

		main.tabHost.setCurrentTab(0);
		ListView calls = (ListView) main.getFragmentManager().findFragmentByTag("History").getView();
		assertEquals(1, calls.getAdapter().getCount());
		// Position 0 is the provider's single row; the History fragment's view is the ListView
		// itself.
		calls.performItemClick(null, 0, 0);
		idle(200);

		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
		assertTrue(engineCalls().contains("CallToNumber 555-9876"));
	}

	@Test
	public void moreOpensAboutCallsTheIvrAndReconnects() {
		Main main = signedIn();
		main.tabHost.setCurrentTab(4);

		main.findViewById(R.id.more_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		ViewGroup content = aboutScreen.findViewById(android.R.id.content);
		assertEquals("ExampleDialer\nVersion 5.6.0", ((TextView) content.getChildAt(0)).getText().toString());

		main.findViewById(R.id.more_ivr).performClick();
		assertTrue(engineCalls().contains("CallToNumber 1234"));
		// CallSession.end clears the IVR call before Reconnect is pressed, and two
		// connectAuthServer calls in all are then expected.
		CallSession.end();

		main.findViewById(R.id.more_reconnect).performClick();
		assertEquals(2, engineCalls("connectAuthServer").size());
		assertEquals("Dialer", main.tabHost.getCurrentTabTag());
	}
}
