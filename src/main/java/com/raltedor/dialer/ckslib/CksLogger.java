/*
 * Static logging entry points that take the current ConnectionState, a tag and a message;
 * CksNativeLibrary reports failed callbacks through printError.
 */
package com.raltedor.dialer.ckslib;

import com.component.ConnectionState;

// Logging is disabled: every method is a no-op.
public class CksLogger {
    /**
     * A compile-time constant false, so code guarded by it is skipped.
     */
    public static final boolean DEBUG = false;

    public static String getLog()
    {
        // Callers get null, not an empty string, and must handle that.
        return null;
    }

    public static synchronized void addToLog(ConnectionState state, String tag, String msg) {
    }

    public static void printError(ConnectionState state, String tag, String msg) {
    }

    public static void printInfo(ConnectionState state, String tag, String msg) {
    }

    public static void printNative(ConnectionState state, String tag, String msg) {
    }

    public static void printDebug(ConnectionState state, String tag, String msg) {
    }


    public static void clearLog() {
    }
}
