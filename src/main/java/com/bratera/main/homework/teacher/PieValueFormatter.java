/*
 * Formats pie chart values as percentages with one decimal, optionally followed by the entry's raw
 * value.
 */
package com.bratera.main.homework.teacher;

import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;

import chart.BaseValueFormatter;

public class PieValueFormatter extends BaseValueFormatter {

    /**
     * Always one decimal and at least one integer digit: 12.34f gives "12.3" and 0.5f gives "0.5"
     * before the percent sign.
     */
    public DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String format(float value) {
        return decimalFormat.format(value) + "%";
    }

    @Override
    public String format(float value, PieEntry entry) {
        // entry.getValue() is cast to int, dropping any fraction.
        return format(value) + "  |  " + (int) entry.getValue();
    }
}
