/*
 * Supplies the app's slf4j loggers and static logging shortcuts, all writing to logcat through
 * android.util.Log. Loggers are cached by name in a concurrent map. Each LogcatLogger, like the
 * debug and info shortcuts, sends its calls through write, which fills slf4j {} placeholders,
 * appends a trailing exception's stack trace and drops below-warning messages unless the debug
 * flag is on. The flag is shared by all loggers and is set by init from the app's debuggable flag.
 * The other shortcuts call Log directly and are never gated.
 */
package com.zenbefen.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App-wide logging to logcat. The slf4j loggers used across the app come from here, so every
 * message goes through one place. Debug and info messages are written only in debuggable builds
 * (see init); warnings and errors are always written.
 */
public final class AppLogger implements ILoggerFactory {

    /**
     * Tag for the static debug and info shortcuts and the one-argument error; logger instances use
     * their own names.
     */
    private static final String TAG = "Zenbefen";

    private static final AppLogger INSTANCE = new AppLogger();

    /**
     * Starts true, so anything logged before init is still written; volatile, so the value set by
     * init is seen by loggers on other threads.
     */
    private static volatile boolean debug = true;

    private final Map<String, Logger> loggers = new ConcurrentHashMap<>();

    private AppLogger() {
    }

    /**
     * Called once by the application before anything logs. Verbose output stays on only for a
     * debuggable build.
     */
    public static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A missing ApplicationInfo counts as a release build and turns debug output off.
        debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public static ILoggerFactory getFactory() {
        return INSTANCE;
    }

    @Override
    public Logger getLogger(String name) {
        // Loggers are cached by name, so repeated calls with one name normally return the same
        // instance.
        Logger logger = loggers.get(name);
        if (logger == null) {
            logger = new LogcatLogger(name);
            loggers.put(name, logger);
        }
        return logger;
    }

    public Logger getLogger(Class<?> clazz) {
        // Keyed by simple name, so classes with the same simple name in different packages share
        // one logger.
        return getLogger(clazz.getSimpleName());
    }

    //---------------------------- static shortcuts ----------------------------

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, TAG, format, args);
    }

    /**
     * A recoverable problem: logged as a warning with its stack trace.
     */
    public static void log(String tag, String message, Throwable t) {
        // Goes straight to Log.w, so it is written whatever init decided.
        Log.w(tag, message, t);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void logError(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void logNetworkUnavailable(Logger logger) {
        // Logged as a warning, so it is written even when debug output is off.
        logger.warn("network is not available");
    }

    /**
     * Adds an interceptor that logs each request line and the response code and time.
     */
    public static void enableHttpLogging(OkHttpClient.Builder builder, final String tag) {
        // Added as an application interceptor, it logs once for each call made through the client.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long start = System.nanoTime();
                Log.d(tag, "--> " + request.method() + " " + request.url());
                Response response = chain.proceed(request);
                // The nanoTime difference divided by 1,000,000 gives whole milliseconds, so
                // 2,500,000 ns reads as 2ms. Timing stops when proceed returns, before this code
                // reads any body.
                long tookMs = (System.nanoTime() - start) / 1000000L;
                Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
                return response;
            }
        });
    }

    private static void write(int priority, String tag, String format, Object... args) {
        // Verbose, debug and info fall below WARN and are dropped when debug is off; warnings and
        // errors always pass.
        if (priority < Log.WARN && !debug) {
            return;
        }
        // arrayFormat fills each {} in order from args and, if a Throwable is left over as the
        // last arg, returns it as the throwable; format "took {} ms" with 5 gives "took 5 ms".
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
        String message = tuple.getMessage();
        Throwable t = tuple.getThrowable();
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        // Log.println is used because the priority is a variable; a null message is written as the
        // text null.
        Log.println(priority, tag, message == null ? "null" : message);
    }

    /**
     * slf4j logger writing to logcat under its name; {} placeholders are filled by slf4j's
     * MessageFormatter.
     */
    private static final class LogcatLogger extends MarkerIgnoringBase {

        private final String tag;

        LogcatLogger(String name) {
            // name is the field MarkerIgnoringBase inherits for getName; tag is the logcat form of
            // it.
            this.name = name;
            // logcat tags longer than 23 characters are rejected on older releases
            this.tag = name.length() > 23 ? name.substring(0, 23) : name;
        }

        private void log(int priority, String format, Object... args) {
            // Every level funnels into the shared write, so the debug gate applies to loggers and
            // shortcuts alike.
            write(priority, tag, format, args);
        }

        /**
         * The enabled checks mirror write's gate: trace, debug and info follow the debug flag.
         */
        @Override public boolean isTraceEnabled() { return debug; }
        @Override public void trace(String msg) { log(Log.VERBOSE, msg); }
        @Override public void trace(String format, Object arg) { log(Log.VERBOSE, format, arg); }
        @Override public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, format, arg1, arg2); }
        @Override public void trace(String format, Object... arguments) { log(Log.VERBOSE, format, arguments); }
        /**
         * The Throwable overloads pass the exception as the only argument; with no {} to take it,
         * MessageFormatter returns it as the throwable and write appends its stack trace.
         */
        @Override public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

        @Override public boolean isDebugEnabled() { return debug; }
        @Override public void debug(String msg) { log(Log.DEBUG, msg); }
        @Override public void debug(String format, Object arg) { log(Log.DEBUG, format, arg); }
        @Override public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, format, arg1, arg2); }
        @Override public void debug(String format, Object... arguments) { log(Log.DEBUG, format, arguments); }
        @Override public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

        @Override public boolean isInfoEnabled() { return debug; }
        @Override public void info(String msg) { log(Log.INFO, msg); }
        @Override public void info(String format, Object arg) { log(Log.INFO, format, arg); }
        @Override public void info(String format, Object arg1, Object arg2) { log(Log.INFO, format, arg1, arg2); }
        @Override public void info(String format, Object... arguments) { log(Log.INFO, format, arguments); }
        @Override public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

        /**
         * Warn and error are always enabled, matching write, which never drops them.
         */
        @Override public boolean isWarnEnabled() { return true; }
        @Override public void warn(String msg) { log(Log.WARN, msg); }
        @Override public void warn(String format, Object arg) { log(Log.WARN, format, arg); }
        @Override public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, format, arg1, arg2); }
        @Override public void warn(String format, Object... arguments) { log(Log.WARN, format, arguments); }
        @Override public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

        @Override public boolean isErrorEnabled() { return true; }
        @Override public void error(String msg) { log(Log.ERROR, msg); }
        @Override public void error(String format, Object arg) { log(Log.ERROR, format, arg); }
        @Override public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, format, arg1, arg2); }
        @Override public void error(String format, Object... arguments) { log(Log.ERROR, format, arguments); }
        @Override public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
    }
}
