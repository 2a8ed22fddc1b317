package com.taldevo.nimbusnote.material.v4.views;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.FrameLayout;

import com.bvblogic.nimbusnote.R;

/**
 * Creates Snackbar instances with the app's primary color for the action text.
 * When no view is given, the activity's content view is used.
 */
public class SnackbarCompat {

    public static Snackbar getInstance(Context context, int resId) {
        return getInstance(context, context.getString(resId));
    }

    public static Snackbar getInstance(Context context, String message) {
        return getInstance(context, null, message);
    }

    public static Snackbar getInstance(Context context, View view, int resId) {
        return getInstance(context, view, context.getString(resId));
    }

    public static Snackbar getInstance(Context context, View view, String message) {
        // When view is null, context must be an Activity, or the cast throws ClassCastException.
        return Snackbar.make(view != null ? view : ((Activity) context).findViewById(android.R.id.content), message, Snackbar
                .LENGTH_LONG).setActionTextColor(context.getResources().getColor(R.color.primary));
    }

    /**
     * Method returns instance of Snackbar with a 24dp bottom margin
     *
     * @param context - Activity context
     * @param message - message to be shown
     * @return instance of Snackbar
     */
    public static Snackbar getInstanceForTooltip(Context context, String message) {
        Snackbar bar = getInstance(context, null, message);
        android.view.View view = bar.getView();
        // The cast requires the parent Snackbar chose to give its view FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // At density 3 this is 72 px.
        params.bottomMargin = DeviceUtils.getRealPixelsFromDp(24);
        view.setLayoutParams(params);
        return bar;
    }
}
