/*
 * One piece of text on the doodle board, as a selectable item that keeps its text, size, colour
 * and top-left location. It measures and draws itself with one shared Paint and answers hit tests
 * through contains. Each setter that changes the drawing calls changed, which notifies the item
 * listeners and then asks the owning doodle to refresh.
 */
package com.bratera.main.homework.teacher.doodle.src;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItemListener;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A text written on the board: it can be selected, dragged, resized, recoloured and edited, and is
 * marked ready to delete while it is dragged over the delete bar.
 */
public class DoodleElement implements IDoodleSelectableItem {
    private final IDoodle doodle;
    /**
     * Top-left of the text box in image coordinates. getLocation hands out this same object, so
     * changing it moves the text without notifying anyone.
     */
    private final PointF location;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * addItemListener keeps this list free of duplicates.
     */
    private final List<IDoodleItemListener> listeners = new ArrayList<>();
    private String text;
    private float size;
    private IDoodleColor color;
    private boolean readyToDelete;

    public DoodleElement(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        this.doodle = doodle;
        this.text = text;
        this.size = size;
        this.color = color;
        location = new PointF(x, y);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        changed(1);
    }

    @Override
    public IDoodlePen getPen() {
        return DoodlePen.TEXT;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setTextSize(size);
        color.config(paint);
        // drawText takes a baseline, and ascent is negative, so subtracting it puts the top of the
        // glyphs at location.y; y 100 with ascent -37 draws the baseline at 137.
        canvas.drawText(text, location.x, location.y - paint.ascent(), paint);
    }

    @Override
    public PointF getLocation() {
        return location;
    }

    public void setLocation(float x, float y) {
        location.set(x, y);
        changed(3);
    }

    @Override
    public Rect getBounds() {
        paint.setTextSize(size);
        // Measured from (0, 0), not from location: width is the measured text and height is
        // descent minus ascent, both rounded up.
        return new Rect(0, 0, (int) Math.ceil(paint.measureText(text)), (int) Math.ceil(paint.descent() - paint.ascent()));
    }

    /** Whether the image point (x, y) is on the text, with a margin of slack around it. */
    public boolean contains(float x, float y, float slack) {
        Rect bounds = getBounds();
        // Example: location (10, 20), bounds 100 by 40 and slack 5 accept x from 5 to 115 and y
        // from 15 to 65.
        return x >= location.x - slack && x <= location.x + bounds.width() + slack
                && y >= location.y - slack && y <= location.y + bounds.height() + slack;
    }

    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
        changed(1);
    }

    @Override
    public void setColor(IDoodleColor color) {
        this.color = color;
        changed(2);
    }

    public boolean isReadyToDelete() {
        return readyToDelete;
    }

    public void setReadyToDelete(boolean readyToDelete) {
        // Only a flag: it does not call changed, so no listener hears of it and the board is not
        // refreshed.
        this.readyToDelete = readyToDelete;
    }

    @Override
    public void addItemListener(IDoodleItemListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeItemListener(IDoodleItemListener listener) {
        listeners.remove(listener);
    }

    private void changed(int property) {
        // Loops over a copy so a listener that removes itself during its callback does not break
        // the iteration; refresh runs after every listener.
        for (IDoodleItemListener listener : new ArrayList<>(listeners)) {
            listener.onPropertyChanged(property);
        }
        doodle.refresh();
    }
}
