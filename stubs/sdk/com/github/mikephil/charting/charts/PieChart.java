// Stand-in for MPAndroidChart (not served): a small working replacement of the pie chart parts the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.renderer.PieChartRenderer;

/**
 * Draws the data set as slices clockwise from the top, with a hole in the middle, each slice's
 * value (formatted, in percent when asked) inside it or on a line outside it, and its label; the
 * hole sits in a see-through ring.
 * Touches and animation are not replayed: animateY just redraws.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PieChartRenderer renderer = new PieChartRenderer();
    private Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean drawCenterText = true;
    /**
     * rotationEnabled, highlightPerTap and drawCenterText are stored but never read here. In
     * MPAndroidChart they turn on spinning the pie by drag, highlighting a slice on tap, and
     * drawing the centre text; this stub also has no centre text.
     */
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int transparentCircleAlpha = 100;
    private final float[] extraOffsets = new float[4];

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public PieChartRenderer getRenderer() {
        return renderer;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        // This only sets the view's clickable flag. MPAndroidChart's setTouchEnabled switches the
        // chart's own gesture handling on or off.
        setClickable(enabled);
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing. MPAndroidChart instead draws its no-data text, "No
        // chart data available." by default.
        if (data == null || data.getYValueSum() <= 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float left = extraOffsets[0] * density, top = extraOffsets[1] * density;
        float width = getWidth() - left - extraOffsets[2] * density;
        float height = getHeight() - top - extraOffsets[3] * density;
        float radius = Math.min(width, height) / 2 * (outside ? 0.7f : 1f);
        float cx = left + width / 2, cy = top + height / 2;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = data.getYValueSum();
        float start = -90;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = 360f * entry.getValue() / sum;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(box, start + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            drawValue(canvas, set, i, entry, sum, cx, cy, radius, Math.toRadians(start + sweep / 2), outside);
            start += sweep;
        }
        paint.setColor(Color.WHITE);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, radius * Math.max(holeRadiusPercent, transparentCircleRadiusPercent) / 100, paint);
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100, paint);
    }

    private void drawValue(Canvas canvas, PieDataSet set, int i, PieEntry entry, float sum, float cx, float cy,
                           float radius, double angle, boolean outside) {
        float value = usePercentValues ? entry.getValue() / sum * 100 : entry.getValue();
        String text = !data.isDrawValuesEnabled() ? null : data.getValueFormatter() == null
                ? String.valueOf(value) : data.getValueFormatter().getPieLabel(value, entry);
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        // The size is scaled by scaledDensity, so it follows the user's font scale. MPAndroidChart
        // converts the value text size with the plain dp density.
        paint.setTextSize(data.getValueTextSize() * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(data.getValueTextColor());
        if (outside) {
            float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100;
            float r2 = radius * (1 + set.getValueLinePart1Length());
            float x2 = cx + r2 * cos, y2 = cy + r2 * sin;
            float x3 = x2 + Math.signum(cos) * radius * set.getValueLinePart2Length();
            paint.setColor(set.getValueLineColor(i));
            canvas.drawLine(cx + r1 * cos, cy + r1 * sin, x2, y2, paint);
            canvas.drawLine(x2, y2, x3, y2, paint);
            paint.setColor(data.getValueTextColor());
            paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            if (text != null) {
                canvas.drawText(text, x3, y2, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                Paint labels = renderer.getPaintEntryLabels();
                labels.setTextAlign(paint.getTextAlign());
                canvas.drawText(entry.getLabel(), x3, y2 + labels.getTextSize(), labels);
            }
        } else {
            float r = radius * (1 + holeRadiusPercent / 100) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            if (text != null) {
                canvas.drawText(text, cx + r * cos, cy + r * sin, paint);
            }
            if (drawEntryLabels && entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), cx + r * cos, cy + r * sin + paint.getTextSize(), renderer.getPaintEntryLabels());
            }
        }
    }
}
