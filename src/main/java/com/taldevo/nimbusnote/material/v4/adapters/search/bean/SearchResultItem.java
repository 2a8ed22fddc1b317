/*
 * Describes one row of the search results list. TYPE says what kind of row it is, and the public
 * fields hold what the matching view holder reads when it binds. Each static factory fills only
 * the fields its row kind needs and leaves the rest at Java defaults. count starts at -1 so a
 * header can count its children lazily. Header rows own a list of child items and an expanded flag
 * that view holders flip in place on the shared object.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.bean;

import com.norneno.nimbussdk.net.response.entities.SearchItem;

import java.util.List;

public class SearchResultItem {
    /**
     * These are the row kinds. getRefineSearchItem, getSearchFeaturesItem, getTagItem and the two
     * extended factories fix the kind themselves, while getObjItem, getHeaderItem and
     * getFolderItem take it as a parameter.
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
        SEARCH_FEATURES,
    }

    public TYPE type;
    /**
     * Holds an id for note, folder and extended rows, but header, footer and query rows put their
     * display text here.
     */
    public String globalId;
    /**
     * Holds the nesting depth. Only getFolderItem and the four-argument constructor set it, so
     * every other item has 0.
     */
    public int level;
    /**
     * Holds a drawable resource id, where 0 means no icon. HeaderItemSearchResultViewHolder hides
     * its icon view in that case.
     */
    public int ico;
    /**
     * getHeaderItem stores the caller's list reference directly, so later changes to that list
     * show up in the header's children.
     */
    public List<SearchResultItem> headerItems;
    /**
     * A value of -1 means the children have not been counted yet. On its first bind,
     * HeaderItemSearchResultViewHolder replaces it with the number of headerItems not flagged
     * excludeFromCount, and it never recounts once the value is set.
     */
    public int count = -1;
    public boolean expanded;
    /**
     * Only getAttachmentExtendedItem sets this, which keeps attachment rows out of their header's
     * total.
     */
    public boolean excludeFromCount;
    /**
     * Holds the search hit behind extended note and attachment rows, and is null for the other
     * kinds.
     */
    public SearchItem searchNote;

    /**
     * Private so that code outside the class goes through the factories or the deprecated
     * constructors.
     */
    private SearchResultItem() {
    }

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
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = TYPE.REFINE_SEARCH;
        return searchResultItem;
    }

    public static SearchResultItem getSearchFeaturesItem() {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = TYPE.SEARCH_FEATURES;
        return searchResultItem;
    }

    public static SearchResultItem getObjItem(TYPE type, String globalId) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = type;
        searchResultItem.globalId = globalId;
        return searchResultItem;
    }

    /**
     * Header rows start expanded. globalId holds the text the header shows as its label.
     */
    public static SearchResultItem getHeaderItem(TYPE type,
                                                  String globalId, int ico,
                                                  List<SearchResultItem> headerItems) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = type;
        searchResultItem.headerItems = headerItems;
        searchResultItem.globalId = globalId;
        searchResultItem.ico = ico;
        searchResultItem.expanded = true;
        return searchResultItem;
    }

    public static SearchResultItem getFolderItem(TYPE type, String globalId, int ico, int level) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = type;
        searchResultItem.globalId = globalId;
        searchResultItem.ico = ico;
        searchResultItem.level = level;
        return searchResultItem;
    }

    public static SearchResultItem getTagItem(String globalId) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.type = TYPE.TAG;
        searchResultItem.globalId = globalId;
        return searchResultItem;
    }

    /**
     * Copies the hit's noteGlobalId into globalId and starts collapsed. searchNote must be
     * non-null, or reading noteGlobalId throws.
     */
    public static SearchResultItem getNoteExtendedItem(SearchItem searchNote) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.globalId = searchNote.noteGlobalId;
        searchResultItem.type = TYPE.NOTE_EXTENDED;
        searchResultItem.searchNote = searchNote;
        searchResultItem.expanded = false;
        return searchResultItem;
    }

    /**
     * Attachment rows start expanded, carry the hit's note id and set excludeFromCount so headers
     * skip them when counting.
     */
    public static SearchResultItem getAttachmentExtendedItem(SearchItem searchNote) {
        SearchResultItem searchResultItem = new SearchResultItem();
        searchResultItem.globalId = searchNote.noteGlobalId;
        searchResultItem.excludeFromCount = true;
        searchResultItem.type = TYPE.ATTACHMENT_EXTENDED;
        searchResultItem.searchNote = searchNote;
        searchResultItem.expanded = true;
        return searchResultItem;
    }
}
