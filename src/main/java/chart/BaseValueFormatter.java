/*
 * Routes MPAndroidChart's two text hooks to two abstract format methods: plain values go through
 * getFormattedValue, and pie slice labels go through getPieLabel with the slice's entry.
 */
package chart;

import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** The app's chart value formatters: the text of a value, and of a pie slice's value. */
public abstract class BaseValueFormatter extends ValueFormatter {

    public abstract String format(float value);

    public abstract String format(float value, PieEntry entry);

    @Override
    public String getFormattedValue(float value) {
        return format(value);
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        return format(value, pieEntry);
    }
}
