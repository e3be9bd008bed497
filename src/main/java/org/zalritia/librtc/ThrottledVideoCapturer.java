/*
 * Forwards frames handed to onFrame to the CapturerObserver given in initialize. On the way it
 * throttles them to frameIntervalMs, center-crops them to the target aspect ratio and scales them
 * to the target size. The capture lifecycle methods do nothing, so frames flow whenever a source
 * calls onFrame after initialize. changeCaptureFormat sets the target size and interval that the
 * next onFrame uses.
 */
package org.zalritia.librtc;

import android.content.Context;
import android.os.Build;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

class ThrottledVideoCapturer implements VideoCapturer, VideoSink {
    private static final String TAG = "URtcVideoCapturer";
    /**
     * Static, so shared by all instances; only shouldSkipFrame uses it.
     */
    private static int frameCount = 0;
    private CapturerObserver capturerObserver;
    private boolean started = false;
    private int fpsCounter = 0;
    private long lastFrameTimeMs = 0;
    private int frameSkipCounter = 0;
    /**
     * Row-major 3x3 maps for normalized (x, y): this one gives (x, 1 − y), mirrorMatrix gives (1 −
     * x, y) and rotate90Matrix gives (y, −x).
     */
    private float[] flipVerticalMatrix =  new float[]{
            1.f, 0.f, 0.f,
            0.f, -1.f, 1.f,
            0.f, 0.f, 1.f
    };
    private float[] mirrorMatrix = new float[]{
            -1.f, 0.f, 1.f,
            0.f, 1.f, 0.f,
            0.f, 0.f, 1.f
    };
    private float[] rotate90Matrix = new float[]{
        0.0f, 1.0f,0.0f,
        -1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f
    };
    private int frameRate = 15;
    private int targetWidth = 1280;
    private int targetHeight = 720;
    /**
     * 1000 / 15 truncated, matching frameRate.
     */
    private int frameIntervalMs = 66;

    public ThrottledVideoCapturer() {
    }

    public void startCapture(int width, int height, int framerate) {

    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    public void stopCapture() throws InterruptedException {
    }

    public void dispose() {
    }

    public boolean isScreencast() {
        return false;
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        this.targetWidth = width;
        this.targetHeight = height;
        this.frameRate = framerate;
        // Truncates, e.g. 30 fps gives 33 ms and 25 fps gives 40 ms; a frame rate of 0 divides by
        // 0.0, giving infinity, which casts to Integer.MAX_VALUE.
        this.frameIntervalMs = (int)(1000 / (double)this.frameRate);
    }

    public synchronized void onFrame(VideoFrame frame) {
        // Drop frames arriving faster than the configured frame interval.
        long tsMs = System.currentTimeMillis();
        // lastFrameTimeMs is a deadline: a frame passes only after it, and each passing frame
        // moves it forward one interval. At 66 ms, frames at 1000, 1030, 1060 and 1100 ms see
        // deadlines 1000, 1066, 1066 and 1132, so the one at 1060 is dropped. After a long gap the
        // deadline lags, and frames pass back to back until it catches up.
        if (this.lastFrameTimeMs > 0) {
            if (tsMs <= this.lastFrameTimeMs) {
                return;
            }

            this.lastFrameTimeMs += this.frameIntervalMs;
        } else {
            // The first frame only sets the deadline and passes.
            this.lastFrameTimeMs = System.currentTimeMillis();
        }

        int cropX = 0;
        int cropY = 0;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        int cropWidth = width;
        int cropHeight = height;
        // A target of -1 adopts the first frame's size, after which frames are only scaled, never
        // cropped.
        if (this.targetWidth == -1 || this.targetHeight == -1) {
            this.targetWidth = cropWidth;
            this.targetHeight = cropHeight;
        } else if (this.targetWidth != cropWidth || this.targetHeight != cropHeight) {
            // Center-crop the frame to the target aspect ratio.
            if (this.targetWidth * cropHeight <= this.targetHeight * cropWidth) {
                // Subtraction binds before >>, so this halves the excess width: a 1920x1080 frame
                // for a 4:3 target keeps 1080 × 4/3 = 1440 columns, giving cropX 240 and cropWidth
                // 1440.
                cropX = cropWidth - (int) (cropHeight * (this.targetWidth / (this.targetHeight * 1.0D))) >> 1;
                cropWidth -= cropX << 1;
            } else {
                // The same for a frame taller than the target: 640x640 for 1280x720 keeps 360
                // rows, giving cropY 140.
                cropY = cropHeight - (int) (cropWidth * (this.targetHeight / (this.targetWidth * 1.0D))) >> 1;
                cropHeight -= cropY << 1;
            }
        }

        // On this one device name, texture frames are converted to I420 before cropping.
        if(frame.getBuffer() instanceof TextureBufferImpl && Build.DEVICE.equalsIgnoreCase("capricorn")){

            VideoFrame.I420Buffer i420Buffer = frame.getBuffer().toI420();
            VideoFrame.Buffer b = i420Buffer.cropAndScale(cropX, cropY, cropWidth, cropHeight, this.targetWidth, this.targetHeight);
            VideoFrame f = new VideoFrame(b, frame.getRotation(), frame.getTimestampNs());
            if(capturerObserver != null) {
                capturerObserver.onFrameCaptured(f);
            }
            // Both the intermediate I420 buffer and the new frame are released after the observer
            // returns; the incoming frame is left to its caller.
            i420Buffer.release();
            f.release();

        } else {
            VideoFrame.Buffer b = frame.getBuffer().cropAndScale(cropX, cropY, cropWidth, cropHeight, this.targetWidth, this.targetHeight);
            VideoFrame f = new VideoFrame(b, frame.getRotation(), frame.getTimestampNs());
            if(capturerObserver != null) {
                capturerObserver.onFrameCaptured(f);
            }
            f.release();
        }
    }

    /**
     * Below 30 fps it keeps a fixed share by counter: 4 of 5 at 25, 1 of 2 at 15, 1 of 3 at 10, 1
     * of 6 at 5 and 1 of 30 at 1. Any other rate skips nothing.
     */
    @Deprecated
    private boolean shouldSkipFrame(int fps) {
        boolean skip = false;
        if (fps < 30) {
            if (25 == fps) {
                skip = frameCount % 5 == 0;
            } else if (15 == fps) {
                skip = frameCount % 2 != 0;
            } else if (10 == fps) {
                skip = frameCount % 3 != 0;
            } else if (5 == fps) {
                skip = frameCount % 6 != 0;
            } else if (1 == fps) {
                skip = frameCount % 30 != 0;
            }
        }

        frameCount++;
        return skip;
    }
}
