/*
 * Declares native entry points into the cryptoxx and ckslibrary libraries for calls, DTMF, RTP
 * audio, server addresses, credentials and authentication, and loads both libraries when an
 * instance is built. Once loading succeeds, init is run so the native side is set up before any
 * other native method is called. The public Java methods with empty bodies do nothing here and are
 * meant to be overridden; ReadyToAuthenticate is the one that forwards, passing straight to the
 * native doAuthentication. Any native method called after a failed load throws
 * UnsatisfiedLinkError, so callers can check loaded first.
 */
package com.component;

public class Ckslibrary {
	/**
	 * Becomes true only after both libraries have loaded; it is set before init runs, so it does
	 * not show whether init itself succeeded.
	 */
	public boolean loaded = false;

	/**
	 * Loading happens inside the constructor, so every instance, including a subclass instance,
	 * has its native methods bound before it is used.
	 */
	public Ckslibrary() {
		loadLibrary();

	}

	public native void init();

	/**
	 * Catches both Exception and UnsatisfiedLinkError, which is an Error and not an Exception, so
	 * neither a missing library nor a failing init escapes; after a failure, loaded stays as it
	 * was.
	 */
	public void loadLibrary() {
		try {
			// cryptoxx is loaded first, so if it cannot be found, ckslibrary is never attempted
			// and loaded stays false.
			System.loadLibrary("cryptoxx");
			System.loadLibrary("ckslibrary");
			loaded = true;
			init();
		} catch (Exception | UnsatisfiedLinkError e) {
			
		}
	}

	public native void AcceptCall();

	public native void CallToNumber(String number);

	/**
	 * Each server list is passed as a count together with a byte array holding the packed entries;
	 * the count tells the native side how many entries the array holds.
	 */
	public native void SetAddresses(String serverAddr, String pingAddr,
			String rtpAddr, int authServerCount, byte[] authServerArray,
			int dnsServerCount, byte[] dnsServerArray,
			String balancerAddr, int reportServerCount, byte[] reportServerArray);

	public native  void ConnectionStablished();

	/**
	 * Authentication itself runs in native code; this Java method only starts it.
	 */
	public void ReadyToAuthenticate() {
		doAuthentication();
	}

	public native  void ConnectionLost();

	public native  void ConnectBalanceServer();

	public native  void RequestBalance();

	public native  void SendBusy();

	public native  void CancelCall();

	public native  void SendDtmf( int dtmf);

	public native  void SendDtmfSipInfo(int dtmf);

	public native  void SendRtp( byte[] rtp);

	public native  void sendAuthCSUM( int csum, int count,  String hostname);

	public native  void SetHold( boolean value);

	public native  void SetMute( boolean value);

	public native  void RequestBalanceUrl();

	public native  void SetAuthDomainResolved( boolean value);

	public native  void SetPingIntervalTime( int interval);

	public native  void onExit();

	public native  void useCustomAuth( boolean value);

	public native  void setCustomAuth( String aAuthAddress,  boolean value);

	public native  void setReportSettings( boolean value);

	public native  void SetLocalSocketPort( int port);

	public native  int GetComponentVersion();

	public native  String GetAuthAddress();

	public native  int GetVpnProtocolVersion();

	public native  String GetVpnAddress();

	public native  String GetAuthProtocolVersion();

	public native  void setPlatinumOpcode( int opcode);

	public native  void ReportException( String report);

	public native  void balanceURLRequestTimeout();

	/**
	 * Passes device identity, the user's login and cached state from an earlier authentication
	 * together in one call, so the native side receives them as a single set.
	 */
	public native  void setCredentials( int retryLimit,
			 String vpnAddress,  String osVersion,
			 String model,  String imei,
			 String mcc,  String mnc,
			 String cellId,  int opcode,
			 String username,  String password,
			 String phoneNo,  int cachedOpcode,
			 long lastAuthTime,
			 int versionMajor, int versionMinor,
			 String version);

	/**
	 * Takes the same kind of values that usingNewAuthSettings receives, so settings kept from an
	 * earlier run can be handed back before connecting.
	 */
	public native  void setCachedAttributes(  String server,
			 int port,
			 int vpnIpCount,  byte[] vpnIpArray,
			 int vpnPortCount,  byte[] vpnPortArray,
			int balanceIp, int balancePort,
			 boolean quickRegEnabled,  boolean vpnMandatory,
			 boolean sipIncomingAllowed,  boolean usePhoneNo);

	public native  void connectVpn();

	public native  void doAuthentication();

	public native  void connectAuthServer();

	/**
	 * This and the remaining empty methods do nothing in this class; a subclass overrides the ones
	 * it needs.
	 */
	public void ReAuthenticate() {

	}

	public void RegistrationCompleted( byte[] dnsServerArray, int dnsServerCount,
			 byte[] authServerArray,  int authServerCount,  byte[] reportServerArray,   int reportServerCount,
			boolean isReportEnabled) {

	}

	public void IncommingCallFrom(String number) {

	}

	public void UpdateDialerState(int state, String text, int length) {

	}

	public void UpdateDialerInformation(int balanceIp, int balancePort, String header,
			String footer, long authTime) {

	}

	public void UpdateInfo(String display_Text, int util_Code) {

	}

	public void AuthenticationVoid() {

	}

	public void AuthenticationTimeout() {

	}

	public void receivedBalance(  String balance_Text) {

	}

	public void receivedBalanceURL(  String URLtoShow) {

	}

	public void receivedRtp( byte[] rtp,  int len) {

	}

	public void StoreServerAddress( byte[] addressArray,  int addressCount) {

	}

	/**
	 * The server lists arrive as count-and-array pairs in the same form SetAddresses takes.
	 */
	public void usingNewAuthSettings(  String server,
			 int port,  int vpnIpCount,
			 byte[] vpnIpArray,  int vpnPortCount,
			 byte[] vpnPortArray,  int balanceIp,
			 int balancePort,
			 boolean isQuickRegEnabled,  boolean vpnMandatory,
			boolean sipIncomingAllowed,  boolean userPhoneNumberFirst,
			boolean isOpcodeEditable,  boolean useBalanceServer,
			 String header,  String ivr,
			 String footer,  long authTime,
			 int otherServerCount,   byte[] otherServerArray,
			 int dnsServerCount,  byte[] dnsServerArray,
			 int authServerCount,  byte[] authServerArray,
			 int reportServerCount,  byte[] reportServerArray,
			 boolean isReportEnabled) {

	}

	public void UseCashedAuthSettings(  String Server_Uri) {

	}

	public void StoreReportAddress( byte[] addressArray,  int addressCount) {

	}

	public void ReRegister( int vpnIpCount,   byte[] vpnIpArray, int vpnPortCount,
			 byte[] vpnPortArray) {

	}
}
