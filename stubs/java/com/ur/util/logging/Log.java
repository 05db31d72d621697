// Stand-in for the host program (PolyScope): the host's log, written to standard error as "LEVEL message".
package com.ur.util.logging;

import java.io.PrintStream;

/**
 * Every message goes to standard error, because canLog ignores its level and returns true for each
 * one.
 */
public final class Log {
    public enum Level { TRACE, DEBUG, INFO, WARNING, ERROR }

    private Log() {
    }

    public static boolean canLog(Level level) {
        return true;
    }

    public static void trace(String message) {
        log(Level.TRACE, message, null);
    }

    public static void debug(String message) {
        log(Level.DEBUG, message, null);
    }

    public static void info(String message) {
        log(Level.INFO, message, null);
    }

    public static void warning(String message) {
        log(Level.WARNING, message, null);
    }

    public static void warning(String message, Throwable cause) {
        log(Level.WARNING, message, cause);
    }

    public static void error(String message) {
        log(Level.ERROR, message, null);
    }

    public static void error(String message, Throwable cause) {
        log(Level.ERROR, message, cause);
    }

    private static void log(Level level, String message, Throwable cause) {
        PrintStream err = System.err;
        synchronized (err) {
            err.println(level + " " + message);
            if (cause != null) {
                cause.printStackTrace(err);
            }
        }
    }
}
