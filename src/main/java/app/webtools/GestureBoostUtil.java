/*
 * Uses reflection to null the context held by a framework gesture-boost singleton, but only on
 * devices that the AppUtils vendor check accepts; every failure is logged and swallowed.
 */
package app.webtools;

import android.content.Context;

import app.util2.AppUtils;

import java.lang.reflect.Field;

public class GestureBoostUtil {

    public static void setup(Context context) {
    }

    private static void clearGestureBoostContext() {

        if (AppUtils.isHuaweiDevice()) {
            try {
                Class clazz = Class.forName("android.gestureboost.GestureBoostManager");
                Field field = clazz.getDeclaredField("sGestureBoostManager");
                field.setAccessible(true);
                // The singleton is a static field, so the argument passed to get is ignored;
                // mContext is then read from that instance and cleared only when it is non-null.
                Object mObj = field.get(clazz);
                field = clazz.getDeclaredField("mContext");
                field.setAccessible(true);
                Object mContext = field.get(mObj);
                if (mContext != null) {
                    field.set(mObj, null);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
