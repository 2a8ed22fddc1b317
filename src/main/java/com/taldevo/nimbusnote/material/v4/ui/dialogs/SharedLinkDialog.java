/*
 * Shows a link in a dialog with three buttons: Share sends it to other apps as plain text, Copy
 * puts it on the clipboard, and Cancel only closes. It builds its MaterialDialog directly rather
 * than through BaseDialogCompat. It therefore sets the theme and button colours itself and has no
 * keyboard-hiding listeners.
 */
package com.taldevo.nimbusnote.material.v4.ui.dialogs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;

public class SharedLinkDialog {

    public static void show(Context context, String url){
        TextView customView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.get_shared_link_dialog, null, false);
        customView.setText(url);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(context.getString(R.string.text_shared_link))
                .customView(customView, true)
                .positiveText(context.getString(R.string.text_share))
                .neutralText(context.getString(R.string.text_cancel))
                .negativeText(context.getString(R.string.text_copy))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .neutralColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    // The positive button is Share, the negative button is Copy and the neutral
                    // button is Cancel, matching the texts set above.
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
                        //do nothing return
                    }
                }).build();

        dialog.show();
    }


    private static void copyToClipboard(Context context, String strSharedLink) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the text of the platform's OK string; only strSharedLink is the clip's
        // content.
        ClipData clip = ClipData.newPlainText(context.getResources().getString(android.R.string.ok),
                strSharedLink);
        clipboard.setPrimaryClip(clip);
    }

    private static void share(Context context, String strSharedLink) {
        // ACTION_SEND with type text/plain and the link as EXTRA_TEXT lets any app that accepts
        // shared plain text handle it. It is started from the given context with no chooser around
        // it.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, strSharedLink);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

}
