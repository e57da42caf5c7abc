package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Every helper uses the same private preferences file. Writes go through apply(), so they are
 * visible in memory at once and reach disk later.
 */
public class PreferencesHelper {

    private static final String TAG = "f";
    /**
     * Changing this name makes all previously stored values unreachable.
     */
    private static final String PREFS_NAME = "PrefsFile";

    /**
     * adds a value to given preferences key entry:
     * if key entry does not exist, creates one. The value is only added
     * if it is not yet contained in the key entry
     * 
     * @param context - like an activity
     * @param key - the unique PREFS key for the plain entry
     * @param value - the element value to add
     * @return true if value could be added
     */

    public static boolean add(Context context, String key, String value) {
    	
    	// A list is stored as one string with each value wrapped in '#'. Adding "a" and then "b"
    	// gives "#a#b#".
    	final String value_separator = "#";
    	
        String keyvalue = getString(context, key, "");
        // The match is on "#value#", so a value that itself contains '#' can match across two
        // entries.
        if (!keyvalue.contains(value_separator + value + value_separator)) {
            if (StringUtils.isEmpty(keyvalue)) {
                keyvalue += value_separator;
            }
            set(context, key, keyvalue + value + value_separator);
            return true;
        }
        return false;
    }

    /**
     * removes a value from given PREFS key entry
     * 
     * @param context - like an activity
     * @param key - the unique key for the plain entry
     * @param value - the element value to remove
     * @return true if value could be removed
     */
    public static boolean remove(Context context, String key, String value) {
        String keyvalue = getString(context, key, "");
        if (keyvalue.contains("#" + value + "#")) {
            // Replacing "#a#" with a single '#' keeps the neighbouring separators: "#a#b#" becomes
            // "#b#", and removing the last value leaves "#".
            keyvalue = keyvalue.replace("#" + value + "#", "#");
            set(context, key, keyvalue);
            return true;
        }
        return false;
    }

    /**
     * checks if value of given key entry contains the given string
     * 
     * @param context - like an activity
     * @param key -the unique key for the plain entry
     * @param value - the element value to check
     * @return true if value is known entry for key, false if not
     */
    public static boolean contains(Context context, String key, String value) {
        String keyvalue = getString(context, key, "");
        // A missing key reads as "", so this returns false.
        return keyvalue.contains("#" + value + "#");
    }

    /**
     * get a preference value as defined by given key
     * 
     * @param context - like an activity
     * @param key - the unique key for the plain entry
     * @return the preference value or null if no such value exists
     */
    public static String getString(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        // Returns null for a missing key. The three-argument overload lets the caller choose the
        // default instead.
        return settings.getString(key, null);
    }

    /**
     * get a preference value as defined by given key
     * 
     * @param context - like an activity
     * @param key - the unique key for the plain entry
     * @param defaultValue - the value to be returned if requested key is unknown
     * @return the preference value or the default value defined
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getString(key, defaultValue);
    }

    /**
     * get a preference boolean value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the boolean entry
     * @param defaultValue - the value to be returned if requested key is unknown
     * @return the preference value or the default value defined
     */
    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        // The boxed default is unboxed, so passing null throws NullPointerException. getInteger
        // and getLong behave the same way.
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * get a preference boolean value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the boolean entry
     * @return the preference value or the default value (false)
     */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getBoolean(key, false);
    }

    /**
     * get a preference int value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the integer entry
     * @param defaultValue - the value to be returned if requested key is
     *            unknown
     * @return the preference value or the default value defined
     */
    public static int getInteger(Context context, String key, Integer defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        // A key stored with another type throws ClassCastException here, as with every typed
        // getter.
        return settings.getInt(key, defaultValue);
    }

    /**
     * get a preference int value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the integer entry
     * @return the preference value or the default value (-1)
     */
    public static int getInteger(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        // A stored -1 looks the same as a missing key. Use contains(context, key) to tell them
        // apart.
        return settings.getInt(key, -1);
    }

    /**
     * get a preference long value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the long entry
     * @param defaultValue - the value to be returned if requested key is
     *            unknown
     * @return the preference value or the default value defined
     */
    public static long getLong(Context context, String key, Long defaultValue) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getLong(key, defaultValue);
    }

    /**
     * get a preference long value as defined by given $key
     * 
     * @param context - like an activity
     * @param key - the unique key for the long entry
     * @return the preference value or the default value (-1)
     */
    public static long getLong(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.getLong(key, -1);
    }

    /**
     * determine if there is any preference value with the $key
     * 
     * @param context - like an activity
     * @param key - the unique key name we are searching for
     * @return true if requested key is known and has a value set, false if not
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences settings = getSharedPreferences(context);
        return settings.contains(key);
    }

    /**
     * MODE_PRIVATE limits the file to this app's uid.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * set a preference boolean value for given $key
     * 
     * @return the old value previously associated with the given key or false
     *         if it didn't previously exist before
     */
    public static boolean set(Context activity, String key, boolean newValue) {
        Logger.verbose(TAG, "enter set(" + key + ", " + newValue + ")");
        // The old value is read with the typed getter first. If the key currently holds another
        // type, set throws before writing.
        boolean oldValue = getBoolean(activity, key);

        SharedPreferences settings = getSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, newValue);
        // apply() does not report failure, so the returned old value is the only result.
        editor.apply();
        
        Logger.verbose(TAG, "exit set(" + oldValue + ")");
        return oldValue;
    }

    /**
     * set a preference int value for given $key
     * 
     * @return the old value previously associated with the given key or -1 if
     *         it didn't previously exist before
     */
    public static int set(Context activity, String key, int newValue) {
        Logger.verbose(TAG, "enter set(" + key + ", " + newValue + ")");

        int oldValue = getInteger(activity, key);

        SharedPreferences settings = getSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, newValue);
        editor.apply();

        Logger.verbose(TAG, "exit set(" + oldValue + ")");
        return oldValue;
    }

    /**
     * set a preference long value for given $key
     * 
     * @return the old value previously associated with the given key or -1 if
     *         it didn't previously exist before
     */
    public static long set(Context activity, String key, long newValue) {
        Logger.verbose(TAG, "enter set(" + key + ", " + newValue + ")");

        long oldValue = getLong(activity, key);

        SharedPreferences settings = getSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, newValue);
        editor.apply();

        Logger.verbose(TAG, "exit set(" + oldValue + ")");
        return oldValue;
    }

    /**
     * set a preference String value for given $key
     * 
     * @return the old value previously associated with the given key or null if
     *         it didn't previously exist before
     */
    public static String set(Context activity, String key, String newValue) {
        Logger.verbose(TAG, "enter set(" + key + ", " + newValue + ")");

        // Returns null rather than a default when the key did not exist.
        String oldValue = getString(activity, key);

        SharedPreferences settings = getSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, newValue);
        editor.apply();

        Logger.verbose(TAG, "exit set(" + oldValue + ")");
        return oldValue;
    }
}
