/*
 * On devices that pass the AppUtils manufacturer check, this uses reflection to find the
 * GestureBoostManager singleton and set its mContext field to null. On other devices nothing
 * happens. Any lookup or access failure is printed and swallowed, so callers never see an
 * exception.
 */
package app.util;

import android.content.Context;

import com.kk.common.AppUtils;

import java.lang.reflect.Field;

/**
 * 通过反射置空 GestureBoostManager 中持有的 mContext
 */
public class GestureBoostHelper {

    public static void disableGestureBoost(Context context) {
        clearGestureBoostContext();
    }

    /**
     * 置空 mContext：仅限特定设备
     */
    private static void clearGestureBoostContext() {
        if (AppUtils.isTargetManufacturerAlt()) {
            try {
                Class clazz = Class.forName("android.gestureboost.GestureBoostManager");

                //获取属性
                Field mGestureBoostManagerField = clazz.getDeclaredField("sGestureBoostManager");
                mGestureBoostManagerField.setAccessible(true);
                // Reads the static singleton; if it is null, the instance-field read below throws
                // and the Throwable branch catches it.
                Object gestureBoostManger = mGestureBoostManagerField.get(clazz);

                Field mContextField = clazz.getDeclaredField("mContext");
                mContextField.setAccessible(true);
                Object mContext = mContextField.get(gestureBoostManger);

                if (null != mContext) {
                    mContextField.set(gestureBoostManger, null);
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
