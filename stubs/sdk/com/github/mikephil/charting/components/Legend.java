// Stand-in for MPAndroidChart (not served): a small working replacement of the pie chart parts the app calls.
package com.github.mikephil.charting.components;

/** The chart's legend; this replacement draws none, so only the switch is kept. */
public class Legend extends ComponentBase {
}
