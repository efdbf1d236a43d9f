/*
 * Wraps one SharedPreferences file per instance, chosen by name in getInstance and opened in
 * private mode. Reads pass straight through with the caller's default, and each write is committed
 * at once. getInstance builds a new wrapper on every call, but wrappers on the same file name read
 * the same stored values.
 */
package com.valvivo.read.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's preferences: the default file, or a named one such as PREF_LOGIN_FILE.
 */
public class SharedPreferencesHelper {

    /**
     * Saved sign-ins: account -> "account||password||avatar".
     */
    public static final String PREF_LOGIN_FILE = "login_accounts";

    private static final String PREF_DEFAULT_FILE = "read_prefs";

    private SharedPreferences prefs;

    private SharedPreferencesHelper(Context context, String file) {
        // MODE_PRIVATE keeps the file readable by this app only.
        prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return getInstance(context, PREF_DEFAULT_FILE);
    }

    public static SharedPreferencesHelper getInstance(Context context, String file) {
        // A new wrapper on each call, so holding one instance is not needed between reads and
        // writes.
        return new SharedPreferencesHelper(context, file);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // commit writes synchronously before returning, so a value set here can be read back as
        // soon as the call ends, at the cost of blocking the calling thread.
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public Map<String, ?> getAlldata() {
        // Returns every key of this file with its value; for PREF_LOGIN_FILE, that is one entry
        // per saved account.
        return prefs.getAll();
    }
}
