/*
 * Loads four Roboto font files from the app assets in init and later applies one of them to a
 * TextView, chosen by the TYPEFACE enum. init must run before set, because until then every cached
 * Typeface field is null and set leaves the view untouched.
 */
package co.lorretia.note.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {

    public enum TYPEFACE {
        BOLD,
        LIGHT,
        MEDIUM,
        REGULAR
    }

    private Typeface tfBold;
    private Typeface tfLight;
    private Typeface tfMedium;
    private Typeface tfRegular;

    public void init(Context context) {

        tfBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        tfMedium = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
        tfRegular = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
    }

    public void set(TextView tv, TYPEFACE tf) {

        // Stays null if init has not loaded the matching font, which the check below relies on.
        Typeface typefaceToSet = null;

        switch (tf) {
            case BOLD:
                typefaceToSet = tfBold;
                break;
            case LIGHT:
                typefaceToSet = tfLight;
                break;
            case MEDIUM:
                typefaceToSet = tfMedium;
                break;
            case REGULAR:
                typefaceToSet = tfRegular;
                break;
        }

        // Skipping null keeps the view's current typeface instead of resetting it.
        if(typefaceToSet != null)
            tv.setTypeface(typefaceToSet);
    }
}
