/*
 * Drives login to the authentication server through the native library and saves what the server
 * sends back. authenticate() gathers credentials, device details and stored server lists from
 * Prefs, passes them to the native library and then starts the connection. The native library
 * answers through the AuthResponseListener callbacks, which write server lists, VPN data and
 * dialer settings back to Prefs as Base64 strings, so the next authenticate() reads them. The
 * timeout, void and reAuthenticate callbacks start a ReauthTask thread that waits four seconds and
 * authenticates again with forceReset set. retryThread and authServerCount are shared by these
 * paths, and forceReset is consumed by the next authenticate().
 */
package com.raltedor.dialer.auth;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.ckslib.AuthResponseListener;
import com.raltedor.dialer.ckslib.CksNativeLibrary;
import com.raltedor.dialer.d.DeviceInfo;

public final class AuthManager implements AuthResponseListener {
	/**
	 * Passed unchanged as the second and third arguments of SetAddresses, next to the auth server
	 * list.
	 */
	private static final String[] addressParams = { "ackm4-t`acl;4me(cne",
			"ackm7-acao||khlgikig+`kk" };

	/**
	 * Built-in DNS server list, packed four bytes per entry.
	 */
	public static final int[] seedWords = { 1599430962, 1565876530, 1549099314,
			1582653746, -1685324385, -1735656033, -1718878817, -1702101601,
			88082949, 104860165, 71305733, 121637381, 1511899309, 1528676525,
			1478344877, 1495122093, -1771108193, -1821439841, -1653667681,
			-1854994273, -1804662625, -1703999329, -1720776545, -1871771489,
			-1636890465, -1620113249, -1737553761, -1670444897, -1754330977,
			-1838217057, -1687222113, -1787885409 };

	/**
	 * Receives every setting and reports back through this listener; when it is null,
	 * authenticate() and UseCachedAuthSettings do nothing.
	 */
	private CksNativeLibrary nativeLibrary;
	/**
	 * One-shot flag: authenticate() sends cachedOpcode and lastAuthTime as 0 once, then clears
	 * it. ReauthTask sets it before every delayed retry.
	 */
	boolean forceReset = false;
	/**
	 * Read from Prefs at the start of each authenticate(); usingNewAuthSettings later saves it
	 * under the cached opcode key, so the next request sends the opcode that produced the saved
	 * settings.
	 */
	private int storedOpcode;
	/**
	 * Loaded from Prefs in the constructor and in forceAuth and updated by the server callbacks;
	 * the timeout and void callbacks set it to 0, so the next authenticate() sends an empty auth
	 * address array instead of the stored list.
	 */
	private int authServerCount = 0;

	/**
	 * Retry thread struct.
	 */
	private Thread retryThread = null;

	/**
	 * Registers this object so the native library can deliver the callbacks below, and restores
	 * the saved auth server count.
	 */
	public AuthManager(CksNativeLibrary nativeLib) {
		this.nativeLibrary = nativeLib;

		if (nativeLibrary != null)
			this.nativeLibrary.addAuthResponseListener(this);

		this.authServerCount = Prefs.getInt(CksTabService.getContext(),
				DialerPrefs.numberOfAuthIpKey, 0);
	}

	@Override
	public final void onReady() {
	}

	/**
	 * Establishes connection to authentication server.
	 */
	final void authenticate() {
		/** Call native method to connect to authentication server. */
		if (nativeLibrary != null) {
			/**
			 * Kill the retry thread since we don't need it anymore.
			 */
			if (retryThread != null) {
				// Interrupting wakes ReauthTask from its sleep, and its catch block then skips the
				// delayed authenticate(), so a direct call cancels a pending retry.
				retryThread.interrupt();
				retryThread = null;
			}

			storedOpcode = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.opcodeKey, 0);

			// Both cachedOpcode and lastAuthTime are sent to the native library; they are zeroed
			// below whenever the stored settings should not be relied on.
			int cachedOpcode = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.cacheOpcodeKey, 0);

