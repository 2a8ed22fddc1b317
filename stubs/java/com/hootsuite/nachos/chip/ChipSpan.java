/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. A chip drawn in place of its text: a rounded background with the label and, when given,
 * an icon on the left or the right.
 */
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

public class ChipSpan extends ReplacementSpan implements Chip {

    private final CharSequence text;
    private final Drawable icon;
    private final Object data;
    private final int padding;
    private boolean showIconOnLeft = true;
    private int leftMargin;
    private int rightMargin;
    private int textSize = -1;
    private int chipHeight = -1;
    private int chipVerticalSpacing;
    private int maxAvailableWidth = -1;
    private Integer textColor;
    private int backgroundColor = 0xFFE0E0E0;
    private int iconBackgroundColor = Color.TRANSPARENT;
    /** Where the chip and its icon were last drawn, in the coordinates of the text layout. */
    private final RectF bounds = new RectF();
    private final RectF iconBounds = new RectF();

    public ChipSpan(Context context, CharSequence text, Drawable icon, Object data) {
        this.text = text;
        this.icon = icon;
        this.data = data;
        padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    public ChipSpan(Context context, ChipSpan chip) {
        this(context, chip.text, chip.icon, chip.data);
        showIconOnLeft = chip.showIconOnLeft;
        leftMargin = chip.leftMargin;
        rightMargin = chip.rightMargin;
        textSize = chip.textSize;
        chipHeight = chip.chipHeight;
        chipVerticalSpacing = chip.chipVerticalSpacing;
        maxAvailableWidth = chip.maxAvailableWidth;
        textColor = chip.textColor;
        backgroundColor = chip.backgroundColor;
        iconBackgroundColor = chip.iconBackgroundColor;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setShowIconOnLeft(boolean showIconOnLeft) {
        this.showIconOnLeft = showIconOnLeft;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /** In pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /** In pixels. */
    public void setChipHeight(int chipHeight) {
        this.chipHeight = chipHeight;
    }

    /** In pixels. */
    public void setChipVerticalSpacing(int chipVerticalSpacing) {
        this.chipVerticalSpacing = chipVerticalSpacing;
    }

    /** A longer label is cut short with an ellipsis. In pixels. */
    public void setMaxAvailableWidth(int maxAvailableWidth) {
        this.maxAvailableWidth = maxAvailableWidth;
    }

    /** Without a text colour the chip uses the text view's. */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setIconBackgroundColor(int iconBackgroundColor) {
        this.iconBackgroundColor = iconBackgroundColor;
    }

    /** Whether the point (in text-layout coordinates) is on the chip as last drawn. */
    public boolean isInside(float x, float y) {
        return bounds.contains(x, y);
    }

    /** Whether the point (in text-layout coordinates) is on the chip's icon as last drawn. */
    public boolean isInsideIcon(float x, float y) {
        return !iconBounds.isEmpty() && iconBounds.contains(x, y);
    }

    @Override
    public int getSize(Paint paint, CharSequence ignored, int start, int end, Paint.FontMetricsInt fm) {
        TextPaint textPaint = textPaint(paint);
        int height = height(textPaint);
        if (fm != null) {
            Paint.FontMetricsInt own = textPaint.getFontMetricsInt();
            int extra = height - (own.descent - own.ascent);
            fm.ascent = own.ascent - extra / 2 - chipVerticalSpacing / 2;
            fm.descent = own.descent + (extra - extra / 2) + (chipVerticalSpacing - chipVerticalSpacing / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return leftMargin + chipWidth(textPaint, height) + rightMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence ignored, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        TextPaint textPaint = textPaint(paint);
        int height = height(textPaint);
        Paint.FontMetricsInt own = textPaint.getFontMetricsInt();
        float chipTop = y + own.ascent - (height - (own.descent - own.ascent)) / 2f;
        float left = x + leftMargin;
        float right = left + chipWidth(textPaint, height);
        bounds.set(left, chipTop, right, chipTop + height);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, fill);

        float textLeft = left + padding;
        if (icon != null) {
            float iconLeft = showIconOnLeft ? left : right - iconWidth(height);
            iconBounds.set(iconLeft, chipTop, iconLeft + iconWidth(height), chipTop + height);
            if (iconBackgroundColor != Color.TRANSPARENT) {
                fill.setColor(iconBackgroundColor);
                canvas.drawOval(iconBounds, fill);
            }
            icon.setBounds(Math.round(iconBounds.left), Math.round(iconBounds.top + height / 4f),
                    Math.round(iconBounds.right), Math.round(iconBounds.top + height / 4f) + height / 2);
            icon.draw(canvas);
            if (showIconOnLeft) {
                textLeft += iconWidth(height);
            }
        } else {
            iconBounds.setEmpty();
        }
        CharSequence label = label(textPaint, height);
        canvas.drawText(label, 0, label.length(), textLeft, y, textPaint);
    }

    private TextPaint textPaint(Paint base) {
        TextPaint textPaint = new TextPaint(base);
        if (textSize != -1) {
            textPaint.setTextSize(textSize);
        }
        if (textColor != null) {
            textPaint.setColor(textColor);
        }
        return textPaint;
    }

    private int height(TextPaint textPaint) {
        if (chipHeight != -1) {
            return chipHeight;
        }
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        return fm.descent - fm.ascent + padding;
    }

    /**
     * The icon keeps its own proportions at half the chip's height, so the label keeps its room; it is
     * drawn in the middle of a strip as high as the chip, which takes its taps.
     */
    private int iconWidth(int height) {
        return icon == null ? 0 : icon.getIntrinsicHeight() > 0 ? height / 2 * icon.getIntrinsicWidth() / icon.getIntrinsicHeight() : height / 2;
    }

    /** The chip's width without its margins. */
    private int chipWidth(TextPaint textPaint, int height) {
        CharSequence label = label(textPaint, height);
        return padding + Math.round(textPaint.measureText(label, 0, label.length())) + padding + iconWidth(height);
    }

    private CharSequence label(TextPaint textPaint, int height) {
        if (maxAvailableWidth == -1) {
            return text;
        }
        int room = maxAvailableWidth - leftMargin - rightMargin - 2 * padding - iconWidth(height);
        return TextUtils.ellipsize(text, textPaint, Math.max(0, room), TextUtils.TruncateAt.END);
    }
}
