/*
 * Integer codes for sort orders, numbered 1 to 8 so each is distinct; callers compare or store
 * them as plain ints.
 */
package com.taldevo.nimbusnote.utils;

public class SortType {

    public static final int SORT_AZ = 1;
    public static final int SORT_ZA = 2;
    public static final int SORT_19 = 3;
    public static final int SORT_91 = 4;
    public static final int SORT_REMINDERS = 5;
    public static final int SORT_TODO_LISTS = 6;
    public static final int SORT_WITH_SUBFOLDERS = 7;
    public static final int SORT_DATE_CREATED = 8;

}
