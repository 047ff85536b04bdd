/*
 * Bridges java.util.logging to Android's log. reset swaps all handlers on the root logger for the
 * one given, and publish turns each record into a single Log.println call, tagged with the logger
 * name and leveled by getAndroidLevel.
 */
package net.quaritor.mobicontrol.commons;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * java.util.logging handler that forwards every record to android.util.Log
 */
public class AndroidLoggingHandler extends Handler {

    /**
     * Removing the existing root handlers first stops records from also reaching them, so the
     * given handler is left as the root logger's only handler.
     */
    public static void reset(Handler rootHandler) {
        Logger rootLogger = LogManager.getLogManager().getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(rootHandler);
    }

    @Override
    public void publish(LogRecord record) {
        String message = record.getMessage();
        // A thrown exception is appended after a newline as its full stack trace, so it lands in
        // the same log entry as the message.
        if (record.getThrown() != null) {
            message += '\n' + Log.getStackTraceString(record.getThrown());
        }
        Log.println(getAndroidLevel(record.getLevel()), record.getLoggerName(), message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }

    /**
     * Maps by threshold, highest first. For example, CONFIG (700) is below INFO (800) but at least
     * FINE (500), so it becomes DEBUG; FINER and FINEST fall below FINE and become VERBOSE.
     */
    private static int getAndroidLevel(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }
}
