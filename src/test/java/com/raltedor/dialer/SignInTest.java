/*
 * Checks signing in and what follows from it. This covers the dialer's state, name, light and
 * footer, the balance fetched from AccountsServer's /balance endpoint, cached VPN lists, and
 * crash-log reporting. It also covers lost network, the status-bar notification and the retry
 * after an authentication timeout. Some tests call CksNativeLibrary's ReRegister or
 * AuthenticationTimeout directly to act as the engine, and engineCalls is read back for the calls
 * the app made.
 */
package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.component.ConnectionState;
import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.sun.net.httpserver.HttpServer;

import accounts.AccountsServer;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

public class SignInTest extends AppHarness {

	@Test
	public void savedAccountSignsInAndTheDialerShowsItsState() {
		Main main = signedIn();
		// The footer starts as Welcome and reads Cheap calls only after a further 10 seconds of
		// idling.
		idle(1000);

		assertEquals("Registered", text(main, R.id.dialerState));
		assertEquals("Test Dialer", text(main, R.id.dialerName));
		assertEquals(R.drawable.online,
				shadowOf(((ImageView) main.findViewById(R.id.dialerStateLight)).getDrawable()).getCreatedFromResId());
		assertEquals("Welcome", text(main, R.id.dialerFooter));
		idle(10000);
		assertEquals("Cheap calls", text(main, R.id.dialerFooter));
		String credentials = engineCalls("setCredentials").get(0);
		assertTrue(credentials, credentials.contains("maxTries=25") && credentials.contains("user=4711"));
	}

	@Test
	public void reRegisterStoresTheVpnListsSoTheNextSignInUsesTheCache() {
		// The opcode is stored before signing in, so after ReRegister the second setCredentials
		// call is expected to carry cached=3370.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(DialerPrefs.opcodeKey, 3370).commit();
		signedIn();
		CksNativeLibrary.getInstance().ReRegister(1, new byte[4], 2, new byte[4]);

		String credentials = engineCalls("setCredentials").get(1);
		assertTrue(credentials, credentials.contains("cached=3370"));
	}

	@Test
	public void noAccountMeansNoSignIn() {
		startService();
		assertFalse(engineCalls().toString().contains("connectAuthServer"));
	}

	@Test
	public void balanceIsFetchedWithThePinAndShown() throws Exception {
		// Port 80 serves /balance?pin=..., replying with that pin's value from accounts.txt or a
		// 404. The dialer shows the value after "Balance: ".
		HttpServer server = AccountsServer.start(80, Paths.get("stubs/server/accounts.txt"));
		try {
			Main main = signedIn();
			waitFor(() -> text(main, R.id.dialerBalance).length() > 0);
			assertEquals("Balance: 12.50", text(main, R.id.dialerBalance));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void storedCrashLogIsHandedToTheEngineOnceAtSignIn() {
		// An exception passed to the default handler leaves a crash log. After one sign-in and one
		// reconnect, exactly one ReportException call must carry it with the "@@" suffix, and
		// bug_details must be left as "", so it is sent only once.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		signedIn();
		CallController.getInstance().reconnect();

		List<String> reports = engineCalls("ReportException");
		assertEquals(1, reports.size());
		assertTrue(reports.get(0), reports.get(0).contains("IllegalStateException: boom@@"));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("bug_details", null));
	}

	@Test
	public void lostNetworkShowsNoInternetConnection() {
		Main main = signedIn();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network plus the connectivity broadcast is what the app must treat as lost
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1500);

		assertTrue(engineCalls().contains("ConnectionLost"));
		assertEquals("Unregistered", text(main, R.id.dialerState));
		assertEquals("No Internet Connection", text(main, R.id.dialerError));
		assertEquals(View.VISIBLE, ((FrameLayout) main.findViewById(R.id.errorLayout)).getVisibility());
	}

	@Test
	public void statusBarShowsTheDialerState() {
		signedIn();
		Intent update = null;
		// Drains the started-service queue and keeps the last intent. That intent is then run
		// through the service, so the notification reflects the current state.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			update = started;
		service.withIntent(update).startCommand(0, 1);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(R.string.service_running);
		View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Registered", ((android.widget.TextView) shown.findViewById(R.id.dialerState)).getText().toString());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.callTime).getVisibility());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void timeoutIsShownAndTheSignInRetried() throws Exception {
		Main main = signedIn();
		CksNativeLibrary.getInstance().AuthenticationTimeout();
		idle(200);
		assertEquals("Connection Timeout. Retrying..", text(main, R.id.dialerError));
		assertTrue(text(main, R.id.dialerState).startsWith("Authenticating"));

		// Sleeps 4.5 seconds of real time before idling, then expects a second connectAuthServer
		// call and the state back at ERegistered.
		Thread.sleep(4500);
		idle(2000);
		assertEquals(2, engineCalls("connectAuthServer").size());
		assertEquals(ConnectionState.ERegistered, CallSession.state);
	}
}
