package com.github.mikephil.charting.components;

/**
 * Replacement of MPAndroidChart's chart description text (the library is not served).
 */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
