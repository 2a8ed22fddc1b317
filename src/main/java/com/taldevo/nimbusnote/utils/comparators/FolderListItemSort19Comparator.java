/*
 * Orders group items ascending by their folder's date added, using the date's own compareTo;
 * FoldersListAdapter applies it for sort type 3.
 */
package com.taldevo.nimbusnote.utils.Comparators;

import com.taldevo.nimbusnote.utils.list.GroupItem;

import java.util.Comparator;

public class FolderListItemSort19Comparator implements Comparator<GroupItem>{

	@Override
	public int compare(GroupItem first, GroupItem second) {
		return first.getGroupFolder().getDateAdded().compareTo(second.getGroupFolder().getDateAdded());
	}

}
