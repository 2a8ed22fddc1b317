/*
 * Every dialog starts from one preset builder, which stays open to further setup before it is
 * built.
 */
package co.lorretia.core.ui.dialog;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import co.lorretia.core.R;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;

/**
 * The app's dialog builder: the app's dialog theme and primary colour, and the keyboard hidden
 * when the dialog closes.
 */
public class BaseDialogCompat {

    /**
     * Returns the unbuilt builder. Calling dismissListener or cancelListener again on it replaces
     * the keyboard hiding set here.
     */
    public static MaterialDialog.Builder getInstance(Context context) {
        return new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .widgetColorRes(R.color.primary)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .neutralColorRes(R.color.primary)
                .dismissListener(dialogInterface -> hideKeyboard(context))
                .cancelListener(dialogInterface -> hideKeyboard(context));
    }

    /**
     * Same as {@link #getInstance(Context)}.
     */
    public static MaterialDialog.Builder getIntance(Context context) {
        return getInstance(context);
    }

    /**
     * Hiding the keyboard needs an Activity; with any other context, such as the application
     * context, closing the dialog leaves the keyboard alone.
     */
    private static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            KeyboardHelper.hide((Activity) context);
        }
    }
}
