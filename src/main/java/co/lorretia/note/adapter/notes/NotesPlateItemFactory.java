/*
 * Static helpers for the plate (grid) rows. getItemViewType builds one of six view types from two
 * facts about a note: whether it is downloaded and what content it has. onCreateViewHolder decodes
 * that type back into a holder class plus a synced flag. Content is chosen in priority order: a
 * first image large enough for a plate, then a non-empty short text, then the title only.
 * isValidForPlate reads only the image header from disk, so each type lookup costs file I/O but no
 * pixel memory.
 */
package co.lorretia.note.adapter.notes;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesBaseViewHolder;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesTitleDescViewHolder;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesTitleOnlyViewHolder;
import co.lorretia.note.adapter.notes.view_holders.plates.NotesPlatesTitlePreviewViewHolder;
import co.lorretia.note.db.tables.NoteObj;

import java.text.DateFormat;

public class NotesPlateItemFactory {

    /**
     * Each not-synced constant is its synced counterpart plus one; getItemViewType relies on this
     * by adding 1 for a not-synced note before adding the synced constant.
     */
    public static final int TITLE_PREVIEW_SYNCED = 1;
    public static final int TITLE_PREVIEW_NOT_SYNCED = 2;
    public static final int TITLE_DESC_SYNCED = 3;
    public static final int TITLE_DESC_NOT_SYNCED = 4;
    public static final int TITLE_SYNCED = 5;
    public static final int TITLE_NOT_SYNCED = 6;

    public static int getItemViewType(NoteObj note) {
        if (note != null) {
            // Example: a not-downloaded note with no usable image and empty short text gives 1 +
            // TITLE_SYNCED = 6, which is TITLE_NOT_SYNCED; a downloaded note with short text gives
            // 0 + 3, which is TITLE_DESC_SYNCED. The result is 1 to 6, never 0.
            int result = 0;

            if (!note.realmGet$isDownloaded()) {
                result += 1; //not synced
            }

            String preview = note.getFirstImage();
            if (isValidForPlate(preview)) {
                result += TITLE_PREVIEW_SYNCED;
            } else {
                String desc = note.realmGet$shortText();
                if (desc == null || desc.isEmpty()) {
                    result += TITLE_SYNCED;
                } else {
                    result += TITLE_DESC_SYNCED;
                }
            }
            return result;
        }
        // A null note is typed as a synced preview plate.
        return TITLE_PREVIEW_SYNCED;
    }

    public static boolean isValidForPlate(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath.replace("file://", ""), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Both sides must be at least 100 pixels, so a 150x80 image fails; when decoding fails,
        // the dimensions are -1 and the check fails too.
        return imageWidth >= 100 && imageHeight >= 100;
    }

    // second constructor argument: 1 = synced state, 2 = not synced state
    public static NotesPlatesBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, DateFormat dateFormat) {
        NotesPlatesBaseViewHolder holder;
        switch (viewType) {
            case TITLE_PREVIEW_SYNCED:
                holder = new NotesPlatesTitlePreviewViewHolder(
                        parent, 1, dateFormat
                );
                break;
            case TITLE_PREVIEW_NOT_SYNCED:
                holder = new NotesPlatesTitlePreviewViewHolder(
                        parent, 2, dateFormat
                );
                break;
            case TITLE_DESC_SYNCED:
                holder = new NotesPlatesTitleDescViewHolder(
                        parent, 1, dateFormat
                );
                break;
            case TITLE_DESC_NOT_SYNCED:
                holder = new NotesPlatesTitleDescViewHolder(
                        parent, 2, dateFormat
                );
                break;
            case TITLE_SYNCED:
                holder = new NotesPlatesTitleOnlyViewHolder(
                        parent, 1, dateFormat
                );
                break;
            case TITLE_NOT_SYNCED:
                holder = new NotesPlatesTitleOnlyViewHolder(
                        parent, 2, dateFormat
                );
                break;
            // An unknown type falls back to a not-synced, title-only plate.
            default:
                holder = new NotesPlatesTitleOnlyViewHolder(
                        parent, 2, dateFormat
                );
        }
        return holder;
    }

    public static void onBindViewHolder(NotesPlatesBaseViewHolder holder, NoteObj note, int post,
                                        LazyRecyclerBaseV2Adapter adapter,
                                        boolean isDateAddedSelected, boolean isOnlineAccount) {
        // The position is forwarded first, together with the adapter and the account flag, so the
        // plate holder can use them while binding.
        holder.onBindViewHolder(post, holder, note, adapter, isDateAddedSelected, isOnlineAccount);
    }
}
