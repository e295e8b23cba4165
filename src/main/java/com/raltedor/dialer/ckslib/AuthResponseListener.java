package com.raltedor.dialer.ckslib;

/**
 * Callbacks that CksNativeLibrary forwards from the native layer during registration and
 * authentication. Calls are skipped when no listener is registered.
 */
public interface AuthResponseListener {
    public void RegistrationCompleted(byte [] reportIp, int ipType, byte[] reportPort, int port, byte [] token,
                                      int tokenLen, boolean expopnd);
    public void ReRegister(int numeric, byte [] ip, int addressLen, byte [] port);
    public void authenticationVoid();
    public void authenticationTimeOut();
    public void onReady();
    public void StoreServerAddress(byte[] reportIp, int ipType);
    public void StoreReportAddress(byte[] reportIp, int ipType);
    /**
     * The parameter order must match the argument order in CksNativeLibrary.usingNewAuthSettings.
     * That method passes the values positionally under different names.
     */
    public void usingNewAuthSettings(String reason, int mode, int level, byte[] ip_addresses,
                                     int addressLen, byte [] vpn_ips, int ipLen, int port,
                                     boolean ok, boolean access, boolean localLoggingEnabled,
                                     boolean serverReportingEnabled, boolean serverIsV6, boolean accessIsV6,
                                     String url_report, String access_url, String update_url,
                                     long next_au, int rett, byte[] token, int tokenLen,
                                     byte [] key, int keyLen, byte [] randomNonce, int nonceLen,
                                     byte [] ip,boolean domain_resolved);
    public void reAuthenticate();
    public void UseCachedAuthSettings(String reason);
    public void UpdateDialerInformation(int changelogver,int appver, String changelog,
                                        String url, long gpstime);
}
