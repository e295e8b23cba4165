/*
 * Callback contract for the authentication side of the native library. It carries registration
 * results, server address lists, retry and timeout events, cached-settings fallbacks and freshly
 * received settings. CksNativeLibrary holds one implementation and forwards each matching native
 * callback to it when it is set. Server lists always arrive as a byte array paired with an int
 * count.
 */
package com.raltedor.dialer.ckslib;

public interface AuthResponseListener {
    /**
     * CksNativeLibrary calls this before it reports ERegistered to its StatusListener, so an
     * implementation sees the server lists before that state change.
     */
    public void RegistrationCompleted(byte [] dnsServerArray, int dnsServerCount, byte[] authServerArray, int authServerCount, byte [] reportServerArray,
                                      int reportServerCount, boolean isReportEnabled);
    public void ReRegister(int vpnIpCount, byte [] vpnIpArray, int vpnPortCount, byte [] vpnPortArray);
    /**
     * CksNativeLibrary calls both this and authenticationTimeOut right after it posts an
     * EAuthTrying status with a retry message.
     */
    public void authenticationVoid();
    public void authenticationTimeOut();
    public void onReady();
    public void StoreServerAddress(byte[] addressArray, int addressCount);
    public void StoreReportAddress(byte[] addressArray, int addressCount);
    /**
     * The parameter order must match the argument order in CksNativeLibrary.usingNewAuthSettings,
     * which passes the values on positionally.
     */
    public void usingNewAuthSettings(String server, int port, int vpnIpCount, byte[] vpnIpArray,
                                     int vpnPortCount, byte [] vpnPortArray, int balanceIp, int balancePort,
                                     boolean isQuickRegEnabled, boolean vpnMandatory, boolean sipIncomingAllowed,
                                     boolean userPhoneNumberFirst, boolean isOpcodeEditable, boolean useBalanceServer,
                                     String header, String ivr, String footer,
                                     long authTime, int otherServerCount, byte[] otherServerArray, int dnsServerCount,
                                     byte [] dnsServerArray, int authServerCount, byte [] authServerArray, int reportServerCount,
                                     byte [] reportServerArray,boolean isReportEnabled);
    public void reAuthenticate();
    public void UseCachedAuthSettings(String reason);
    public void UpdateDialerInformation(int balanceIp,int balancePort, String header,
                                        String footer, long authTime);
}
