/*
 * Declares the string keys for workspace records as public constants. It is the only key class
 * shown without a parentId key. It is also the only one that uses createdAt and updatedAt rather
 * than dateAdded and dateUpdated.
 */
package co.lorretia.note.db.column;

public class WorkspaceObj_Column {
    public static final String UNIQUE_USER_NAME = "uniqueUserName";

    public static final String GLOBAL_ID = "globalId";

    public static final String ORG_ID = "orgId";

    public static final String OWNER_EMAIL = "ownerEmail";

    public static final String TITLE = "title";

    public static final String CREATED_AT = "createdAt";

    public static final String UPDATED_AT = "updatedAt";

    public static final String USER_ID = "userId";

    public static final String ACCESS_PRIVILEGES = "accessPrivileges";

    public static final String IS_DEFAULT = "isDefault";

    public static final String ACCESS_ROLE = "accessRole";
}
