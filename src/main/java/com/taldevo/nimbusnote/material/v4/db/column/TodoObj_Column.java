package com.taldevo.nimbusnote.material.v4.db.column;

public class TodoObj_Column {

    public static final String GLOBAL_ID = "globalId";

    public static final String PARENT_ID = "parentId";
    public static final String LABEL = "label";
    public static final String CHECKED = "checked";

    public static final String DATE_ADDED = "dateAdded";

    public static final String UNIQUE_USER_NAME = "uniqueUserName";
}
