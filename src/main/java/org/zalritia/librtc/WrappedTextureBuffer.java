/*
 * Presents an OpenGL texture with a transform matrix as a WebRTC TextureBuffer. cropAndScale and
 * scale create new buffers that share the texture id, type, rotation, timestamp, handler and
 * converter, and compose a new matrix onto a copy of this one. originalWidth and originalHeight
 * hold the size in source texture pixels, so crops of crops map back to the source, while width
 * and height are the size reported to consumers. toI420 reads the texture into memory through the
 * YuvConverter, on the given handler's thread when there is one.
 */
package org.zalritia.librtc;

import android.graphics.Matrix;
import android.os.Handler;
import android.support.annotation.Nullable;

import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

public class WrappedTextureBuffer implements VideoFrame.TextureBuffer{

    private final YuvConverter yuvConverter;
    private final Type type;
    private final int width;
    private final int height;
    private final int originalWidth;
    private final int originalHeight;
    private final int textureId;
    private final int rotation;
    /**
     * Returned as is by getTransformMatrix, so callers that change it change this buffer;
     * copyWithMatrix copies it before composing.
     */
    private final Matrix transformMatrix;
    private final Handler handler;
    private final long timestampNs;
    private Runnable releaseCallback;

    private WrappedTextureBuffer(
            int originalWidth,
            int originalHeight,
            int width,
            int height,
            Type type,
            int textureId,
            int rotation,
            long timestampNs,
            Matrix transformMatrix,
            Handler handler,
            YuvConverter yuvConverter,
            @Nullable Runnable releaseCallback
    ) {
        // Derived buffers receive their crop size in source pixels here, and their scaled output
        // size as width and height.
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = textureId;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.transformMatrix = transformMatrix;
        this.handler = handler;
        this.yuvConverter = yuvConverter;
    }

    public WrappedTextureBuffer(
            int width,
            int height,
            Type type,
            int id,
            int rotation,
            long timestampNs,
            float[] transformMatrix,
            Handler yuvToI420Handler,
            YuvConverter yuvConverter,
            @Nullable final Runnable releaseCallback
    ) {
        // A buffer made directly has no crop, so its source and reported sizes are the same.
        this.originalWidth = width;
        this.originalHeight = height;
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = id;
        // Converted once from the float-array form so that crop and scale can compose
        // android.graphics.Matrix objects.
        this.transformMatrix = RendererCommon.convertMatrixToAndroidGraphicsMatrix(transformMatrix);
        this.handler = yuvToI420Handler;
        this.yuvConverter = yuvConverter;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public VideoFrame.TextureBuffer.Type getType() {
        return this.type;
    }

    @Override
    public int getTextureId() {
        return this.textureId;
    }

    @Override
    public Matrix getTransformMatrix() {
        return this.transformMatrix;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        WrappedTextureBuffer texture = this;
        // With a handler, conversion runs at the front of its queue and the caller blocks,
        // uninterruptibly, until it returns; without one it runs on the calling thread.
        return this.handler != null ? ThreadUtils.invokeAtFrontUninterruptibly(this.handler, () -> {
            return texture.convertToI420();
        }) : this.yuvConverter.convert(this);
    }

    private VideoFrame.I420Buffer convertToI420() {
        WrappedTextureBuffer texture = this;
        return this.yuvConverter.convert(texture);
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    @Override
    public void release() {
        YuvConverter yuv = this.yuvConverter;
        Runnable cb = this.releaseCallback;
        // retain keeps no count, so every release call runs the callback when one is set.
        if(cb != null) cb.run();
    }

    @Override
    public void retain() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        Matrix cropAndScaleMatrix = new Matrix();

        // The crop rectangle, in this buffer's pixels, becomes normalized texture coordinates with
        // y measured from the bottom. For a 1280x720 buffer and crop (160, 0, 960, 720), this
        // translates by (0.125, 0) and scales by (0.75, 1).
        cropAndScaleMatrix.preTranslate((float)cropX / (float)this.width,
                (float)(this.height - (cropY + cropHeight)) / (float)this.height);
        cropAndScaleMatrix.preScale((float)cropWidth / (float)this.width,
                (float)cropHeight / (float)this.height);

        // Maps the crop back to source pixels: if this buffer reports 640 wide over a 1280-pixel
        // source, a 320-pixel crop becomes 640.
        int newCropWidth = Math.round((float) (this.originalWidth * cropWidth) / this.width);
        int newCropHeight = Math.round((float) (this.originalHeight * cropHeight) / this.height);

        return this.copyWithMatrix(cropAndScaleMatrix, newCropWidth, newCropHeight, scaleWidth, scaleHeight);
    }

    /**
     * For derived buffers this is the crop size in source pixels, not the full texture size.
     */
    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public Handler getHandler() {
        return handler;
    }

    public YuvConverter getYuvConverter() {
        return yuvConverter;
    }

    /**
     * Applies a whole-frame transform and gives the result the new size as both its source and its
     * reported size.
     */
    public WrappedTextureBuffer scale(Matrix transformationMatrix, int dstWidth, int dstHeight) {
        return this.copyWithMatrix(transformationMatrix, dstWidth, dstHeight, dstWidth, dstHeight);
    }

    private WrappedTextureBuffer copyWithMatrix(Matrix transformMatrix, int newWidth, int newHeight, int scaleWidth, int scaleHeight){
        Matrix matrix = new Matrix(this.transformMatrix);
        // preConcat applies the new transform first, in this buffer's coordinates, and then the
        // existing mapping.
        matrix.preConcat(transformMatrix);
        this.retain();

        return new WrappedTextureBuffer(newWidth, newHeight, scaleWidth, scaleHeight,
                this.type, this.textureId, rotation, timestampNs, matrix, handler, yuvConverter, this::release);
    }
}
