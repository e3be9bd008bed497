/*
 * Turns gesture callbacks from DoodleTouchDetector into edits of a DoodleView. Positions arrive in
 * view pixels and are converted with toX/toY into image coordinates before any hit test, move or
 * stroke point. State carries across calls: onDown records the start point and whether a drag of
 * the selected text begins, each onScroll moves, draws or pans and then stores the point, and onUp
 * closes the drag and the stroke, so one touch must see them in that order. Every selection change
 * goes through setSelectedItem, so listeners always hear it.
 */
package com.bratera.main.homework.teacher.doodle.src;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import java.util.List;

/**
 * Turns the gestures of a DoodleView into its edits: a tap selects the text under it (or drops
 * the selection, or is reported as a plain tap), a double tap asks to edit a text, a drag moves
 * the selected text or, with the pen enabled and nothing selected, draws a stroke in the board's
 * colour and size; a pinch resizes the selected text or zooms the board.
 */
public class DoodleSelectionController {

    /**
     * Gets selection changes, then the down, move, end and scale steps of edits on the selected
     * item, each called after the item has already been changed.
     */
    public interface SelectionListener {
        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem item, boolean isSelected);

        void onSelectedItemMoved(IDoodleSelectableItem item);

        void onSelectedItemDown(IDoodleSelectableItem item);

        void onSelectedItemMoveEnd(IDoodleSelectableItem item);

        void onSelectedItemScaled(IDoodleSelectableItem item);

