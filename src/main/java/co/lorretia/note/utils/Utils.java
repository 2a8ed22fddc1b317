/*
 * Holds helpers for build-mode checks, dp conversion and error dialogs. showErrorOnUI and both
 * tryShowErrorOnUI overloads that take a Throwable first drop non-critical errors, that is quota
 * limit, note not found and unknown host, and the "Can't pick attach" message. showErrorOnUI then
 * shows the message in any build, while tryShowErrorOnUI shows the full stack trace only in
 * develop mode. Both dialogs offer copying their text to the clipboard, and exceptions from
 * showing a dialog are swallowed.
 */
package co.lorretia.note.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.note.app.App;
import co.lorretia.note.exception.QuotaLimitException;

import com.norneno.nimbussdk.net.exception.NoteNotFoundException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Utils {

    /**
     * True in a debuggable (developer) build of the app.
     */
    public static boolean isDevelopMode() {
        return co.lorretia.core.utils.Utils.isDevelopMode();
    }

    public static float dp2px(Resources resources, float dp) {
        // Scales by display density, e.g. 8dp at density 2.0 gives 16f pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    private static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null, in which case the copy is skipped silently.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("error", text));
        }
    }

    private static String getStack(Throwable error) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the full trace, including any "Caused by" chains, into the
        // string.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * True when the installed build is debuggable.
     */
    public static boolean isDebugMode() {
        // Returns false rather than throwing when the global context has not been set yet.
        return App.getGlobalAppContext() != null
                && (App.getGlobalAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Only the three listed types count as non-critical; any other Throwable is reported.
     */
    private static boolean isCriticalError(Throwable throwable) {
        if (throwable instanceof QuotaLimitException) {
            return false;
        } else return !(throwable instanceof NoteNotFoundException) && !(throwable instanceof UnknownHostException);
    }

    public static void showErrorOnUI(Throwable error, Activity activity) {
        if (!isCriticalError(error)) {
            return;
        }

        String message = error.getMessage();

        // isEmpty guards the null case before equals; a null message is not filtered and reaches
        // the dialog as empty content.
        if (!TextUtils.isEmpty(message) && message.equals("Can't pick attach")) {
            return;
        }

        if (activity != null) {
            try {
                BaseDialogCompat.getIntance(activity)
                        .title("Error message")
                        .content(message)
                        .positiveText("Copy to clipboard")
                        .onPositive((dialog, which) -> copy(message, activity))
                        .show();
            } catch (Exception ignore) {

            }
        }
    }

    public static void tryShowErrorOnUI(Throwable error, Activity activity) {

        if (!isCriticalError(error)) {
            return;
        }

        String message = error.getMessage();
        if (!TextUtils.isEmpty(message) && message.equals("Can't pick attach")) {
            return;
        }

        // Only the stack text is passed on, so the dialog shows the trace rather than the bare
        // message.
        String stack = getStack(error);
        tryShowErrorOnUI(stack, activity);
    }

    public static void tryShowErrorOnUI(String content, Activity activity) {
        // Outside develop mode this does nothing and the content is dropped.
        if (isDevelopMode()) {
            if (activity != null) {
                try {
                    BaseDialogCompat.getIntance(activity)
                            .title("Debug message")
                            .content(content)
                            .positiveText("Copy to clipboard")
                            .onPositive((dialog, which) -> copy(content, activity))
                            .show();
                } catch (Exception ignore) {

                }
            }
        }
    }


}
