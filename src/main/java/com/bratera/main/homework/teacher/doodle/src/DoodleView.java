/*
 * Holds the list of doodle items and two transforms. The first is the fit computed in
 * onSizeChanged, which scales the image to the view and centres it. The second is the user's zoom
 * and pan, kept in scale and transX/transY. onDraw applies both, toX/toY invert them, and
 * setDoodleScale recomputes the pan so the pinch focus stays put. Pen, colour and size are stored
 * here for the controller to read when a stroke starts, and changes to items or view state end in
 * refresh, which invalidates the view.
 */
package com.bratera.main.homework.teacher.doodle.src;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleShape;

import java.util.ArrayList;
import java.util.List;

/**
 * The board a teacher draws on: one image fitted into the view and centred, with the items (pen
 * strokes, texts) drawn over it in the image's own coordinates. Touches go to the
 * DoodleTouchDetector; pinch zoom stays between the min and max scale. Drawing is not cached, so
 * optimizeDrawing changes nothing here.
 */
public class DoodleView extends View implements IDoodle {
    /**
     * May be null; the board then uses the view's own size as the image size.
     */
    private final Bitmap bitmap;
    private final IDoodleListener listener;
    /**
     * Draw order is list order, so later items draw on top and undo removes the newest.
     */
    private final List<IDoodleItem> items = new ArrayList<>();
    private IDoodlePen pen = DoodlePen.BRUSH;
    private IDoodleShape shape = DoodleShape.HAND_WRITE;
    private IDoodleColor color = new DoodleColor(Color.RED);
    private float size;
    private float zoomerScale;
    private boolean editMode;
    private boolean drawableOutside;
    private boolean ready;
    private float minScale = 1f;
    private float maxScale = 5f;
    /** Fit of the image into the view: its scale, size on screen and offsets. */
    private float centerScale = 1f;
    private float centerWidth;
    private float centerHeight;
    private float centreTranX;
    private float centreTranY;
    /** The user's zoom and pan on top of the fit. */
    private float scale = 1f;
    private float transX;
    private float transY;
    private DoodleTouchDetector touchDetector;

    public DoodleView(Context context, Bitmap bitmap, boolean optimizeDrawing, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float bw = bitmap == null ? w : bitmap.getWidth();
        float bh = bitmap == null ? h : bitmap.getHeight();
        // Worked fit: a 2000x1000 image in a 1000x800 view gets scale min(0.5, 0.8) = 0.5, shows
        // at 1000x500 and is offset by 0 and 150.
        centerScale = Math.min(w / bw, h / bh);
        centerWidth = bw * centerScale;
        centerHeight = bh * centerScale;
        centreTranX = (w - centerWidth) / 2;
        centreTranY = (h - centerHeight) / 2;
        // onReady fires once, at the first non-zero size, when toX/toY and getUnitSize have a real
        // fit to work from.
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translate, then scale, so items draw in image coordinates; toX/toY map view points back
        // the same way.
        canvas.translate(centreTranX + transX, centreTranY + transY);
        canvas.scale(getAllScale(), getAllScale());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
            if (!drawableOutside) {
                // The clip is set after the bitmap is drawn, so it limits only the items to the
                // image's bounds.
                canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector, touches fall back to View's default handling.
        return touchDetector != null ? touchDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setDefaultTouchDetector(DoodleTouchDetector touchDetector) {
        this.touchDetector = touchDetector;
    }

    /** A view x to the image's x. */
    public float toX(float touchX) {
        // Inverse of onDraw's transform, e.g. with offset 0, no pan and total scale 0.5, a view x
        // of 200 is image x 400.
        return (touchX - centreTranX - transX) / getAllScale();
    }

    public float toY(float touchY) {
        return (touchY - centreTranY - transY) / getAllScale();
    }

    /** Zooms to doodleScale (kept between the min and max scale) about the view point (px, py). */
    public void setDoodleScale(float doodleScale, float px, float py) {
        // The image point under the focus is taken at the old scale, before scale changes.
        float x = toX(px);
        float y = toY(py);
        scale = Math.max(minScale, Math.min(maxScale, doodleScale));
        // Solves the pan so that point lands back at (px, py), e.g. with offset 0, image x 100 and
        // new total scale 2, a focus at 300 gives transX 100.
        transX = px - centreTranX - x * getAllScale();
        transY = py - centreTranY - y * getAllScale();
        refresh();
    }

    public float getDoodleScale() {
        return scale;
    }

    /** Moves the zoomed image by (dx, dy) view pixels. */
    public void moveDoodle(float dx, float dy) {
        // The pan is not limited here.
        transX += dx;
        transY += dy;
        refresh();
    }

    public float getAllScale() {
        return centerScale * scale;
    }

    public float getCenterWidth() {
        return centerWidth;
    }

    public float getCenterHeight() {
        return centerHeight;
    }

    public float getCentreTranY() {
        return centreTranY;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        refresh();
    }

    /** One density pixel on screen, in the image's units at the fitted scale. */
    @Override
    public float getUnitSize() {
        // E.g. density 2 and fit scale 0.5 give 4 image units per density pixel. The user's zoom
        // is not included, so tolerances follow the fit only.
        return getResources().getDisplayMetrics().density / centerScale;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setColor(IDoodleColor color) {
        this.color = color;
    }

    @Override
    public IDoodleColor getColor() {
        return color;
    }

    @Override
    public void setPen(IDoodlePen pen) {
        this.pen = pen;
    }

    @Override
    public IDoodlePen getPen() {
        return pen;
    }

    @Override
    public void setShape(IDoodleShape shape) {
        this.shape = shape;
    }

    @Override
    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    @Override
    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
        refresh();
    }

    @Override
    public boolean isDrawableOutside() {
        return drawableOutside;
    }

    @Override
    public void setDoodleMinScale(float minScale) {
        this.minScale = minScale;
        // Re-applies the current zoom about the view centre, so it is clamped into the new range
        // at once.
        setDoodleScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setDoodleMaxScale(float maxScale) {
        this.maxScale = maxScale;
        setDoodleScale(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void addItem(IDoodleItem item) {
        items.add(item);
        refresh();
    }

    @Override
    public void removeItem(IDoodleItem item) {
        items.remove(item);
        refresh();
    }

    @Override
    public List<IDoodleItem> getAllItem() {
        // Returns a new list, so callers such as the controller's find iterate a snapshot that
        // later add and remove calls do not change.
        return new ArrayList<>(items);
    }

    @Override
    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        // Removes the newest item, of whatever kind, through removeItem so the view redraws.
        removeItem(items.get(items.size() - 1));
        return true;
    }

    @Override
    public void clear() {
        items.clear();
        refresh();
    }

    @Override
    public void refresh() {
        invalidate();
    }

    /** The image at its own size with every item drawn over it, handed to onSaved. */
    @Override
    public void save() {
        // Items are in image coordinates, so drawing them straight onto a copy of the bitmap at
        // its own size, with no fit or zoom, lines them up. With no bitmap, a view-sized blank
        // bitmap is used.
        Bitmap result = bitmap != null
                ? bitmap.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        // refresh is handed over as the callback the listener can run afterwards.
        listener.onSaved(this, result, this::refresh);
    }
}
