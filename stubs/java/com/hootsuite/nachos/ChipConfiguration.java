/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. The look a ChipCreator applies to a chip; -1 in any field means "leave the chip's own
 * value".
 */
package com.hootsuite.nachos;

public class ChipConfiguration {

    private final int chipSpacing;
    private final int chipTextSize;
    private final int chipHeight;
    private final int chipVerticalSpacing;
    private final int maxAvailableWidth;

    public ChipConfiguration(int chipSpacing, int chipTextSize, int chipHeight, int chipVerticalSpacing,
                             int maxAvailableWidth) {
        this.chipSpacing = chipSpacing;
        this.chipTextSize = chipTextSize;
        this.chipHeight = chipHeight;
        this.chipVerticalSpacing = chipVerticalSpacing;
        this.maxAvailableWidth = maxAvailableWidth;
    }

    /** Horizontal space between two chips, in pixels. */
    public int getChipSpacing() {
        return chipSpacing;
    }

    /** Text size, in pixels. */
    public int getChipTextSize() {
        return chipTextSize;
    }

    /** Height of a chip, in pixels. */
    public int getChipHeight() {
        return chipHeight;
    }

    /** Vertical space between two lines of chips, in pixels. */
    public int getChipVerticalSpacing() {
        return chipVerticalSpacing;
    }

    /** Widest a chip may be, in pixels: the text view's inner width. */
    public int getMaxAvailableWidth() {
        return maxAvailableWidth;
    }
}
