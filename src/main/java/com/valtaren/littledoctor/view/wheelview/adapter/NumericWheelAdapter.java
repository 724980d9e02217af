/*
 * Keeps only a range and a label list: the range sets how many rows a wheel offers, the list
 * supplies their text by index, so the list needs at least that many entries.
 */
package com.valtaren.littledoctor.view.wheelview.adapter;

import android.content.Context;

import java.util.List;

/**
 * Wheel adapter with maxValue - minValue + 1 items; item i shows labels.get(i).
 */
public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final List<String> labels;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, List<String> labels) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.labels = labels;
    }

    public int getItemsCount() {
        // Inclusive range: minValue 0 and maxValue 23 give 24 rows, indices 0 to 23.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        return labels.get(index);
    }
}
