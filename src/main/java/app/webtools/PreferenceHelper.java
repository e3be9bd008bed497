/*
 * Wraps one private SharedPreferences file of the application in a lazily created singleton,
 * offering typed getters with fixed defaults and setters that write through apply. Lists are
 * stored as a single comma-joined string and split back on read, and long lists pass through their
 * string form.
 */
package app.webtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.BaseApp2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceHelper {
    private static final String separator = ",";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PreferenceHelper instance;
    private SharedPreferences prefs;

    private PreferenceHelper() {
        // Needs BaseApp2.getApplication() to return a context by the time of the first getInstance
        // call.
        prefs = BaseApp2.getApplication().getSharedPreferences(
                "com.kk.openclass", Context.MODE_PRIVATE
        );
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    public String getString(String key) {
        // Defaults when the key is absent: an empty string here, -1 for getInt, false for
        // getBoolean and 0 for getLong.
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }


    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void commit() {
        prefs.edit().commit();
    }

    public void putStringList(String key, List list) {
        if (list == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Elements are joined by their toString with a comma between them, so [a, b] becomes
        // "a,b"; an empty list stores an empty string.
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(separator);
            }
        }
        prefs.edit().putString(key, sb.toString()).apply();
    }

    public List<String> getStringList(String key) {
        String list = prefs.getString(key, "");
        if (!TextUtils.isEmpty(list)) {
            // An element that itself held a comma comes back as two entries, and the list from
            // Arrays.asList is fixed-size, so add or remove on it throws.
            String[] strings = list.split(separator);
            return Arrays.asList(strings);
        } else {
            // An absent key and a stored empty list both read back as null, not as an empty list;
            // putLongList(null) leads here too.
            return null;
        }
    }

    public void putLongList(String key, List<Long> list) {
        if (list == null) {
            prefs.edit().putString(key, "").apply();
            return;
        }

        List<String> stringList = new ArrayList<>();
        for (Long aList : list) {
            stringList.add(aList + "");
        }

        putStringList(key, stringList);
    }

    public List<Long> getLongList(String key) {
        List<Long> longList;
        List<String> stringList = getStringList(key);
        if (stringList != null) {
            longList = new ArrayList<>();
            for (String s : stringList) {
                // Long.valueOf throws NumberFormatException if any stored entry is not a number.
                longList.add(Long.valueOf(s));
            }
            return longList;
        } else {
            return null;
        }
    }

}
