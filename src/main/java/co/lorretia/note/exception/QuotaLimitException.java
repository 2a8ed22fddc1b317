package co.lorretia.note.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import co.lorretia.note.db.tables.NoteObj;

import com.norneno.nimbussdk.net.NimbusSDK;

/**
 * A workspace quota was reached. limit is the quota of the given type (a count for notes, bytes
 * for attachments and traffic); notes are the notes that hit it, when known.
 */
public class QuotaLimitException extends RuntimeException {

    public enum TYPE {
        NOTES, ATTACHMENTS, TRAFFIC, OCR
    }

    private final TYPE type;
    private final List<NoteObj> notes;
    private final long limit;
    private final boolean isUserWorkSpace;

    public QuotaLimitException(TYPE type, long limit, boolean isUserWorkSpace) {
        this(type, new ArrayList<>(), limit, isUserWorkSpace);
    }

    public QuotaLimitException(TYPE type, NoteObj note, long limit, boolean isUserWorkSpace) {
        this(type, Collections.singletonList(note), limit, isUserWorkSpace);
    }

    public QuotaLimitException(TYPE type, List<NoteObj> notes, long limit, boolean isUserWorkSpace) {
        super(type + " limit " + limit);
        this.type = type;
        this.notes = notes;
        this.limit = limit;
        this.isUserWorkSpace = isUserWorkSpace;
    }

    public TYPE getType() {
        return type;
    }

    public List<NoteObj> getNotes() {
        return notes;
    }

    public long getLimit() {
        return limit;
    }

    public boolean isUserWorkSpace() {
        return isUserWorkSpace;
    }

    /**
     * Whether the signed-in account has premium now.
     */
    public boolean isPremium() {
        return NimbusSDK.getAccountManager().isPremiumActive();
    }
}
