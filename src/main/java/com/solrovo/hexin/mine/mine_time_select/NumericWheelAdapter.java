/*
 * Maps each wheel index to the number min + index, formatted through an optional String.format
 * pattern. It also reports the item count and the longest label length for the wheel.
 */
package com.solrovo.hexin.mine.mine_time_select;

/**
 * Wheel adapter for the integers from min to max; index 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends: min 1 and max 12 give 12 items.
        return max - min + 1;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = min + index;
        // With the format "%02d", the value 5 becomes "05". Without a format it would be "5".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getMaximumLength() {
        // The longest number in a range always sits at one end, so only the first and last labels
        // are measured. This needs at least one item, because getItem returns null outside the
        // range.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
