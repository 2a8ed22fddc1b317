/*
 * Reverses the FolderListItemSortAZComparator title comparison by multiplying it by -1, giving
 * descending title order; used for sort type 2.
 */
package com.taldevo.nimbusnote.utils.Comparators;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.Comparator;

public class FolderListItemSortZAComparator implements Comparator<GroupItem> {

    @Override
    public int compare(GroupItem first, GroupItem second) {
        return (first.getGroupFolder().getTitle().compareTo(second.getGroupFolder().getTitle()) * (-1));
    }

}
