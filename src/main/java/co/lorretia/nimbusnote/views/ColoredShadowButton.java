/*
 * On API 28 and later, copies the default colour of the background tint to both the ambient and
 * spot outline shadows at construction.
 */
package co.lorretia.nimbusnote.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose raised shadow takes the colour of its background tint (where the platform can
 * colour shadows).
 */
public class ColoredShadowButton extends AppCompatButton {

    public ColoredShadowButton(Context context) {
        this(context, null);
    }

    public ColoredShadowButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ColoredShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once, after super has applied the style; the default colour ignores pressed or
        // disabled states, and a later tint change leaves the shadow as it was.
        ColorStateList tint = getBackgroundTintList();
        if (tint != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOutlineAmbientShadowColor(tint.getDefaultColor());
            setOutlineSpotShadowColor(tint.getDefaultColor());
        }
    }
}
