/*
 * Static helpers over Android SharedPreferences. Each call reopens the named file in MODE_PRIVATE.
 * Writes use commit or apply depending on isCommit. Reads and writes pick the accessor from the
 * runtime type of the value or default: String, Integer, Boolean, Float or Long.
 */
package com.dradatro.topsdk.data.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    public static void clear(Context context, String spName, boolean isCommit) {
        SharedPreferences.Editor sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        sp.clear();
        // commit writes synchronously and its boolean result is dropped here, while apply queues
        // the write and returns at once.
        if (isCommit) {
            sp.commit();
        } else {
            sp.apply();
        }
    }

    public static boolean contains(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * The default's type picks the getter, so it must match the stored type; a String default on
     * an int entry makes SharedPreferences throw ClassCastException. A null default, or one such
     * as a Double, returns null without reading.
     */
    public static Object get(Context context, String spName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    public static Map<String, ?> getAll(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getAll();
    }

    /**
     * The returned editor is uncommitted, so the caller must call apply or commit or the edits are
     * lost.
     */
    public static SharedPreferences.Editor getSPEdit(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
    }

    /**
     * Other types are saved as toString() text, so a Double 1.5 becomes the string "1.5" and needs
     * a String default to read back; a null object throws NullPointerException there.
     */
    public static void put(Context context, String spName, String key, Object object, boolean isCommit) {
        SharedPreferences.Editor sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            sp.putString(key, (String) object);
        } else if (object instanceof Integer) {
            sp.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            sp.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            sp.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            sp.putLong(key, (Long) object);
        } else {
            sp.putString(key, object.toString());
        }
        if (isCommit) {
            sp.commit();
        } else {
            sp.apply();
        }
    }

    public static void remove(Context context, String spName, String key, boolean isCommit) {
        SharedPreferences.Editor sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        sp.remove(key);
        if (isCommit) {
            sp.commit();
        } else {
            sp.apply();
        }
    }
}
