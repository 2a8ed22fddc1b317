/*
 * Orders tags by date-updated value in descending order: the comparison result is negated, so a
 * tag with the larger value sorts first.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.Comparator;

public class TagSort91Comparator implements Comparator<TagListItem> {
    @Override
    public int compare(TagListItem firstTag, TagListItem secondTag) {
        return firstTag.getDateUpdated().compareTo(secondTag.getDateUpdated()) * -1;
    }
}
