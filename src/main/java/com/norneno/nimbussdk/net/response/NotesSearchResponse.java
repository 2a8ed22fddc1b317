/*
 * Search reply made of a total count, matching note global ids, matched item ids per note,
 * annotation hits and text excerpts. Body's getters turn the raw arrays and maps into collections.
 * Each getter replaces a missing value with an empty one, so callers need no null checks.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotesSearchResponse extends Base_Response {

    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorKey() {
        return body != null ? body._errorDesc : null;
    }

    public Body body;

    public static class Body extends Base_Response_Body {

        public int totalAmount;
        public String[] global_ids;
        /**
         * Mapping of notes global IDs with their matching attachments or annotations
         */
        public Map<String, String[]> matches;
        public Annotation[] annotations;
        public Map<String, String> excerpts;

        public int getTotalAmount() {
            return totalAmount;
        }

        /**
         * A new set each call, so callers may add to it.
         */
        public Set<String> getGlobalIds() {
            // Duplicates collapse and order is lost; for example, ["a","b","a"] becomes {a, b}.
            return global_ids == null ? new HashSet<>() : new HashSet<>(Arrays.asList(global_ids));
        }

        /**
         * Builds a fresh map on each call. A null array becomes an empty mutable list, and any
         * other array becomes a fixed-size list view of it; for example, {n1:[x,y], n2:null} gives
         * {n1:[x,y], n2:[]}.
         */
        public Map<String, List<String>> getMatches() {
            Map<String, List<String>> result = new HashMap<>();
            if (matches != null) {
                for (Map.Entry<String, String[]> entry : matches.entrySet()) {
                    result.put(entry.getKey(), entry.getValue() == null ? new ArrayList<>() : Arrays.asList(entry.getValue()));
                }
            }
            return result;
        }

        public List<Annotation> getAnnotations() {
            // Returns a fixed-size view when annotations exist, so adding to it throws; otherwise
            // returns a new empty ArrayList.
            return annotations == null ? new ArrayList<>() : Arrays.asList(annotations);
        }

        public Map<String, String> getExcerpts() {
            // Returns the parsed map itself when present, so edits to it reach the body.
            return excerpts == null ? new HashMap<>() : excerpts;
        }

        /**
         * One annotation hit, naming its type, its note, its attachment and a locale.
         */
        public static class Annotation {

            public String type;
            public String noteGlobalId;
            public String attachmentGlobalId;
            public String locale;

            public String getType() {
                return type;
            }

            public String getNoteGlobalId() {
                return noteGlobalId;
            }

            public String getAttachmentGlobalId() {
                return attachmentGlobalId;
            }
        }

    }

}
