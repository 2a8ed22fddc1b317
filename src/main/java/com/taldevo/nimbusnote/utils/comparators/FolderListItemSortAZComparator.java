/*
 * Orders group items ascending by folder title, using the title's own compareTo;
 * FoldersListAdapter uses it for sort type 1, and a null title throws.
 */
package com.taldevo.nimbusnote.utils.Comparators;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.Comparator;

public class FolderListItemSortAZComparator implements Comparator<GroupItem> {

    @Override
    public int compare(GroupItem first, GroupItem second) {
        return first.getGroupFolder().getTitle().compareTo(second.getGroupFolder().getTitle());
    }
}
