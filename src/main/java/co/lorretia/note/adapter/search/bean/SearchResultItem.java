/*
 * Carries one row of the search results list, whether a section header, a note, folder, tag,
 * attachment or control row. Static factories fill in only the fields a given row kind needs. The
 * view holders read these fields and also write back into them: a header's count and each row's
 * expanded flag change during binding and clicks.
 */
package co.lorretia.note.adapter.search.bean;

import java.util.List;

public class SearchResultItem {

    /**
     * Set only for attachment rows, so a header's counted total leaves them out even though they
     * sit in its headerItems.
     */
    public boolean excludeFromCount;


    /**
     * Row kinds; the adapter picks a view holder from this value.
     */
    public enum TYPE {
        HEADER,
        NOTE,
        NOTE_EXTENDED,
        ATTACHMENT_EXTENDED,
        FOLDER,
        TAG,
        RECENT_QUERY,
        FOOTER,
        REFINE_SEARCH,
        SEARCH_FEATURES
    }

    /**
     * Kept private so rows are built through the factories below, which set type and only the
     * fields that kind uses.
     */
    private SearchResultItem() {
    }


    /**
     * Fills type, id, icon and level directly; the shorter overloads chain into it with ico and
     * level defaulting to 0.
     */
    @Deprecated
    public SearchResultItem(TYPE type, String globalId, int ico, int level) {
        this.type = type;
        this.globalId = globalId;
        this.ico = ico;
        this.level = level;
    }

    @Deprecated
    public SearchResultItem(TYPE type, String globalId) {
        this(type, globalId, 0);
    }

    @Deprecated
    public SearchResultItem(TYPE type, String globalId, int ico) {
        this(type, globalId, ico, 0);
    }

    public static SearchResultItem getRefineSearchItem() {
        SearchResultItem item = new SearchResultItem();
        item.type = TYPE.REFINE_SEARCH;
        return item;
    }

    public static SearchResultItem getSearchFeaturesItem() {
        SearchResultItem item = new SearchResultItem();
        item.type = TYPE.SEARCH_FEATURES;
        return item;
    }

    /**
     * Plain row holding only a type and an id, for kinds such as notes, recent queries or footers.
     */
    public static SearchResultItem getObjItem(TYPE type, String globalId) {
        SearchResultItem item = new SearchResultItem();
        item.type = type;
        item.globalId = globalId;
        return item;
    }

    /**
     * Header rows start expanded; globalId holds the header's display text and headerItems holds
     * the children it counts.
     */
    public static SearchResultItem getHeaderItem(TYPE type, String globalId, int ico, List<SearchResultItem> headerItems) {
        SearchResultItem item = new SearchResultItem();
        item.type = type;
        item.headerItems = headerItems;
        item.globalId = globalId;
        item.ico = ico;
        item.expanded = true;
        return item;
    }

    public static SearchResultItem getFolderItem(TYPE type, String globalId, int ico, int level) {
        SearchResultItem item = new SearchResultItem();
        item.type = type;
        item.globalId = globalId;
        item.ico = ico;
        item.level = level;
        return item;
    }

    public static SearchResultItem getTagItem(String globalId) {
        SearchResultItem item = new SearchResultItem();
        item.type = TYPE.TAG;
        item.globalId = globalId;
        return item;
    }

    /**
     * Takes its id from the SDK item's note id and starts collapsed, so its OCR preview shows in
     * the small form first.
     */
    public static SearchResultItem getNoteExtendedItem(com.norneno.nimbussdk.net.response.entities.SearchItem searchNote) {
        SearchResultItem item = new SearchResultItem();
        item.globalId = searchNote.noteGlobalId;
        item.type = TYPE.NOTE_EXTENDED;
        item.searchNote = searchNote;
        item.expanded = false;
        return item;
    }

    /**
     * Starts expanded and is left out of header counts.
     */
    public static SearchResultItem getAttachmentExtendedItem(com.norneno.nimbussdk.net.response.entities.SearchItem searchNote) {
        SearchResultItem item = new SearchResultItem();
        item.globalId = searchNote.noteGlobalId;
        item.excludeFromCount = true;
        item.type = TYPE.ATTACHMENT_EXTENDED;
        item.searchNote = searchNote;
        item.expanded = true;
        return item;
    }


    /**
     * Either an entity id or literal display text, depending on type (headers, footers and queries
     * print it directly).
     */
    public String globalId;
    /**
     * -1 means not yet computed; the header view holder fills it on first bind and then reuses it.
     */
    public int count = -1;
    /**
     * Set only through the folder factory or the four-argument constructor.
     */
    public int level;
    /**
     * Drawable resource id; 0 means no icon and hides the header icon view.
     */
    public int ico;
    public TYPE type;

    public List<SearchResultItem> headerItems;
    /**
     * Server search hit; the note and attachment view holders rewrite some of its fields in place
     * on first bind.
     */
    public com.norneno.nimbussdk.net.response.entities.SearchItem searchNote;
    public boolean expanded;
}
