/*
 * Feeds a widget list that shows at most one note: its title, its text rendered from HTML, and its
 * largest inline image. The note id is read from app preferences under a key built from the widget
 * id. onDataSetChanged loads the title and full text from the database and sets the row count to 1
 * or 0. getViewAt first renders the text through an image getter that only measures image files
 * and remembers the biggest one, then loads that file as a bitmap, then strips img tags and
 * renders the text again. oldSize and attachementPath are the state shared between the image
 * getter and getViewAt.
 */
package com.taldevo.nimbusnote.widgets.one_note;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Responsible for managing the filling of the widget data.
 */
class NoteTabFragmentOneNoteWidgetAdapter implements RemoteViewsService.RemoteViewsFactory {

    /**
     * The image getter fills in these two fields. A new image replaces the kept path only if its
     * width plus height is larger, and both fields are reset on each refresh.
     */
    private String attachementPath;
    /**
     * Built in onCreate; it returns null for every image, so no picture appears inside the text,
     * and it exists for its call to checkLargeDrawable.
     */
    private Html.ImageGetter imageGetter;
    private int widgetId;
    private Context context;
    /**
     * 1 when the saved note exists in the database, otherwise 0.
     */
    private int count;
    private String noteTitle = "";
    /**
     * Largest width plus height measured since the last refresh.
     */
    private int oldSize;
    private String noteGlobalId;
    private String noteText = "";
    private int inHeight;
    private ArrayList<Note> notes;


    NoteTabFragmentOneNoteWidgetAdapter(Context context, Intent intent) {
        Log.d("WIDGET", "NoteTextWidgetAdapter CONSTRUCTOR");
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        this.context = context;
    }

    @Override
    public void onCreate() {
        // The key is "note_one_widget_note" plus the widget id; no saved note gives null, which
        // later makes the count 0.
        noteGlobalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String identifier) {
                identifier = StringUtils.replace(identifier, "file://", "");
                identifier = identifier.trim();
                checkLargeDrawable(identifier);
                return null;
            }
        };
    }

    @Override
    public void onDataSetChanged() {
        noteGlobalId = App.getAppPreferences().getString("note_one_widget_note" + widgetId, null);
        // Reset before rendering so the largest-image choice starts fresh for the reloaded note.
        oldSize = 0;
        attachementPath = null;
        if (noteGlobalId != null && App.getDBOperation().isExistNote(noteGlobalId)) {
            Note note = Note.getNote(noteGlobalId);
            noteTitle = note.getTitle();
            noteText = App.getDBOperation().getNoteFullText(noteGlobalId);
            // The placeholder string is shown when the full text is null or the note's own text is
            // blank.
            if (noteText == null || note.getText().trim().length() == 0) {
                noteText = context.getString(R.string.text_no_text_yet);
            }
            count = 1;
        } else {
            count = 0;
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return count; // Every widget has at most 1 note
    }


    @Override
    public RemoteViews getViewAt(int position) {
        // Returned even when no note id is saved, in which case the layout is left unfilled.
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_one_note_text_container);
        if (noteGlobalId != null) {
            rv.setTextViewText(R.id.note_title, noteTitle);
            // Html.fromHtml calls the image getter for each img tag, and that is what fills
            // attachementPath; the text set here is overwritten further down.
            rv.setTextViewText(R.id.note_text, Html.fromHtml(parseImageInText(noteText), imageGetter, null));
            if (attachementPath != null) {
                try {
                    Log.d("getViewAt", "attachementPath:" + attachementPath);
                    // get() loads synchronously on this thread; an IOException is logged and
                    // leaves the image view unset.
                    Bitmap bitmap = Picasso.with(context).load("file://" + attachementPath).get();
                    rv.setImageViewBitmap(R.id.note_image, bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The stripped text is stored back into noteText, so later calls before the next
            // refresh find no img tags and keep the image path chosen on the first pass.
            noteText = noteText.replaceAll("<img[^>]*>", "");
            rv.setTextViewText(R.id.note_text, Html.fromHtml(parseImageInText(noteText), imageGetter, null));

            // Intents to make the outer RemoteView container clickable
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("NOTE", noteGlobalId);
            fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            rv.setOnClickFillInIntent(R.id.ll_note_title_container, fillInIntent);
        }

        return rv;
    }

    /**
     * Returns the custom loading layout on every call instead of null.
     */
    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return new RemoteViews(context.getPackageName(), R.layout.widget_list_adapter_loading_item);
    }

    @Override
    public int getViewTypeCount() {
        // Treat all items in the ListView the same
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * inJustDecodeBounds reads only the image size without allocating pixels. An 800x600 file
     * scores 1400 and beats a 500x500 file at 1000. A file that cannot be decoded reports -1 for
     * both sides, scores -2, and never replaces a kept path.
     */
    private void checkLargeDrawable(String identifier) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(identifier, bmOptions);
        int currentSize = bmOptions.outWidth + bmOptions.outHeight;
        if (currentSize > oldSize) {
            oldSize = currentSize;
            attachementPath = identifier;
        }
    }

    private String parseImageInText(String textForParsing) {

        // Each "#attacheloc:KEY#" placeholder is replaced by the stored value for KEY, so if "a1"
        // maps to "/x/a1.png", "#attacheloc:a1#" becomes "/x/a1.png". A null or empty map leaves
        // the text unchanged.
        HashMap<String, String> attacheLocs = App.getDBOperation().getNoteAttachementsHashMap(noteGlobalId);
        if (attacheLocs != null && attacheLocs.size() > 0) {
            for (Map.Entry<String, String> attache : attacheLocs.entrySet()) {
                String attacheId = "#attacheloc:" + attache.getKey() + "#";
                textForParsing = textForParsing.replace(attacheId, attache.getValue());
            }
        }
        return textForParsing;
    }
}
