/*
 * Service that, when started with extras, opens the preview screen (OnePanelActivity hosting
 * PreviewNoteFragment) for the note given by the note_global_id extra.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;

/**
 * Service create intent and start preview note activity screen
 *
 */
@Deprecated
public class StartPreviewActivityService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("LongLogTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a sticky restart, or an intent without extras starts nothing.
        if (intent != null && intent.getExtras() != null) {

            Intent previewIntent = OnePanelActivity.getStartIntent(this, PreviewNoteFragment.class);

            previewIntent.setAction("com.bvblogic.nimbusnote.activities.previewnoteactivity_PREVIEW_NOTE_REMINDER_NOTIFICATION");

            String name = intent.getStringExtra("name");
            String noteGlobalId = intent.getStringExtra("note_global_id");
            // The id is passed both as NOTE and through PreviewNoteFragment's own extras.
            previewIntent.putExtra("NOTE", noteGlobalId);
            PreviewNoteFragment.addExtrasToBaseIntent(previewIntent, noteGlobalId);

            Logger.d("StartPreviewActivityService", "name:" + name
                    + " noteGlobalId:" + noteGlobalId);


            // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP closes
            // activities above an existing instance in the task.
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(previewIntent);
        }
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }
}
