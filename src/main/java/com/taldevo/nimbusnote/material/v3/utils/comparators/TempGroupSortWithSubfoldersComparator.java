/*
 * Moves top-level groups that have subfolders to the front of a group list. A group qualifies when
 * its folder's parent id is "root" and it has at least one subfolder. Qualifying groups are
 * ordered by folder title with case-sensitive compareTo; every other pair compares equal.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.Comparator;

public class TempGroupSortWithSubfoldersComparator implements Comparator<GroupItem> {
    @SuppressWarnings("OverlyComplexBooleanExpression")
    @Override
    public int compare(GroupItem tempGroupFirst, GroupItem tempGroupSecond) {
        if (tempGroupFirst.getGroupFolder().getParentId().equals("root") && tempGroupFirst.getSubFolders().size() > 0 &&
                tempGroupSecond.getGroupFolder().getParentId().equals("root") && tempGroupSecond.getSubFolders().size() > 0) {
            return tempGroupFirst.getGroupFolder().getTitle().compareTo(tempGroupSecond.getGroupFolder().getTitle());
        } else if (tempGroupSecond.getGroupFolder().getParentId().equals("root") && tempGroupSecond.getSubFolders().size() > 0) {
            return 1;
        } else if (tempGroupFirst.getGroupFolder().getParentId().equals("root") && tempGroupFirst.getSubFolders().size() > 0) {
            return -1;
        } else {
            return 0;
        }
    }
}
