/*
 * String constants naming reminder fields, referenced by value like the other column classes.
 */
package com.taldevo.nimbusnote.material.v4.db.column;

public class ReminderObj_Column {

    public static final String GLOBAL_ID = "globalId";

    public static final String PARENT_ID = "parentId";
    public static final String LABEL = "label";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String DATE = "date";
    public static final String INTERVAL = "interval";
    public static final String PRIORITY = "priority";
    /**
     * The value uses an underscore, "remind_until", unlike the camel-case values elsewhere in
     * these column classes.
     */
    public static final String REMINDE_UNTIL = "remind_until";
    public static final String PHONE = "phone";

    public static final String UNIQUE_USER_NAME = "uniqueUserName";

    public static final String SHOWED = "showed";
}
