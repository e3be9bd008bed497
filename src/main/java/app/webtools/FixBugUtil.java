/*
 * Collects device workarounds: model checks by prefix, reflective clearing of static or
 * system-service fields that keep references alive, and probes that open the camera and start a
 * recording to see whether they work. Each reflective helper looks up a hidden field and sets it
 * to null while ignoring failures, so on builds without that field it does nothing. canRecordAudio
 * reads the public audio settings declared below and leaves the computed buffer size in
 * bufferSize, and needsPermissionCheck combines both probes for one model.
 */
package app.webtools;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import app.util2.Logger;
import app.util2.UserSession;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FixBugUtil {

    public static final String TAG = "KCFixAndroidBugUtil";
    /**
     * Model prefixes that isVivoDevice matches with startsWith, so an entry also matches any
     * longer model string that begins with it; the list is filled once in the static block below.
     */
    public static List<String> vivoModels = new ArrayList<>();
    public static String rangeExpression = "$0>2110&&$0<2180";

    static {
        vivoModels.add("vivo X21");
        vivoModels.add("vivo Y85");
    }

    /**
     * Returns false for a null or empty model; otherwise it walks the list and returns true on the
     * first prefix match, for example a model equal to the first entry plus a suffix.
     */
    public static boolean isVivoDevice() {
        String mobileModel = UserSession.getInstance().getMobileModel();
        if (!TextUtils.isEmpty(mobileModel)) {
            if (vivoModels != null && vivoModels.size() > 0) {
                for (int i = 0; i < vivoModels.size(); i++) {
                    if (mobileModel.startsWith(vivoModels.get(i))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isMix2Device() {
        String mobileModel = UserSession.getInstance().getMobileModel();
        if (!TextUtils.isEmpty(mobileModel)) {
            if (mobileModel.startsWith("MIX 2")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolved once when the class loads; it stays null if the class or field lookup throws, which
     * turns clearTextLineCache into a no-op.
     */
    private static final Field textLineCachedField;

    static {
        Field field;
        try {
            Class<?> textLineClass = Class.forName("android.text.TextLine");
            field = textLineClass.getDeclaredField("sCached");
            field.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
            field = null;
        }
        textLineCachedField = field;
    }

    /**
     * 清空 android.text.TextLine 的静态缓存
     */
    public static void clearTextLineCache() {

        final Field field = textLineCachedField;
        if (field == null) {
            return;
        }

        Object cacheValue = null;
        try {
            // The field is static, so get takes a null receiver; any failure leaves cacheValue
            // null and the method returns.
            cacheValue = field.get(null);
        } catch (Exception ignored) {
        }

        if (cacheValue == null) {
            return;
        }

        // The cached value is handled as an array: each slot is set to null while the array itself
        // stays in place.
        final int N = Array.getLength(cacheValue);
        for (int i = 0; i < N; i++) {
            Array.set(cacheValue, i, null);
        }
    }

    /**
     * 置空 android.os.UserManager 的静态实例
     */
    public static void clearUserManagerInstance() {
        Field field = null;
        try {
            // A failed class or field lookup leaves field null, so nothing is changed; a failed
            // set is ignored as well.
            field = Class.forName("android.os.UserManager")
                    .getDeclaredField("sInstance");
        } catch (Exception e) {
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
            }
        }
    }

    public static void clearInputMethodViews(Context context) {
        if (context == null) {
            return;
        }
        try {
            final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }
            // All three lookups run before any field is changed, so a missing field throws into
            // the catch below without a partial update.
            final Field mCurRootView = manager.getClass().getDeclaredField("mCurRootView");
            final Field mServedView = manager.getClass().getDeclaredField("mServedView");
            final Field mNextServedView = manager.getClass().getDeclaredField("mNextServedView");

            if (!mCurRootView.isAccessible()) {
                mCurRootView.setAccessible(true);
            }

            Object obj_get = mCurRootView.get(manager);
            if (obj_get != null) {
                mCurRootView.set(manager, null);
            }

            if (!mServedView.isAccessible()) {
                mServedView.setAccessible(true);
            }

            obj_get = mServedView.get(manager);
            if (obj_get != null) {
                mServedView.set(manager, null);
            }

            if (!mNextServedView.isAccessible()) {
                mNextServedView.setAccessible(true);
            }

            obj_get = mNextServedView.get(manager);
            if (obj_get != null) {
                mNextServedView.set(manager, null);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 置空 EncryptFramworkUtils 的静态 ContentResolver
     */
    public static void clearEncryptContentResolver() {
        Field field = null;
        try {
            field = Class.forName("com.android.server.pm.EncryptFramworkUtils")
                    .getDeclaredField("sContentResolver");
        } catch (Exception e) {
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Public, mutable settings that canRecordAudio reads on every call, so changing them changes
     * the probe.
     */
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //设置采样率
    public static int sampleRate = 44100;
    //设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    //音频数据格式:PCM 16位每个样本
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Holds the value getMinBufferSize returned in the last canRecordAudio call, or 0 before any
     * call.
     */
    public static int bufferSize = 0;

    /**
     * 判断无mic风权限
     *
     * @return 录音ok返回true，否则返回false
     */
    public static boolean canRecordAudio() {
        bufferSize = 0; //清零
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // The recorder is built outside the try, so an exception from its constructor reaches the
        // caller instead of returning false.
        AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        try {
            mAudioRecord.startRecording();
            // startRecording can return without throwing while the recorder is not in the
            // recording state; that case is logged and reported as false.
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                Logger.logDebug(TAG, "\u65e0mic\u98ce\u6743\u9650");
                return false;
            } else {
                mAudioRecord.stop();
                mAudioRecord.release();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * 判断无相机权限
     *
     * @return 相机可用返回true，否则返回false
     */
    public static boolean canOpenCamera() {
        try {
            // Opening the back camera throws when it is unavailable or not permitted, which yields
            // false; on success the camera is released at once.
            Camera camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            camera.release();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean needsPermissionCheck() {
        // Every model other than the hard-coded one returns true without probing; for that model
        // the microphone probe runs only if the camera probe succeeds, because && short-circuits.
        return Build.MODEL.equals("OS105") ? (canOpenCamera() && canRecordAudio()) : true;
    }

}
