/*
 * Requests a shared link for one note, reads the JSON reply with Gson and, when a non-empty link
 * string is found, shows a dialog that can share or copy it. The reply must be an object whose
 * "body" object maps the note's global id to the link. The context passed to the constructor is
 * stored and reused for the dialog, the clipboard and the share intent. Because show casts that
 * context to NimbusActivity, callers must pass that activity. Failed responses and any reply
 * without a usable link end silently, with no dialog.
 */
package com.taldevo.nimbusnote.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.Response;

public class GetSharedLinkManager {

    private Context context;
    public GetSharedLinkManager(Context context){
        this.context=context;
    }
    /**
     * Returns at once; the link is handled later in the response callback, so nothing is returned
     * to the caller.
     */
    public void getSharedLink(final String globalId){
        URClientRequestExecutorService.makeGetSharedLinkRequest(globalId, new OnResponseListener() {
            @Override
            public void onResponseSuccessful(Response response) {
                String json = (String) response.getResponseObject();
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonRootElement = jsonParser.parse(json);
                JsonObject jsonRootObject = jsonRootElement.getAsJsonObject();
                // The error code is tested as JSON text by substring, so a quoted "-6" matches as
                // well as the number -6.
                JsonElement jsonErrorElement = jsonRootObject.get("errorCode");
                // Error codes -6 and -19 carry no link body
                if (jsonErrorElement.toString().contains("-6") || jsonErrorElement.toString().contains("-19")) {
                    return;
                }
                JsonElement jsonBodyElement = jsonRootObject.get("body");
                // A missing body, or one that is not a JSON object, ends here without a dialog.
                if (jsonBodyElement == null || !jsonBodyElement.isJsonObject()) {
                    return;
                }
                JsonObject jsonBodyObject = jsonBodyElement.getAsJsonObject();
                // The body is keyed by the same global id that was requested, so a reply for a
                // different note yields null and stops below.
                JsonElement jsonNoteShareLinkElement = jsonBodyObject.get(globalId);
                if (jsonNoteShareLinkElement == null || jsonNoteShareLinkElement.getAsString() == null) {
                    return;
                } else {
                    String resultSharedLink = jsonNoteShareLinkElement.getAsString();
                    // An empty link string is treated like no link and also shows nothing.
                    if (resultSharedLink == null || resultSharedLink.equals("")) {
                        return;
                    }
                    show(context, resultSharedLink);
                }

            }

            @Override
            public void onResponseFailed(int errorCode, String exceptionInfo) {
            }
        });
    }
    private void show(Context context, final String strSharedLink){

        // The context must be a NimbusActivity or this cast throws ClassCastException; the
        // inflated layout's root must be a TextView.
        TextView customView = (TextView) ((NimbusActivity) context).getLayoutInflater().inflate(R.layout.get_shared_link_dialog, null, false);
        customView.setText(strSharedLink);
        // The dialog theme follows the app's dark-theme setting, not the system's.
        Theme theme = ThemeUtils.isDarkTheme()? Theme.DARK : Theme.LIGHT;
        // Positive is Share, negative is Copy and neutral is Cancel; all three use the primary
        // colour.
        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getString(R.string.text_shared_link))
                .customView(customView, true)
                .positiveText(context.getString(R.string.text_share))
                .neutralText(context.getString(R.string.text_cancel))
                .negativeText(context.getString(R.string.text_copy))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .neutralColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        share(strSharedLink);
                        // The link is handed to the share intent before the default button
                        // handling runs.
                        super.onPositive(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        copyToClipboard(strSharedLink);
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }
                })
                .show();
    }


    /**
     * Replaces the current primary clip with the link as plain text; the clip label is the
     * platform's "OK" string.
     */
    private void copyToClipboard(String strSharedLink) {
        ClipboardManager clipboard = (ClipboardManager) this.context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData
                .newPlainText(
                        context.getResources().getString(android.R.string.ok),
                        strSharedLink);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Sends the link as a text/plain ACTION_SEND intent without wrapping it in a chooser, so the
     * platform decides how a receiving app is picked.
     */
    private void share(final String strSharedLink){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, strSharedLink);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
}
