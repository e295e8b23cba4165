/*
 * Bridges callbacks from the native library, inherited from Ckslibrary, to Java listeners: one
 * auth, one status and one balance listener. Each is forwarded to only while it is set. A single
 * instance is created lazily. It is dropped again if the native code did not load, and again on
 * exit, so that getInstance can then build a fresh one. oldState keeps the last reported
 * ConnectionState; UpdateDialerState uses it to suppress repeats, and getState returns it.
 * Incoming RTP data is wrapped in AudioPacket objects and put on a public static bounded queue.
 */
package com.raltedor.dialer.ckslib;

import com.component.Ckslibrary;
import com.component.ConnectionState;
import com.raltedor.dialer.CksTabService;
import com.raltedor.dialer.DialerPrefs;
import com.raltedor.dialer.Prefs;
import com.raltedor.dialer.e.AudioPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CksNativeLibrary extends Ckslibrary {

    /**
     * Each listener slot holds at most one listener. The add methods overwrite it, and every
     * callback skips forwarding while its slot is null.
     */
    private AuthResponseListener authlistener;
    private StatusListener statusListener;
    private BalanceListener balanceListener;
    /**
     * volatile lets the double-checked locking in getInstance publish the instance to other
     * threads.
     */
    private static volatile CksNativeLibrary lib = null;
    /**
     * Starts at EAccessPoint, so a first UpdateDialerState with that mode counts as no change and
     * is not reported.
     */
    private ConnectionState oldState = ConnectionState.EAccessPoint;
    /**
     * Bounded to 100 packets; receivedRtp blocks on put while the queue is full, so its calling
     * thread waits until a packet is taken.
     */
    public static final BlockingQueue<AudioPacket> rtpQueue = new ArrayBlockingQueue<AudioPacket>(100);
    private CksNativeLibrary() {
    }

    // Returns null when the native library could not be loaded
    public static CksNativeLibrary getInstance() {
        if (lib == null) {
            synchronized (CksNativeLibrary.class) {
                if (lib == null) {
                    lib = new CksNativeLibrary();
                    // loaded comes from Ckslibrary. Clearing lib on failure lets a later call try
                    // again instead of keeping an unusable instance.
                    if (!lib.loaded) {
                        lib = null;
                        return null;
                    }
                    // The stored domain-resolved flag, false if never saved, is handed to the
                    // native side once, when the instance is first created.
                    boolean isDomainResolved = Prefs.getBoolean(CksTabService.getContext(), DialerPrefs.authDomainResolvedKey, false);
                    lib.SetAuthDomainResolved(isDomainResolved);
                }
            }
        }
        return lib;
    }

    public void addAuthResponseListener(AuthResponseListener listener) {
        this.authlistener = listener;
    }

    public void addStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void addBalanceListener(BalanceListener listener) {
        this.balanceListener = listener;
    }

    public ConnectionState getState() {
        return oldState;
    }


    @Override
    public void RegistrationCompleted(byte[] dnsServerArray, int dnsServerCount, byte[] authServerArray, int authServerCount, byte[] reportServerArray,
                                      int reportServerCount, boolean isReportEnabled) {
        // The auth listener runs first; only then does the status listener get ERegistered with an
        // empty message.
        if (authlistener != null) {
            authlistener.RegistrationCompleted(dnsServerArray, dnsServerCount, authServerArray, authServerCount, reportServerArray, reportServerCount,
                    isReportEnabled);
        }
        if (statusListener != null) {
            statusListener.onState(ConnectionState.ERegistered,"");
        }
    }

    @Override
    public void IncommingCallFrom(String number) {

    }

    @Override
    public void ReRegister(int vpnIpCount, byte[] vpnIpArray, int vpnPortCount, byte[] vpnPortArray) {
        if (authlistener != null) {
            authlistener.ReRegister(vpnIpCount, vpnIpArray, vpnPortCount, vpnPortArray);
        }
    }

    @Override
    public void UpdateInfo(String pstring, int mark) {

    }

    @Override
    public void receivedBalanceURL(String msg) {
        if (balanceListener != null) {
            balanceListener.onBalanceUrlResponse(msg);
        }
    }

    @Override
    public void balanceURLRequestTimeout() {
        if (balanceListener != null) {
            balanceListener.onBalanceURLRequestTimeout();
        }
    }

    @Override
    public void receivedBalance(String msg) {
        // A null message is not forwarded. It falls to the logger, as a missing listener does.
        if (statusListener != null && msg != null) {
            statusListener.onState(ConnectionState.JBalanceReceived, msg);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:receivedBalance", "Failed");
        }
    }

    @Override
    public void AuthenticationVoid() {
        if (authlistener != null) {
            // 28 is exactly the character count of this message, so UpdateDialerState passes it
            // whole. Because EAuthTrying is reported even when repeated, every void produces a
            // status message.
            UpdateDialerState(ConnectionState.EAuthTrying.getValue(), "Connection Void. Retrying...",
                    28);
            authlistener.authenticationVoid();
        }
    }

    @Override
    public void AuthenticationTimeout() {
        if (authlistener != null) {
            // 30 is exactly the length of this message, so it too is passed through whole.
            UpdateDialerState(ConnectionState.EAuthTrying.getValue(),
                    "Connection Timeout. Retrying..", 30);
            authlistener.authenticationTimeOut();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:AuthenticationTimeOut", "Failed");
        }
    }

    @Override
    public void ReadyToAuthenticate() {
        if (authlistener != null) {
            authlistener.onReady();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:ReadyToAuthenticate", "Failed");
        }
    }

    @Override
    public void UseCashedAuthSettings(String reason) {
        if (authlistener != null) {
            authlistener.UseCachedAuthSettings(reason);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:UseCashedAuthSettings", "Failed");
        }
    }

    @Override
    public void UpdateDialerInformation(int balanceIp, int balancePort, String header, String footer,
                                        long authTime) {
        if (authlistener != null) {
            authlistener.UpdateDialerInformation(balanceIp, balancePort, header, footer, authTime);
        }
    }

    /**
     * length gives how many characters of explanation to show. If it equals the text length, the
     * whole text is sent; if it is smaller, a prefix is sent; if it is larger, or the text is null
     * or empty, "" is sent. For example, length 10 with "Connection Timeout. Retrying.." sends
     * "Connection".
     */
    @Override
    public void UpdateDialerState(int mode, String explanation, int length) {
        ConnectionState state = ConnectionState.fromValue(mode);
        // Report only state changes, except auth retries which are always reported
        if (state != oldState || state == ConnectionState.EAuthTrying) {
            // oldState is updated even when no status listener is set, so getState still tracks
            // the latest mode.
            oldState = state;
            if (statusListener != null) {
                if (explanation != null && !explanation.equals("")) {
                    if (length == explanation.length()) {
                        statusListener.onState(state, explanation);
                        return;
                    } else if (length < explanation.length()) {
                        statusListener.onState(state, explanation.substring(0, length));
                        return;
                    }
                }
                statusListener.onState(state, "");
            }
        }
    }

    @Override
    public void ReAuthenticate() {
        if (authlistener != null) {
            authlistener.reAuthenticate();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:ReAuthenticate", "Failed");
        }
    }

    @Override
    public void StoreServerAddress(byte[] addressArray, int addressCount) {
        if (authlistener != null) {
            authlistener.StoreServerAddress(addressArray, addressCount);
        }
    }

    @Override
    public void StoreReportAddress(byte[] addressArray, int addressCount) {
        if (authlistener != null) {
            authlistener.StoreReportAddress(addressArray, addressCount);
        }
    }


    @Override
    public void onExit() {
        // Base cleanup runs first. Clearing lib afterwards makes the next getInstance build and
        // check a new instance.
        super.onExit();
        lib = null;
    }

    @Override
    public void receivedRtp(byte[] rtp, int len) {
        // put waits while the queue holds 100 packets. Any exception, including an interrupt
        // during that wait, silently drops this packet.
        try {
            AudioPacket packet = new AudioPacket(rtp);
            rtpQueue.put(packet);
        } catch (Exception e) {
            // The packet is dropped
        }
    }

    @Override
    public void usingNewAuthSettings(String server, int port, int vpnIpCount, byte[] vpnIpArray, int vpnPortCount, byte[] vpnPortArray, int balanceIp, int balancePort, boolean isQuickRegEnabled, boolean vpnMandatory, boolean sipIncomingAllowed, boolean userPhoneNumberFirst, boolean isOpcodeEditable, boolean useBalanceServer, String header, String ivr, String footer, long authTime, int otherServerCount, byte[] otherServerArray, int dnsServerCount, byte[] dnsServerArray, int authServerCount, byte[] authServerArray, int reportServerCount, byte[] reportServerArray, boolean isReportEnabled) {
        if (this.authlistener != null) {
            this.authlistener.usingNewAuthSettings(server, port, vpnIpCount, vpnIpArray, vpnPortCount, vpnPortArray, balanceIp, balancePort, isQuickRegEnabled, vpnMandatory, sipIncomingAllowed, userPhoneNumberFirst, isOpcodeEditable, useBalanceServer, header, ivr, footer, authTime, otherServerCount, otherServerArray, dnsServerCount, dnsServerArray, authServerCount, authServerArray, reportServerCount, reportServerArray, isReportEnabled);
        }
    }

}
