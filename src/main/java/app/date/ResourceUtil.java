/*
 * Static helpers that look up resources of the App singleton's package by name and type through
 * getIdentifier, and read strings, drawables and colors by id. They also turn a drawable into an
 * in-memory JPEG stream by drawing it onto a bitmap first. getIdentifier returns 0 when no
 * resource matches, and the string lookups treat that as not found.
 */
package app.date;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;

import com.bratera.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceUtil {

    private static String appName;

    /**
     * The first result is cached, including the fallback when app_name does not exist, so later
     * calls never repeat the lookup.
     */
    public static String getAppName() {
        if (appName == null) {
            appName = getStringByName("app_name");
        }
        return appName;
    }

    public static int getLayoutId(String layoutId) {
        return App.getInstance().getResources().getIdentifier(layoutId, "layout", App.getInstance().getPackageName());
    }

    public static int getStringId(String stringId) {
        return App.getInstance().getResources().getIdentifier(stringId, "string", App.getInstance().getPackageName());
    }

    public static String getString(int resId) {
        return App.getInstance().getResources().getString(resId);
    }

    public static String getStringByName(String stringName) {
        int stringId = getStringId(stringName);
        // An id of 0 means no string of that name, so the empty string is returned instead of
        // letting getString throw.
        return 0 < stringId ? App.getInstance().getResources().getString(stringId) : "";
    }

    public static String getStringOrDefaultRes(String stringName, @StringRes int defaultRes) {
        int stringId = getStringId(stringName);
        // Falls back to reading defaultRes, which must itself exist or getString throws.
        return 0 < stringId ? App.getInstance().getResources().getString(stringId) : getString(defaultRes);
    }

    public static String getStringOrDefault(String stringName, String defaultString) {
        int stringId = getStringId(stringName);
        return 0 < stringId ? App.getInstance().getResources().getString(stringId) : defaultString;
    }

    public static String getFormattedString(int resId, Object... args) {
        return App.getInstance().getResources().getString(resId, args);
    }

    public static int getDrawableId(String drawableId) {
        return App.getInstance().getResources().getIdentifier(drawableId, "drawable", App.getInstance().getPackageName());
    }

    public static Drawable getDrawableByName(String name) {
        int drawableId = getDrawableId(name);
        // An unknown name yields id 0, which getDrawable rejects with Resources.NotFoundException.
        return App.getInstance().getResources().getDrawable(drawableId);
    }

    public static Drawable getDrawable(int resId) {
        return App.getInstance().getResources().getDrawable(resId);
    }

    public static int getStyleId(String styleId) {
        return App.getInstance().getResources().getIdentifier(styleId, "style", App.getInstance().getPackageName());
    }

    public static int getViewId(String viewId) {
        return App.getInstance().getResources().getIdentifier(viewId, "id", App.getInstance().getPackageName());
    }

    public static int getColorId(String colorId) {
        return App.getInstance().getResources().getIdentifier(colorId, "color", App.getInstance().getPackageName());
    }

    public static int getArrayId(String arrayId) {
        return App.getInstance().getResources().getIdentifier(arrayId, "array", App.getInstance().getPackageName());
    }

    public static int getColor(int resId) {
        return App.getInstance().getResources().getColor(resId);
    }

    /**
     * Converts via drawableToBitmap and bitmapToStream, so the same size rules and JPEG encoding
     * apply.
     */
    public static InputStream drawableToStream(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        return bitmapToStream(bitmap);
    }

    /**
     * 把 drawable 资源转成 JPEG 输入流
     *
     * @param id drawable 资源 id
     * @return
     */
    public static InputStream getDrawableStream(int id) {
        Drawable drawable = App.getInstance().getResources().getDrawable(id);
        return drawableToStream(drawable);
    }

    public static InputStream bitmapToStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 JPEG; transparency is not kept because JPEG has no alpha channel, and the
        // whole encoding is held in memory.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, and createBitmap rejects a width or
        // height below 1. Opaque drawables get RGB_565, at 2 bytes per pixel instead of 4, since
        // no alpha has to be stored.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config =
                (drawable.getOpacity() != PixelFormat.OPAQUE) ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints into its bounds, so they are set to the full bitmap before drawing.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

}
