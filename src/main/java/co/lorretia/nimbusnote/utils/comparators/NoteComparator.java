/*
 * A comparator for the notes list. The sort code and colour are read from SortTypeUtil once at
 * construction, and each comparison runs the chosen criterion; a zero result falls through to date
 * updated, newest first. Reminder lookups are cached per note id for the life of the instance, so
 * a comparator reflects the settings and reminders as they were when it was made.
 */
package co.lorretia.nimbusnote.utils.comparators;

import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.SortTypeUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders notes by the note sort chosen in the notes list (SortTypeUtil codes): title A-Z or Z-A,
 * date added, date updated, notes with a reminder (asked of reminderObjDao) or a to-do list first,
 * or notes of the chosen colour first. Ties, and unknown codes, go by date updated, newest first.
 */
public class NoteComparator implements Comparator<NoteObj> {

    private final ReminderObjDao reminderObjDao;
    private final int sort = SortTypeUtil.getNoteSort();
    private final int sortColor = SortTypeUtil.getNoteSortColor();
    /**
     * Keyed by global id, so each note's reminder check reaches reminderObjDao at most once per
     * comparator.
     */
    private final Map<String, Boolean> hasReminder = new HashMap<>();

    public NoteComparator(ReminderObjDao reminderObjDao) {
        this.reminderObjDao = reminderObjDao;
    }

    @Override
    public int compare(NoteObj o1, NoteObj o2) {
        int result;
        switch (sort) {
            case SortTypeUtil.SORT_AZ:
                result = byTitle(o1, o2);
                break;
            case SortTypeUtil.SORT_ZA:
                result = byTitle(o2, o1);
                break;
            case SortTypeUtil.SORT_19_AZ:
                result = Long.compare(o1.realmGet$dateAdded(), o2.realmGet$dateAdded());
                break;
            case SortTypeUtil.SORT_19_ZA:
                result = Long.compare(o2.realmGet$dateAdded(), o1.realmGet$dateAdded());
                break;
            case SortTypeUtil.SORT_91_AZ:
                result = Long.compare(o1.realmGet$dateUpdated(), o2.realmGet$dateUpdated());
                break;
            case SortTypeUtil.SORT_REMINDERS:
                // The arguments are reversed so that true sorts first: if o1 has a reminder and o2
                // has none, Boolean.compare(false, true) is -1 and o1 comes first.
                result = Boolean.compare(hasReminder(o2), hasReminder(o1));
                break;
            case SortTypeUtil.SORT_TODO_LISTS:
                // A note counts as having a to-do list through its flag or through a positive
                // to-do count.
                result = Boolean.compare(o2.realmGet$todoExist() || o2.realmGet$todoCount() > 0,
                        o1.realmGet$todoExist() || o1.realmGet$todoCount() > 0);
                break;
            case SortTypeUtil.SORT_BY_COLOR:
                result = Boolean.compare(o2.getColorInt() == sortColor, o1.getColorInt() == sortColor);
                break;
            default:
                // Codes with no case here leave the order entirely to the date-updated fallback.
                result = 0;
        }
        return result != 0 ? result : Long.compare(o2.realmGet$dateUpdated(), o1.realmGet$dateUpdated());
    }

    private static int byTitle(NoteObj o1, NoteObj o2) {
        String t1 = o1.realmGet$title() == null ? "" : o1.realmGet$title();
        String t2 = o2.realmGet$title() == null ? "" : o2.realmGet$title();
        return t1.compareToIgnoreCase(t2);
    }

    private boolean hasReminder(NoteObj note) {
        String id = note.realmGet$globalId();
        Boolean exists = hasReminder.get(id);
        if (exists == null) {
            // The note's own flag is tried first; with a null reminderObjDao, that flag alone
            // decides.
            exists = note.realmGet$reminderExist() || (reminderObjDao != null && reminderObjDao.get(id) != null);
            hasReminder.put(id, exists);
        }
        return exists;
    }
}
