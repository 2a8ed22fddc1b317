/*
 * A search hit, either a note or one of its attachments, built only through three factory methods
 * because the constructor is private. The factories set the flags that tell the kinds apart: an
 * offline note, an extended note that cannot be extended again, and an extended attachment marked
 * as having text attachments. Nested Attachment records where a matched word sits, with four
 * corner points for OCR hits. equals decides whether two hits are the same, using the global ids
 * and the isAttachment flag.
 */
package com.norneno.nimbussdk.net.response.entities;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchItem implements Serializable{

    public String noteGlobalId;

    public String attachmentGlobalId;
    public String[] matches;

    @NonNull
    public List<SearchItem.Attachment> attachments = new ArrayList<>();

    public String excerpt;

    public boolean loaded;
    public String displayName;

    public String type;

    public boolean hasTextAttachments;

    public boolean isAttachment;

    public boolean isExtended;

    public boolean canExtended;

    public boolean isOcrAttachmentLocalExist;

    public String ocrAttachmentGlobalId;

    private SearchItem() {
    }

    public static class Attachment implements Serializable{

        public boolean isOcr;

        public String attachmentGlobalId;

        public String noteGlobalId;
        public Poly leftTop;
        public Poly rigthBottom;
        public Poly rightTop;
        public Poly leftBottom;
        public String word;
        public String type;

        /**
         * Only the ids and the OCR flag are set here; the corner points, word and type stay null
         * until assigned.
         */
        public Attachment(String attachmentGlobalId, String noteGlobalId, boolean isOcr) {
            this.attachmentGlobalId = attachmentGlobalId;
            this.noteGlobalId = noteGlobalId;
            this.isOcr = isOcr;
        }

        public static class Poly implements Serializable{
            public float x;
            public float y;

            public Poly(float x, float y) {
                this.x = x;
                this.y = y;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Both sides must share isAttachment. Note items then match on a non-empty noteGlobalId, or
        // else on a non-empty attachmentGlobalId. Attachment items match only on a non-empty
        // attachmentGlobalId, so attachments of the same note stay distinct.
        if(o instanceof SearchItem){
            SearchItem serverItem = (SearchItem) o;

            // isExtended is not compared, so an offline note "n1" equals an extended note "n1".
            if(!TextUtils.isEmpty(noteGlobalId) && !TextUtils.isEmpty(serverItem.noteGlobalId)
                    && !isAttachment && isAttachment == serverItem.isAttachment && noteGlobalId.equals(serverItem.noteGlobalId))
                return true;

            // Also reached for note items without a note id, so two such note items still match on
            // a shared attachment id.
            return !TextUtils.isEmpty(attachmentGlobalId) && !TextUtils.isEmpty(serverItem.attachmentGlobalId)
                    && isAttachment == serverItem.isAttachment && attachmentGlobalId.equals(serverItem.attachmentGlobalId);
        }

        // Reached only when o is not a SearchItem, so the identity check here gives false.
        return super.equals(o);
    }

    public static SearchItem newOfflineNote(String noteId){
        SearchItem searchItem = new SearchItem();
        searchItem.noteGlobalId = noteId;
        searchItem.isAttachment = false;
        searchItem.isExtended = false;
        return searchItem;
    }

    public static SearchItem newExtendedNote(String noteId){
        SearchItem searchItem = new SearchItem();
        searchItem.noteGlobalId = noteId;
        searchItem.isExtended = true;
        searchItem.isAttachment = false;
        searchItem.canExtended = false;
        return searchItem;
    }

    public static SearchItem newExtendedAttachment(String noteId, String attGlobalId){
        SearchItem searchItem = new SearchItem();
        searchItem.noteGlobalId = noteId;
        searchItem.attachmentGlobalId = attGlobalId;
        searchItem.isExtended = true;
        searchItem.isAttachment = true;
        searchItem.hasTextAttachments = true;
        return searchItem;
    }
}
