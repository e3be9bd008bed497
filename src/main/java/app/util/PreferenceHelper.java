/*
 * Lazily created singleton over one private SharedPreferences file named after the app package.
 * Getters return the caller's default or a fixed one when the key is missing (empty string, -1,
 * false, 0). Setters write with apply, which commits asynchronously. Lists are stored as one
 * comma-joined string and split back on read, and the long-list methods round-trip through the
 * string-list ones.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kk.common.BaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceHelper {

    /**
     * 逗号分隔符
     */
    private static final String       SEPARATOR = ",";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreferenceHelper instance;
    private              SharedPreferences     prefs;

    private PreferenceHelper() {
        prefs = BaseApp.getInstance().getSharedPreferences(BaseApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance() {
        if (null == instance) {
            synchronized (PreferenceHelper.class) {
                if (null == instance) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    /* 单个字段 */

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getStringWithDefault(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public int getIntWithDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanWithDefault(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public long getLongWithDefault(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    //-------------------------------------------

    public void putString(String key, String value) {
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

    /* List */
    //-------------------------------------------
    public void putStringList(String key, List strList) {
        // A null list leaves the stored value untouched, while putLongList stores an empty string
        // for null.
        if (null == strList) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Example: ["a", "b", "c"] is stored as "a,b,c"; an item that itself contains a comma
        // would split into two items on read.
        for (int i = 0; i < strList.size(); i++) {
            stringBuilder.append(strList.get(i));
            if (i != strList.size() - 1) {
                stringBuilder.append(SEPARATOR);
            }
        }

        prefs.edit().putString(key, stringBuilder.toString()).apply();
    }

    public List<String> getStringList(String key) {
        String source = prefs.getString(key, "");
        // Missing keys and empty strings, including a stored empty list, read back as null rather
        // than as an empty list. The returned list is fixed-size and backed by the split array,
        // and split drops trailing empty items.
        if (!TextUtils.isEmpty(source)) {
            String[] idArr = source.split(SEPARATOR);
            return Arrays.asList(idArr);
        }
        return null;
    }

    //-------------------------------------------
    public void putLongList(String key, List<Long> idList) {
        if (idList == null) {
            prefs.edit().putString(key, "").apply();
            return;
        }
        List<String> strList = new ArrayList<>();
        for (Long id : idList) {
            // Each value is turned into text by string concatenation, so 42L becomes "42".
            strList.add(id + "");
        }
        putStringList(key, strList);
    }

    public List<Long> getLongList(String key) {
        List<String> strList = getStringList(key);
        if (null != strList) {
            List<Long> idList = new ArrayList<>();
            for (String str : strList) {
                // Long.valueOf throws NumberFormatException if any stored item is not a decimal
                // number.
                idList.add(Long.valueOf(str));
            }
            return idList;
        }
        return null;
    }
}
