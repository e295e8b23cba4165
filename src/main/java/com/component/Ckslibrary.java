package com.component;

/**
 * Java side of the native ckslibrary component. Methods marked native are implemented in the
 * loaded library. The plain methods are callbacks that do nothing here unless a subclass overrides
 * them.
 */
public class Ckslibrary {
	public boolean loaded = false;

	/**
	 * Libraries are loaded during construction, so native calls can work once the constructor
	 * returns with loaded set.
	 */
	public Ckslibrary() {
		loadLibrary();

	}

	public native void init();

	/**
	 * loaded becomes true only after both System.loadLibrary calls return. init() runs after that
	 * because a native method cannot be called before its library is loaded.
	 */
	public void loadLibrary() {
		try {
			System.loadLibrary("cryptoxx");
			System.loadLibrary("ckslibrary");
			loaded = true;
			init();
		} catch (Exception | UnsatisfiedLinkError e) {
			
		}
	}

	public native void AcceptCall();

	public native void CallToNumber(String number);

	public native void SetAddresses(String serverAddr, String pingAddr,
			String rtpAddr, int rtpPort, byte[] registrationKey,
			int registrationKeyLen, byte[] registerAuthCookie,
			String balancerAddr, int rtpTimeout, byte[] IMEI);

	public native  void ConnectionStablished();

	/**
	 * ReadyToAuthenticate does no work of its own; it goes straight to the native
	 * doAuthentication.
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

	public native  void setPlatinumOpcode( int port);

	public native  void ReportException( String e);

	public native  void balanceURLRequestTimeout();

	public native  void setCredentials( int registerMaxTries,
			 String vpnAddress,  String mac_address,
			 String imei,  String phone_number,
			 String sim_serial,  String appVersion,
			 String device_name,  int account_type,
			 String user_name,  String password,
			 String domain,  int vpnConnType,
			 long authSeedDate,
			 int periodicRegistrationTime, int registerRetryTime,
			 String proxyUser);

	public native  void setCachedAttributes(  String buffer,
			 int version,
			 int regId,  byte[] hostname,
			 int hostNameLen,  byte[] AuthSeed,
			int AuthSeedLen, int useTls,
			 boolean top_up_info,  boolean AuthContainsPrefix,
			 boolean notToSendInfo,  boolean dataOverWifi);

	public native  void connectVpn();

	public native  void doAuthentication();

	public native  void connectAuthServer();

	/**
	 * This and every following callback have empty bodies, so calling them on this class has no
	 * effect.
	 */
	public void ReAuthenticate() {

	}

	public void RegistrationCompleted( byte[] ip, int port,
			 byte[] iemi,  int protocol,  byte[] realm,   int value,
			boolean render_addr) {

	}

	public void IncommingCallFrom(String numberr) {

	}

	public void UpdateDialerState(int state, String text, int status) {

	}

	public void UpdateDialerInformation(int duration, int status, String name,
			String number, long base) {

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

	public void StoreServerAddress( byte[] ip,  int port) {

	}

	public void usingNewAuthSettings(  String host_Name,
			 int port,  int value,
			 byte[] reg_Key,  int value1,
			 byte[] auth_Seed,  int authSeedSize,
			 int registrationkeylen,
			 boolean top_up_info,  boolean prepay,
			boolean clear_Text,  boolean supports_Ssl,
			boolean need_New,  boolean old_Gateway,
			 String update_Server,  String prefix,
			 String domain,  long user_Settings,
			 int runed_Sync,   byte[] PART1ofTheURL,
			 int url_Size1,  byte[] PART2ofTheURL,
			 int url_Size2,  byte[] PART3ofTheURL,
			 int url_Size3,  byte[] PART4ofTheURL,
			 boolean lang) {

	}

	public void UseCashedAuthSettings(  String Server_Uri) {

	}

	public void StoreReportAddress( byte[] ip,  int port) {

	}

	public void ReRegister( int new_authcookie,   byte[] isdn, int IsdnLen,
			 byte[] RegistrationKey) {

	}
}
