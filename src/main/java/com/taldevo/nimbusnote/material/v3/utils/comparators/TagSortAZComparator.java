/*
 * Orders tags by title alphabetically with compareToIgnoreCase, so "apple" and "Apple" compare
 * equal and keep their order in a stable sort.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.utils.TagListItem;

import java.util.Comparator;

public class TagSortAZComparator implements Comparator<TagListItem> {
    @Override
    public int compare(TagListItem tagListItem, TagListItem second) {
        return tagListItem.getTitle().compareToIgnoreCase(second.getTitle());
    }
}
