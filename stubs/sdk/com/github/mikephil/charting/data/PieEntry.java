package com.github.mikephil.charting.data;

/**
 * Replacement of MPAndroidChart's pie entry (the library is not served): a value and an optional
 * label.
 */
public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
