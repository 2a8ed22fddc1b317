/*
 * Stand-in for the ColorPickerPreference library's ColorPickerDialog (net.margaritov) written for
 * this build: it has no Maven artifact. Instead of a hue/saturation panel the dialog offers a few
 * colour swatches, the first being the initial colour, and, when enabled, an opacity slider.
 * Tapping a swatch hands its colour, with the slider's opacity, to the listener and closes the
 * dialog. The views are built in code, so the stand-in needs no resources.
 */
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends Dialog {

    /** Receives the colour the user picked, as ARGB. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] SWATCHES = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF388E3C,
            0xFF0097A7, 0xFF1976D2, 0xFF7B1FA2, 0xFFC2185B,
    };
    private static final int COLUMNS = 4;

    private final int initialColor;
    private boolean alphaSliderVisible;
    private SeekBar alphaSlider;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        this.initialColor = initialColor;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        if (alphaSlider != null) {
            alphaSlider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(40 * density);
        int margin = Math.round(4 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);

        int[] colors = new int[SWATCHES.length + 1];
        colors[0] = initialColor;
        System.arraycopy(SWATCHES, 0, colors, 1, SWATCHES.length);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            int rgb = colors[i] & 0x00FFFFFF;
            View swatch = new View(context);
            swatch.setBackgroundColor(0xFF000000 | rgb);
            swatch.setOnClickListener(v -> pick(rgb));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }

        alphaSlider = new SeekBar(context);
        alphaSlider.setMax(255);
        alphaSlider.setProgress(Color.alpha(initialColor));
        alphaSlider.setVisibility(alphaSliderVisible ? View.VISIBLE : View.GONE);
        content.addView(alphaSlider, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(content);
    }

    private void pick(int rgb) {
        int alpha = alphaSliderVisible ? alphaSlider.getProgress() : 0xFF;
        if (listener != null) {
            listener.onColorChanged((alpha << 24) | rgb);
        }
        dismiss();
    }
}
