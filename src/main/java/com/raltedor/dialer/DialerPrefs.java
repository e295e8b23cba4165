/*
 * Static holder for the preference key names, flags and defaults that the dialer's classes share,
 * plus two lookups through Prefs. isUpdateNeeded compares a store version with the version the
 * user last declined in the update dialog. hasProfile reports whether a profile has been saved.
 */
package com.raltedor.dialer;

import android.content.Context;

public final class DialerPrefs {
	/**
	 * These keys and defaults are public static but not final, so any class can reassign them at
	 * runtime.
	 */
	public static String server1Key				= "server1";
	public static String server2Key				= "server2";

	public static String localIpKey				= "localip";
	public static String localPortKey			= "localport";
	public static String localRtpPortKey		= "localrtpport";

	public static String sipServerIpKey			= "sipserverip";
	public static String sipServerPortKey		= "sipserverport";
	
	public static String vpnIpKey 				= "vpnip";
	public static String vpnHandshakePortKey 	= "vpnhandshakeport";
	public static String vpnRtpPortKey 			= "vpnrtpport";
	public static String rtpBundleSizeKey 		= "rtpbundlesize";
	public static String balanceIpKey 			= "balanceip";
	public static String balancePortKey			= "balanceport";
	public static String ptimeKey 				= "ptime";
	public static String encryptKeyKey 			= "encryptkey";
	public static String opcodeKey 				= "opcode";
	public static String cacheOpcodeKey 		= "cacheopcode";
	public static String usernameKey			= "username";
	public static String passwordKey			= "password";
	public static String phoneNoKey				= "phoneno";
	public static String echoOption2Key 		= "echooption2";
	public static String audioOptionKey 		= "audiooption";
	
	public static String numberOfVpnIpKey 		= "iNumberOfVpnIp";
	public static String vpnIpListKey 			= "vpn_ip_list";
	public static String numberOfDnsIpKey 		= "iNumberOfDnsIp";
	public static String dnsIpListKey 			= "dns_ip_list";
	public static String numberOfReportIpKey 	= "iNumberOfReportIp";
	public static String reportIpListKey 		= "report_ip_list";
	public static String numberOfVpnPortKey 	= "iNumberOfVpnPort";
	public static String vpnPortListKey 		= "vpn_port_list";
	public static String rtpDataKey 			= "rtp_data";
	public static String quickRegKey 			= "quick_reg";
	public static String useVpnKey 				= "use_vpn";
	public static String usePhoneNoKey 			= "use_phone_no";
	public static String allowSipIncomingKey 	= "allow_sip_incoming";
	public static String reauthCountKey			= "PREF_COUNT_REAUTHENTICATING";
	public static String reportSendKey			= "bReportSend";

	public static String dnsReceivedForVersionKey = "dns_received_for_version";
	
	public static String authIpListKey 			= "auth_ip_list";
	public static String numberOfAuthIpKey 		= "number_of_auth_ip";
	public static String authDomainResolvedKey 	= "auth_domain_resolved";
	
	public static String savedAuthIndexKey 		= "saved_auth_index";
	
	public static int retryLimit				= 25;
	
	public static String dialerNameKey		= "dialername";
	public static String dialerFooterKey	= "dialerfooter";
	public static String dialerIvrKey		= "dialerivr";
	public static String dialerOpcodeEditKey	= "dialeropcodeedit";
	public static String useBalanceServerKey	= "bUseBalanceServer";
	public static String dialerBalanceUrlKey	= "dialerbalanceurl";
	public static String authTimeKey			= "authtime";
	public static String onValue				= "on";
	
	/**
	 * Despite the key text "noprofile", hasProfile treats a true value under this key as a saved
	 * profile.
	 */
	public static String profileSavedKey		= "noprofile";
	
	public static boolean opcodeEditableDefault	= false;
	public static boolean echoCancelDefault		= false;
	public static boolean defaultAllowed 			= true;
	public static boolean debugMode 				= false;
	
	/**
	 * Null until some other code assigns it; nothing in this class sets it.
	 */
	public static String selectedProfile		= null;
	
	public static boolean isUpdateNeeded(Context context, String newVersionCode) {
		// Reads the version the user cancelled in the update dialog, which
		// VersionUpdateClickListener writes under lastdialerversionupdate.
		String prevCode = Prefs.getString(context, "lastdialerversionupdate", null);
		
		// An update is needed when nothing has been declined yet or the declined version differs,
		// ignoring case; e.g. declined "2.1" against new "2.1" gives false, and against "2.2"
		// gives true. newVersionCode must not be null because it is lowercased.
		return prevCode == null 
				|| prevCode.isEmpty() 
				|| !prevCode.equalsIgnoreCase(newVersionCode.toLowerCase());
	}
	
	public static boolean hasProfile(Context context) {
		// Defaults to false, so a fresh install or cleared data counts as having no profile.
		return Prefs.getBoolean(context, profileSavedKey, false);
	}
}
