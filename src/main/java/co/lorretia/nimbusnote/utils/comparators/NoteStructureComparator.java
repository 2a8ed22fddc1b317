package co.lorretia.nimbusnote.utils.comparators;

import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;

import java.util.Comparator;

/**
 * Orders the notes of a structure response by their last update, oldest first, so the newest
 * change of the pass is applied last.
 */
public class NoteStructureComparator implements Comparator<SyncNoteDownloadEntity> {

    @Override
    public int compare(SyncNoteDownloadEntity o1, SyncNoteDownloadEntity o2) {
        return Long.compare(o1.date_updated, o2.date_updated);
    }
}
