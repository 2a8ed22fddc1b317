/*
 * Deprecated helper that loads four Roboto typefaces from assets and applies one, chosen by enum,
 * to a TextView. init must run before set, because until then every field is null and set leaves
 * the view unchanged.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

@Deprecated
public class TypefaceUtils {
    public enum TYPEFACE{
        BOLD,
        LIGHT,
        MEDIUM,
        REGULAR
    }

    private Typeface tfBold;
    private Typeface tfLight;
    private Typeface tfMedium;
    private Typeface tfRegular;

    /**
     * Each call reloads all four fonts from the app's assets folder.
     */
    public void init(Context context){
        tfBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tfMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public void set(TextView view, TYPEFACE typeface) {
        Typeface tf = null;
        // Switching on a null enum value throws NullPointerException, so typeface must not be
        // null.
        switch (typeface){
            case BOLD:
                tf = tfBold;
                break;
            case LIGHT:
                tf = tfLight;
                break;
            case MEDIUM:
                tf = tfMedium;
                break;
            case REGULAR:
                tf = tfRegular;
                break;
            default:
                break;
        }
        if (tf != null) {
            view.setTypeface(tf);
        }
    }
}
