package com.dorbeno.logger;

import android.util.Log;

/**
 * Stand-in for the maker's logging library: an SLF4J-style logger ("{}" placeholders) that
 * writes to android.util.Log under the caller's class name.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void debug(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public void info(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void error(Object message) {
        Log.e(tag, String.valueOf(message));
    }

    public void error(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /** Replaces each "{}" with the next argument, as SLF4J does; arguments without a place are dropped. */
    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