			Context context = CksTabService.getContext();
			// Read straight from the default SharedPreferences rather than through Prefs, and 0
			// when no context exists.
			long lastAuthTime = context == null ? 0L : PreferenceManager
					.getDefaultSharedPreferences(context).getLong(
							DialerPrefs.authTimeKey, 0L);
			// Set by forceAuth() or ReauthTask and cleared here, so zeros are sent only on the
			// first call after it is set.
			if (forceReset) {
				cachedOpcode = 0;
				lastAuthTime = 0;
				forceReset = false;
			} else {
				/**
				 * Set the cached version to 0 if the stored vpn ip or port
				 * count is 0.
				 */
				int vpnIpCount = Prefs.getInt(CksTabService.getContext(),
						DialerPrefs.numberOfVpnIpKey, 0);

				int vpnPortCount = Prefs.getInt(CksTabService.getContext(),
						DialerPrefs.numberOfVpnPortKey, 0);

				// If either VPN count is missing, the stored settings are incomplete, so zeros are
				// sent; for example, after a fresh install both counts read 0.
				if (vpnIpCount <= 0 || vpnPortCount <= 0) {
					cachedOpcode = 0;
					lastAuthTime = 0;
				}
			}

			// Get user credentials
			String username = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.usernameKey, "");

			String password = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.passwordKey, "");

			String phoneNo = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.phoneNoKey, "");

			/**
			 * Don't attempt to authenticate if the username or password is not
			 * present.
			 */
			if (username == null || username.length() == 0
					|| password == null || password.length() == 0) {
				// Returns before any native call, so no connection is attempted, and a retry
				// thread interrupted above is not rescheduled.
				return;
			}

			// The first two version parts are sent as numbers; the name gets the native component
			// version appended, so version 1.4 with component 7 becomes 1.4.7.
			int[] versionParts = DeviceInfo
					.getVersionParts(CksTabService.getContext());

			String versionString = DeviceInfo
					.getVersionName(CksTabService.getContext());
			CksNativeLibrary instance = CksNativeLibrary.getInstance();
			if (instance != null) {
				versionString += "." + instance.GetComponentVersion();
			}

			// Handed over before connectAuthServer() is called; cachedOpcode and lastAuthTime are
			// 0 here whenever forceReset or an empty VPN cache applied above.
			nativeLibrary.setCredentials(DialerPrefs.retryLimit,
					"2", Build.VERSION.RELEASE,
					Build.MODEL, DeviceInfo.getImei(CksTabService.getContext()),
					DeviceInfo.getMcc(CksTabService.getContext()),
					DeviceInfo.getMnc(CksTabService.getContext()),
					DeviceInfo.getCellId(CksTabService.getContext()),
					this.storedOpcode, username, password, phoneNo,
					cachedOpcode, lastAuthTime, versionParts[0],
					versionParts[1], versionString);

			nativeLibrary.setPlatinumOpcode(3370);
			// Stays empty unless both a stored count and a stored list exist; after a timeout or
			// void callback authServerCount is 0, so a stored list is ignored.
			byte[] authIpArray = new byte[0];

			String authServerList = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.authIpListKey, "");

			if (authServerCount > 0 && authServerList != null
					&& authServerList.length() > 0) {
				authIpArray = Base64.decode(authServerList, Base64.DEFAULT);
			}

			// The default equals the seed table's length of 32 entries (128 bytes), matching the
			// seed list used below.
			int dnsServerCount = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.numberOfDnsIpKey, seedWords.length);

			byte[] dnsIpArray = null;

			String dnsServerList = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.dnsIpListKey, "");
			String currentVersion = DeviceInfo
					.getVersionName(CksTabService.getContext());
			String lastVersion = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.dnsReceivedForVersionKey, "");

			// The seed list is used when no list is stored or when the stored one came from a
			// different app version. RegistrationCompleted and usingNewAuthSettings record the
			// version, so after an upgrade the seeds are used until the server sends a new list;
			// the count is reset to match the seeds.
			if (dnsServerList == null || dnsServerList.length() <= 0
					|| !currentVersion.equals(lastVersion)) {
				dnsServerCount = seedWords.length;
				dnsIpArray = seedToBytes();
			} else {
				dnsIpArray = Base64.decode(dnsServerList, Base64.DEFAULT);
			}

			/**
			 * Get the report array from shared preference
			 */
			int reportServerCount = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.numberOfReportIpKey, 0);

			byte[] reportServerArray = new byte[0];
			String reportServerList = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.reportIpListKey, "");

			// Unlike the auth list, the report list is decoded whenever one is stored, whatever
			// its count.
			if (reportServerList != null && reportServerList.length() > 0) {
				reportServerArray = Base64.decode(reportServerList, Base64.DEFAULT);
			}

			nativeLibrary.SetAddresses("01895346",
					addressParams[0], addressParams[1], this.authServerCount, authIpArray,
					dnsServerCount, dnsIpArray,
					"rdxfww*ce`f}pmonahbhk-gim", reportServerCount,
					reportServerArray);
			// Reporting defaults to on until RegistrationCompleted or usingNewAuthSettings stores
			// the server's setting.
			boolean isEnabled = Prefs.getBoolean(CksTabService.getContext(),
					DialerPrefs.reportSendKey, true);
			nativeLibrary.setReportSettings(isEnabled);
			nativeLibrary.connectAuthServer();

			// Saved bug logs are sent only while the network is connected. The key is emptied
			// before the report call, so each stored log is handed over once.
			if (CksTabService.getContext() != null
					&& DeviceInfo.isNetworkConnected(CksTabService.getContext())) {
				// Retrieve any previously stored bug logs here.
				String previousExceptions = Prefs.getString(
						CksTabService.getContext(), "bug_details", "");

				if (previousExceptions != null
						&& previousExceptions.length() > 0) {
					Prefs.putString(CksTabService.getContext(),
							"bug_details", "");
					nativeLibrary.ReportException(previousExceptions);
				}
			}
		}
	}

	/**
	 * Starts a new thread to request authentication after 4 seconds.
	 */
	private void startDelayedAuth() {
		/**
		 * Kill any previous thread first.
		 */
		if (retryThread != null) {
			retryThread.interrupt();
			retryThread = null;
		}

		/**
		 * Starts a new thread to authenticate after a few seconds.
		 */
		retryThread = new Thread(new ReauthTask(this));
		retryThread.start();
	}

	/**
	 * Destroy any scheduled authentication.
	 */
	private void cancelPendingAuth() {
		// Interrupting skips the sleeping task's authenticate(), but a forceReset it has already
		// set stays true, so the next authenticate() still sends zeros.
		try {
			if (retryThread != null) {
				retryThread.interrupt();
				retryThread = null;
			}
		} catch (Exception e) {
		}
	}

	/** Converts the seed words to a little-endian byte array. */
	private static byte[] seedToBytes() {
		// Each int becomes four bytes, lowest first, so 0x04030201 yields 01 02 03 04, and the 32
		// words give 128 bytes in table order.
		byte[] dnsServerList = new byte[seedWords.length * 4];
		int j = 0;
		for (int i = 0; i < seedWords.length; i++) {
			byte[] dnsIp = new byte[4];
			// The byte cast keeps only the low eight bits, so the sign extension of >> on negative
			// words does not change the result.
			dnsIp[3] = (byte) (seedWords[i] >> 24);
			dnsIp[2] = (byte) (seedWords[i] >> 16);
			dnsIp[1] = (byte) (seedWords[i] >> 8);
			dnsIp[0] = (byte) seedWords[i];
			System.arraycopy(dnsIp, 0, dnsServerList, j, dnsIp.length);
			j += dnsIp.length;
		}
		return dnsServerList;
	}

	/**
	 * Saves both counts before calling authenticate(), so it keeps the cached opcode and auth time
	 * unless one of the new counts is 0.
	 */
	@Override
	public final void ReRegister(int vpnIpCount, byte[] vpnIpArray, int vpnPortCount,
			byte[] vpnPortArray) {
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfVpnIpKey,
				vpnIpCount);
		String vpnIpListString = Base64.encodeToString(vpnIpArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.vpnIpListKey,
				vpnIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfVpnPortKey,
				vpnPortCount);
		String vpnPortListString = Base64.encodeToString(vpnPortArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.vpnPortListKey,
				vpnPortListString);

		authenticate();
	}

	/**
	 * Saves the DNS, auth and report lists and the report flag, and stamps them with the current
	 * version name so authenticate() keeps the stored DNS list instead of the seeds; VPN, SIP and
	 * opcode data are left as they are.
	 */
	@Override
	public final void RegistrationCompleted(byte[] dnsServerArray, int dnsServerCount,
			byte[] authServerArray, int authServerCount,
			byte[] reportServerArray, int reportServerCount,
			boolean isReportEnabled) {

		/** Save all dns and auth ip list */

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfDnsIpKey,
				dnsServerCount);
		String dnsIpListString = Base64.encodeToString(dnsServerArray, Base64.DEFAULT);

		Prefs.putString(CksTabService.getContext(), DialerPrefs.dnsIpListKey,
				dnsIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfAuthIpKey,
				authServerCount);
		// The field is updated along with Prefs, so the next authenticate() in this process uses
		// the new count without reading Prefs again.
		this.authServerCount = authServerCount;
		String authIpListString = Base64.encodeToString(authServerArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.authIpListKey,
				authIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfReportIpKey,
				reportServerCount);
		String reportIpListString = Base64.encodeToString(reportServerArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.reportIpListKey,
				reportIpListString);

		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.reportSendKey,
				isReportEnabled);
		Prefs.putString(CksTabService.getContext(),
				DialerPrefs.dnsReceivedForVersionKey,
				DeviceInfo.getVersionName(CksTabService.getContext()));
	}

	/**
	 * Replaces only the report list, which authenticate() decodes on its next call.
	 */
	@Override
	public final void StoreReportAddress(byte[] addressArray, int addressCount) {
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfReportIpKey,
				addressCount);
		String reportIpListString = Base64.encodeToString(addressArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.reportIpListKey,
				reportIpListString);
	}

	@Override
	public final void StoreServerAddress(byte[] addressArray, int addressCount) {
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfAuthIpKey,
				addressCount);
		this.authServerCount = addressCount;
		String authIpListString = Base64.encodeToString(addressArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.authIpListKey,
				authIpListString);

		/**
		 * Mark the auth domain as resolved if addresses were received.
		 */
		if (addressCount > 0 && addressArray != null && addressArray.length > 0) {
			/**
			 * Save the auth domain resolved state.
			 */
			Prefs.putBoolean(CksTabService.getContext(),
					DialerPrefs.authDomainResolvedKey, true);
			// Only a non-empty list marks the domain resolved; an empty one leaves the earlier
			// flag and the native state unchanged.
			nativeLibrary.SetAuthDomainResolved(true);
		}
	}

	/**
	 * The saved authTime is what authenticate() later sends as lastAuthTime.
	 */
	@Override
	public final void UpdateDialerInformation(int balanceIp, int balancePort,
			String header, String footer, long authTime) {
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.balanceIpKey, balanceIp);
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.balancePortKey,
				balancePort);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dialerNameKey, header);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dialerFooterKey, footer);
		Prefs.putLong(CksTabService.getContext(), DialerPrefs.authTimeKey, authTime);
	}

	/**
	 * Sends the native library the settings last saved by usingNewAuthSettings and ReRegister,
	 * read back from Prefs; an unsaved VPN list decodes from an empty string to an empty array.
	 */
	@Override
	public final void UseCachedAuthSettings(String backupplatinum) {
		/**
		 * Use already cached server data.
		 */
		if (nativeLibrary != null) {
			String currentServer = Prefs.getString(CksTabService.getContext(),
					DialerPrefs.sipServerIpKey, "");

			int currentPort = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.sipServerPortKey, 0);
			int cachedBalanceIp = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.balanceIpKey, 0);
			int cachedBalancePort = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.balancePortKey, 0);
			int vpnIpCount = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.numberOfVpnIpKey, 0);
			byte[] vpnIpArray = Base64.decode(Prefs.getString(
					CksTabService.getContext(), DialerPrefs.vpnIpListKey, ""), Base64.DEFAULT);
			int vpnPortCount = Prefs.getInt(CksTabService.getContext(),
					DialerPrefs.numberOfVpnPortKey, 0);
			byte[] vpnPortArray = Base64.decode(Prefs.getString(
					CksTabService.getContext(), DialerPrefs.vpnPortListKey, ""), Base64.DEFAULT);
			boolean useQuickRegistration = Prefs.getBoolean(
					CksTabService.getContext(), DialerPrefs.quickRegKey, false);
			boolean isVpnMandatory = Prefs.getBoolean(CksTabService.getContext(),
					DialerPrefs.useVpnKey, false);
			boolean usePhoneNo = Prefs.getBoolean(CksTabService.getContext(),
					DialerPrefs.usePhoneNoKey, false);
			boolean isIncomingSipEnabled = Prefs.getBoolean(
					CksTabService.getContext(),
					DialerPrefs.allowSipIncomingKey, false);
			nativeLibrary.setCachedAttributes(currentServer, currentPort,
					vpnIpCount, vpnIpArray, vpnPortCount, vpnPortArray,
					cachedBalanceIp, cachedBalancePort, useQuickRegistration,
					isVpnMandatory, isIncomingSipEnabled, usePhoneNo);
		}
	}

	/**
	 * Undoes the constructor's registration by registering null in its place.
	 */
	public final void detachListener() {
		if (nativeLibrary != null)
			nativeLibrary.addAuthResponseListener(null);
	}

	/**
	 * On timeout the domain stays marked resolved, but the auth list is dropped from use (count
	 * 0), so the retry four seconds later sends an empty auth array with forceReset zeros.
	 */
	@Override
	public final void authenticationTimeOut() {
		/**
		 * Save the auth domain resolved state.
		 */
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.authDomainResolvedKey,
				true);
		nativeLibrary.SetAuthDomainResolved(true);
		/**
		 * Schedule another authentication after 4 seconds.
		 */
		authServerCount = 0;
		startDelayedAuth();
	}

	/**
	 * Same retry as a timeout, except the domain is marked unresolved in Prefs and in the native
	 * library.
	 */
	@Override
	public final void authenticationVoid() {
		/**
		 * Save the auth domain resolved state.
		 */
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.authDomainResolvedKey,
				false);
		this.authServerCount = 0;
		nativeLibrary.SetAuthDomainResolved(false);
		/**
		 * Schedule another authentication after 4 seconds.
		 */
		startDelayedAuth();
	}

	/**
	 * Re-authenticate the user in the native library.
	 */
	public final void restartAuth() {
		// Cancels a pending retry first so it cannot run a second authenticate() after this one;
		// cached values are kept unless a retry had already set forceReset.
		cancelPendingAuth();
		authenticate();
	}

	/**
	 * Forces a fresh authentication that ignores the cached settings version
	 * and auth time.
	 */
	public final void forceAuth() {
		// Reloading authServerCount from Prefs brings back a list zeroed by a timeout or void
		// callback, and forceReset makes this call send cachedOpcode and lastAuthTime as 0.
		cancelPendingAuth();

		/**
		 * Reset authentication flags.
		 */
		authServerCount = Prefs.getInt(CksTabService.getContext(),
				DialerPrefs.numberOfAuthIpKey, 0);
		forceReset = true;
		authenticate();
	}

	@Override
	public final void reAuthenticate() {
		/**
		 * Start delayed reauth.
		 */
		startDelayedAuth();
	}

	/**
	 * Saves the full settings set so that UseCachedAuthSettings and the next authenticate() read
	 * them back. The saved authTime and opcode become the next lastAuthTime and cachedOpcode, and
	 * the recorded version name keeps the stored DNS list in use.
	 */
	@Override
	public final void usingNewAuthSettings(String server, int port,
			int vpnIpCount, byte[] vpnIpArray, int vpnPortCount,
			byte[] vpnPortArray, int balanceIp, int balancePort,
			boolean isQuickRegEnabled, boolean vpnMandatory,
			boolean sipIncomingAllowed, boolean userPhoneNumberFirst,
			boolean isOpcodeEditable,
			boolean useBalanceServer, String header, String ivr,
			String footer, long authTime, int otherServerCount,
			byte[] otherServerArray, int dnsServerCount,
			byte[] dnsServerArray, int authServerCount,
			byte[] authServerArray, int reportServerCount,
			byte[] reportServerArray, boolean isReportEnabled) {
		// storedOpcode still holds the value read by the authenticate() call that led to this
		// response.
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.cacheOpcodeKey,
				storedOpcode);
		/** Save all dns and auth ip list */

		/**
		 * Save data to preferences.
		 */
		Prefs.putString(CksTabService.getContext(), DialerPrefs.sipServerIpKey, server);
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.sipServerPortKey, port);
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfVpnIpKey,
				vpnIpCount);
		String vpnIpListString = Base64.encodeToString(vpnIpArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.vpnIpListKey,
				vpnIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfVpnPortKey,
				vpnPortCount);
		String vpnPortListString = Base64.encodeToString(vpnPortArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.vpnPortListKey,
				vpnPortListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.balanceIpKey, balanceIp);
		Prefs.putInt(CksTabService.getContext(), DialerPrefs.balancePortKey,
				balancePort);
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.quickRegKey,
				isQuickRegEnabled);
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.useVpnKey,
				vpnMandatory);
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.allowSipIncomingKey,
				sipIncomingAllowed);
		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.usePhoneNoKey,
				userPhoneNumberFirst);
		Prefs.putBoolean(CksTabService.getContext(),
				DialerPrefs.dialerOpcodeEditKey, isOpcodeEditable);
		Prefs.putBoolean(CksTabService.getContext(),
				DialerPrefs.useBalanceServerKey, useBalanceServer);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dialerNameKey, header);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dialerIvrKey, ivr);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dialerFooterKey, footer);
		Prefs.putLong(CksTabService.getContext(), DialerPrefs.authTimeKey, authTime);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfDnsIpKey,
				dnsServerCount);
		String dnsIpListString = Base64.encodeToString(dnsServerArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.dnsIpListKey,
				dnsIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfReportIpKey,
				reportServerCount);
		String reportIpListString = Base64.encodeToString(reportServerArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.reportIpListKey,
				reportIpListString);

		Prefs.putInt(CksTabService.getContext(), DialerPrefs.numberOfAuthIpKey,
				authServerCount);
		this.authServerCount = authServerCount;
		String authIpListString = Base64.encodeToString(authServerArray, Base64.DEFAULT);
		Prefs.putString(CksTabService.getContext(), DialerPrefs.authIpListKey,
				authIpListString);

		Prefs.putBoolean(CksTabService.getContext(), DialerPrefs.reportSendKey,
				isReportEnabled);
		Prefs.putString(CksTabService.getContext(),
				DialerPrefs.dnsReceivedForVersionKey,
				DeviceInfo.getVersionName(CksTabService.getContext()));
	}
}
