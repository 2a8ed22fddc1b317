package co.lorretia.core.ui.view;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * The app's snackbar: a {@link SnackbarCompat} card with chained setters and a callback that hears
 * when it is shown and why it went away.
 */
public class SnackCompat {

    public interface Callback {
        void onShown();

        /**
         * @param event Snackbar's dismiss event (1: the action was pressed)
         */
        void onDismiss(SnackCompat snackCompat, int event);
    }

    private final Snackbar snackbar;

    private SnackCompat(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * Shown over the activity's root coordinator (or content view); the context must be an
     * Activity.
     */
    public static SnackCompat getInstance(Context context, int msgResId) {
        return getInstance(context, context.getString(msgResId));
    }

    public static SnackCompat getInstance(Context context, String msg) {
        return new SnackCompat(SnackbarCompat.getInstance(context, msg));
    }

    /**
     * Shown in the nearest suitable parent of the view.
     */
    public static SnackCompat getInstance(View view, int msgResId) {
        return getInstance(view, view.getContext().getString(msgResId));
    }

    public static SnackCompat getInstance(View view, String msg) {
        return new SnackCompat(SnackbarCompat.getInstance(view.getContext(), view, msg));
    }

    /**
     * An action that only closes the snackbar.
     */
    public SnackCompat setAction(int textResId) {
        snackbar.setAction(textResId, v -> {
        });
        return this;
    }

    public SnackCompat setAction(int textResId, View.OnClickListener listener) {
        snackbar.setAction(textResId, listener);
        return this;
    }

    /**
     * Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a time in milliseconds.
     */
    public SnackCompat setLength(int duration) {
        snackbar.setDuration(duration);
        return this;
    }

    public SnackCompat setCallback(final Callback callback) {
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                if (callback != null) callback.onShown();
            }

            @Override
            public void onDismissed(Snackbar sb, int event) {
                if (callback != null) callback.onDismiss(SnackCompat.this, event);
            }
        });
        return this;
    }

    public SnackCompat show() {
        snackbar.show();
        return this;
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public Snackbar getSnackbar() {
        return snackbar;
    }
}
