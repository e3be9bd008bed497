package com.github.mikephil.charting.components;

/**
 * Replacement of MPAndroidChart's chart legend (the library is not served): only whether it shows.
 * PieChart draws no legend box; a chart that shows one is not among the callers.
 */
public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
