/*
 * Builds prefixed log tags that fit the platform's tag length limit and provides level-named
 * logging helpers. Only the two LOGE forms write to the Android log; the others have empty bodies
 * and discard their arguments.
 */
package com.lee.util;

import android.util.Log;

/**
 * utility class containing log helper methods.
 *
 */
public class LogUtils {
    private static final String LOG_PREFIX = "nr_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // The "nr_" prefix leaves 20 characters. A longer name keeps its first 19, giving a
        // 22-character tag, while a name of exactly 20 is kept whole, giving 23.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
    }

    public static void LOGE(final String tag, String message) {
        // Appends the calling thread's name, e.g. "; thread name: main".
        Log.e(tag, message.concat("; thread name: " + Thread.currentThread().getName()));
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }

    private LogUtils() {
    }
}
