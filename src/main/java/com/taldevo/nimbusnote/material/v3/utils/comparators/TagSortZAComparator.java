/*
 * Orders tags by title in reverse alphabetical order, ignoring case: the compareToIgnoreCase
 * result is negated, so "b" comes before "a".
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.Comparator;

public class TagSortZAComparator implements Comparator<TagListItem> {
    @Override
    public int compare(TagListItem tagListItem, TagListItem second) {
        return tagListItem.getTitle().compareToIgnoreCase(second.getTitle()) * -1;
    }
}