        void onSelectedItemDoubleClick(IDoodleSelectableItem item);
    }

    /**
     * isPenEnabled is asked on each drag made with nothing selected. onPenStart and onPenEnd
     * bracket one stroke. onSingleTap reports a tap that hit no text while nothing was selected.
     */
    public interface TouchListener {
        void onPenStart();

        void onPenEnd();

        void onSingleTap();

        boolean isPenEnabled();
    }

    private final DoodleView doodle;
    private final SelectionListener selectionListener;
    private TouchListener touchListener;
    /**
     * Assigned only in setSelectedItem. Hit tests, drags and resizes act on it only when it is a
     * DoodleElement.
     */
    private IDoodleSelectableItem selectedItem;
    private boolean supportScaleItem = true;
    /**
     * True from a down on the selected item until onUp or finishEdit; only while it is set does
     * onScroll move the item.
     */
    private boolean dragging;
    /**
     * The stroke of the current touch, null between touches.
     */
    private Stroke stroke;
    /**
     * Last touch point in image coordinates: the base of the next move delta and the first point
     * of a new stroke.
     */
    private float lastX;
    private float lastY;

    public DoodleSelectionController(DoodleView doodle, SelectionListener selectionListener) {
        this.doodle = doodle;
        this.selectionListener = selectionListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public IDoodleSelectableItem getSelectedItem() {
        return selectedItem;
    }

    /** The old item hears it is deselected after the new one is set, then the new one is selected. */
    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = selectedItem;
        if (old == item) {
            return;
        }
        selectedItem = item;
        if (old != null) {
            selectionListener.onSelectedItem(doodle, old, false);
        }
        if (item != null) {
            selectionListener.onSelectedItem(doodle, item, true);
        }
        // Redraws after either callback, including when the selection is cleared to null.
        doodle.refresh();
    }

    public void setSupportScaleItem(boolean supportScaleItem) {
        this.supportScaleItem = supportScaleItem;
    }

    /** Ends a drag of the selected item without reporting it. */
    public void finishEdit() {
        dragging = false;
    }

    void onDown(float x, float y) {
        lastX = doodle.toX(x);
        lastY = doodle.toY(y);
        // A down elsewhere starts no drag; whether the touch selects anything is settled later in
        // onSingleTap.
        if (selectedItem != null && hit(selectedItem, lastX, lastY)) {
            dragging = true;
            selectionListener.onSelectedItemDown(selectedItem);
        }
    }

    void onScroll(float x, float y, float dx, float dy) {
        float ix = doodle.toX(x);
        float iy = doodle.toY(y);
        if (dragging && selectedItem instanceof DoodleElement) {
            DoodleElement element = (DoodleElement) selectedItem;
            // Moves by the image-coordinate distance since the last event, e.g. last x 100 and now
            // 112 shifts the text 12 units right at any zoom.
            element.setLocation(element.getLocation().x + ix - lastX, element.getLocation().y + iy - lastY);
            selectionListener.onSelectedItemMoved(selectedItem);
        } else if (selectedItem == null && touchListener != null && touchListener.isPenEnabled()
                && doodle.getPen() == DoodlePen.BRUSH) {
            // The first drag event of a pen touch creates the stroke, starting at the down point
            // still held in lastX/lastY, and adds it to the board so it draws while it grows.
            if (stroke == null) {
                stroke = new Stroke(doodle.getColor().copy(), doodle.getSize(), lastX, lastY);
                doodle.addItem(stroke);
                touchListener.onPenStart();
            }
            stroke.path.lineTo(ix, iy);
            doodle.refresh();
        } else if (doodle.getDoodleScale() > 1f) {
            // Pans only when zoomed in. GestureDetector's distances are previous minus current
            // position, hence the negation so the image follows the finger.
            doodle.moveDoodle(-dx, -dy);
        }
        // Updated in every branch, so the next delta is always measured from the latest point.
        lastX = ix;
        lastY = iy;
    }

    void onUp() {
        if (dragging) {
            dragging = false;
            selectionListener.onSelectedItemMoveEnd(selectedItem);
        }
        // stroke is non-null only if touchListener was present when it started.
        if (stroke != null) {
            stroke = null;
            touchListener.onPenEnd();
        }
    }

    void onSingleTap(float x, float y) {
        IDoodleSelectableItem item = find(doodle.toX(x), doodle.toY(y));
        // A tap on empty space clears an existing selection; with nothing selected it is passed on
        // as a plain tap.
        if (item != null || selectedItem != null) {
            setSelectedItem(item);
        } else if (touchListener != null) {
            touchListener.onSingleTap();
        }
    }

    void onDoubleTap(float x, float y) {
        IDoodleSelectableItem item = find(doodle.toX(x), doodle.toY(y));
        if (item != null) {
            setSelectedItem(item);
            selectionListener.onSelectedItemDoubleClick(item);
        }
    }

    void onScale(float factor, float focusX, float focusY) {
        if (selectedItem instanceof DoodleElement && supportScaleItem) {
            // Multiplies the text size by the step factor, e.g. 40 at a factor of 1.1 becomes 44;
            // repeated pinch events compound.
            selectedItem.setSize(((DoodleElement) selectedItem).getSize() * factor);
            selectionListener.onSelectedItemScaled(selectedItem);
        } else {
            // Without a scalable selection the board zooms about the pinch focus, and DoodleView
            // clamps the result.
            doodle.setDoodleScale(doodle.getDoodleScale() * factor, focusX, focusY);
        }
    }

    /** The topmost text under the image point (x, y), or null. */
    private IDoodleSelectableItem find(float x, float y) {
        List<IDoodleItem> items = doodle.getAllItem();
        // Walks from the last added item back, the reverse of draw order, so the topmost text
        // wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof DoodleElement && hit((DoodleElement) items.get(i), x, y)) {
                return (DoodleElement) items.get(i);
            }
        }
        return null;
    }

    private boolean hit(IDoodleSelectableItem item, float x, float y) {
        // The tolerance is 8 density pixels on screen, turned into image units through
        // getUnitSize.
        return item instanceof DoodleElement && ((DoodleElement) item).contains(x, y, 8 * doodle.getUnitSize());
    }

    /** One pen stroke, in the image's coordinates. */
    private static class Stroke implements IDoodleItem {
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Colour and width are fixed at creation, with round caps and joins. The path starts at
         * (x, y), and onScroll appends points with lineTo.
         */
        Stroke(IDoodleColor color, float size, float x, float y) {
            color.config(paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            path.moveTo(x, y);
        }

        @Override
        public IDoodlePen getPen() {
            return DoodlePen.BRUSH;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }
}
