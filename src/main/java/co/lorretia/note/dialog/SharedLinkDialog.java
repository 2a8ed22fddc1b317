/*
 * Shows a shared link in a dialog and lets the user share it to another app, copy it to the
 * clipboard, or cancel. show fills a TextView layout with the url and builds the dialog. The
 * positive button goes to share and the negative one to copyToClipboard. The neutral button only
 * runs the default callback.
 */
package co.lorretia.note.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.utils.ThemeUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

public class SharedLinkDialog {

    public static void show(Context context, final String url) {
        View view = LayoutInflater.from(context).inflate(R.layout.get_shared_link_dialog, null, false);
        // The root of the inflated layout must itself be a TextView, or this cast fails.
        TextView textView = (TextView) view;
        textView.setText(url);

        // Positive is Share, negative is Copy and neutral is Cancel, all tinted with the primary
        // color.
        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(context.getString(com.selvotro.cropper.R.string.text_shared_link))
                .customView(view, true)
                .positiveText(context.getString(com.selvotro.cropper.R.string.text_share))
                .neutralText(context.getString(com.selvotro.cropper.R.string.text_cancel))
                .negativeText(context.getString(com.selvotro.cropper.R.string.text_copy))
                .positiveColorRes(com.selvotro.cropper.R.color.primary)
                .negativeColorRes(com.selvotro.cropper.R.color.primary)
                .neutralColorRes(com.selvotro.cropper.R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        share(context, url);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        copyToClipboard(context, url);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }
                })
                .build()
                .show();
    }

    private static void copyToClipboard(Context context, String link) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the platform "OK" string; only the link itself is pasted.
        ClipData clipData = ClipData.newPlainText(context.getResources().getString(android.R.string.ok), link);
        clipboardManager.setPrimaryClip(clipData);
    }

    private static void share(Context context, String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, link);
        intent.setType("text/plain");
        // The intent goes straight to startActivity without a chooser, so the system decides how
        // the receiving app is picked.
        context.startActivity(intent);
    }
}
