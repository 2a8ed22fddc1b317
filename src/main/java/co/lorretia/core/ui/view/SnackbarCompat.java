/*
 * Builds a long-duration Material Snackbar with the app's styling. The overloads turn a string
 * resource into text and, when no anchor view is given, fall back to the activity's root
 * coordinator view and then its content view. The final overload sets the action color, limits the
 * text to three lines and shrinks it on screens where DeviceUtils.isSmartScreen is false. For
 * coordinator or frame layout params it moves the bar to the bottom end corner with margins, then
 * it replaces the background and elevation. The Snackbar is returned unshown, so callers add
 * actions and call show() themselves.
 */
package co.lorretia.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.lorretia.core.R;
import co.lorretia.core.utils.DeviceUtils;

public class SnackbarCompat {
    public static Snackbar getInstance(Context context, int msgResId){
        return getInstance(context, context.getString(msgResId));
    }

    public static Snackbar getInstance(Context context, String msg){
        return getInstance(context, null, msg);
    }

    public static Snackbar getInstance(Context context, @Nullable View rootView, int msgResId){
        return getInstance(context, rootView, context.getString(msgResId));
    }

    /**
     * With a null rootView, context must be an Activity because it is cast to look up the anchor,
     * or a ClassCastException is thrown. R.id.root_coordinator is tried first so the Snackbar can
     * sit in a CoordinatorLayout, with the window content view as the fallback.
     */
    public static Snackbar getInstance(Context context, @Nullable View rootView, String msg){
        if(rootView == null){
            rootView = ((Activity)context).findViewById(R.id.root_coordinator);

            if(rootView == null){
                rootView = ((Activity)context).findViewById(android.R.id.content);
            }
        }

        Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG)
                .setActionTextColor(context.getResources().getColor(R.color.primary));

        View root = snackbar.getView();
        // Elevation and margins are given to the view APIs in pixels, so the dp values are
        // converted first.
        int shadowSize = DeviceUtils.getRealPixelsFromDp(16);
        int marginSize = DeviceUtils.getRealPixelsFromDp(8);

        TextView tvText = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        tvText.setMaxLines(3);

        // The size is applied in pixel units, so the dp value is converted before use; on screens
        // where isSmartScreen is true the default text size is kept.
        if(!DeviceUtils.isSmartScreen(context)) {
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceUtils.dpToPx(8.0F, context));
        }

        // The layout params are cast to the type matching the Snackbar's parent. Any other parent type
        // keeps the Snackbar's default position and gets no margins.
        if(root.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) root.getLayoutParams();

            // On those screens the gravity stays as Snackbar set it, and only the margins change.
            if(!DeviceUtils.isSmartScreen(context)) {
                params.gravity = Gravity.END | Gravity.BOTTOM;
            }

            params.setMargins(marginSize, marginSize, marginSize, marginSize);
            root.setLayoutParams(params);
        }
        else if(root.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();

            if(!DeviceUtils.isSmartScreen(context)) {
                params.gravity = Gravity.END | Gravity.BOTTOM;
            }

            params.setMargins(marginSize, marginSize, marginSize, marginSize);
            root.setLayoutParams(params);
        }

        ViewCompat.setBackground(root, context.getDrawable(R.drawable.toolbar_layout));
        root.setElevation(shadowSize);
        return snackbar;
    }
}
