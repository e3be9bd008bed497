// Stand-in for MPAndroidChart (not served): a small working replacement of the pie chart parts the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

/** Holds the paints the pie is drawn with. */
public class PieChartRenderer {
    private final Paint entryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer() {
        entryLabelsPaint.setColor(0xFFFFFFFF);
        // This is a fixed 30 px, not the library's 13 dp.
        entryLabelsPaint.setTextSize(30f);
        entryLabelsPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintEntryLabels() {
        return entryLabelsPaint;
    }
}
