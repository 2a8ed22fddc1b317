/*
 * Keeps the colour only in the slider positions: getColor rebuilds it from them each time,
 * showColor paints the swatch with it, and a user's slider move repaints the swatch and notifies
 * the listener. Hiding the alpha slider makes getColor return opaque colours.
 */
package ablack13.bulletor.android.format.color;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour picker shown in a popup from the colour panel's palette button: a swatch of the current
 * colour above sliders for hue, saturation, brightness and (when enabled) opacity. Every move of a
 * slider reports the new colour to the listener.
 */
public class ColorPickerViewV4 extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final View swatch;
    private final SeekBar hueBar;
    private final SeekBar saturationBar;
    private final SeekBar brightnessBar;
    private final SeekBar alphaBar;
    private OnColorChangedListener listener;

    public ColorPickerViewV4(Context context, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);

        // The initial colour is split into hue in degrees and saturation and brightness as 0..1
        // fractions, which seed the sliders.
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);

        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        // Ranges: hue 0..360, saturation and brightness 0..100 (percent), alpha 0..255. Opaque red
        // 0xFFFF0000 gives hsv (0, 1, 1), so the bars start at 0, 100, 100 and 255.
        hueBar = addBar(360, Math.round(hsv[0]));
        saturationBar = addBar(100, Math.round(hsv[1] * 100));
        brightnessBar = addBar(100, Math.round(hsv[2] * 100));
        alphaBar = addBar(255, Color.alpha(initialColor));
        // Needed because onProgressChanged skips the programmatic setProgress calls made in
        // addBar, so the swatch would otherwise stay unpainted.
        showColor();
    }

    /**
     * The view the popup is opened from; the picker takes most of that window's width.
     */
    public void setAnchor(View anchor) {
        if (anchor != null) {
            // Four fifths of the root view's width, e.g. 1080 px gives 864 px; a null anchor
            // leaves the width unchanged.
            setMinimumWidth(anchor.getRootView().getWidth() * 4 / 5);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaBar.setVisibility(visible ? VISIBLE : GONE);
        showColor();
    }

    public int getColor() {
        // A hidden alpha slider counts as fully opaque, 0xFF, whatever its position.
        int alpha = alphaBar.getVisibility() == VISIBLE ? alphaBar.getProgress() : 0xFF;
        return Color.HSVToColor(alpha, new float[]{
                hueBar.getProgress(), saturationBar.getProgress() / 100f, brightnessBar.getProgress() / 100f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves report; setProgress from code does not reach the listener.
        if (!fromUser) return;
        showColor();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private SeekBar addBar(int max, int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        addView(bar, params);
        return bar;
    }

    private void showColor() {
        swatch.setBackgroundColor(getColor());
    }

    private int dp(int value) {
        // Converts dp to pixels, rounded; at density 2.0, 12 dp is 24 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
