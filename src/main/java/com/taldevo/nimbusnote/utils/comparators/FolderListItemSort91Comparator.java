/*
 * Orders group items by their folder's date updated, reversed by the -1 factor so the latest comes
 * first; FoldersListAdapter uses it for sort type 4.
 */
package com.taldevo.nimbusnote.utils.Comparators;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.Comparator;

public class FolderListItemSort91Comparator implements Comparator<GroupItem>{

	@Override
	public int compare(GroupItem first, GroupItem second) {
		return (first.getGroupFolder().getDateUpdated().compareTo(second.getGroupFolder().getDateUpdated()) * (-1));
	}

}
