package co.lorretia.note.utils;

import io.realm.Sort;

public class SortTypeUtil {

    /**
     * Codes 1 to 10 are the values persisted in AppConf. getNotesSortType handles every one of
     * them, while tags and folders only look at SORT_AZ and SORT_ZA.
     */
    public static final int SORT_AZ        = 1;
    public static final int SORT_ZA        = 2;
    public static final int SORT_19_AZ     = 3;
    public static final int SORT_91_ZA     = 4;
    public static final int SORT_REMINDERS = 5;
    public static final int SORT_TODO_LISTS= 6;
    public static final int SORT_WITH_SUBFOLDERS= 7;
    public static final int SORT_19_ZA     = 8;
    public static final int SORT_91_AZ     = 9;
    public static final int SORT_BY_COLOR  = 10;

    public static Item getTodoSortType(){
        return new Item("dateAdded", Sort.ASCENDING);
    }
    public static Item getAttachmentSortType(){
        return new Item("dateAdded", Sort.ASCENDING);
    }

    /**
     * Returns the raw stored code, which is not checked against the SORT_* range. Any unknown
     * value falls into the default branches of the *SortType methods.
     */
    public static int getNoteSort(){
        return AppConf.get().getNoteSort();
    }
    public static int getNoteSortColor(){
        return AppConf.get().getNoteSortColor();
    }
    public static int getTagSort(){
        return AppConf.get().getTagSort();
    }
    public static int getFolderSort(){
        return AppConf.get().getFolderSort();
    }

    public static void setNoteSort(int noteSort){
        AppConf.get().setNoteSort(noteSort);
    }
    public static void setNoteSortColor(int noteSortColor){
        AppConf.get().setNoteSortColor(noteSortColor);
    }
    public static void setFolderSort(int folderSort){
        AppConf.get().setFolderSort(folderSort);
    }
    public static void setFolderSortColor(int folderSortColor){
        AppConf.get().setFolderSortColor(folderSortColor);
    }
    public static void setTagSort(int tagSort){
        AppConf.get().setTagSort(tagSort);
    }

    /** A-Z or Z-A by title for those two codes, else null. */
    private static Item getTitleSortType(int code){
        if (code == SORT_AZ) return new Item("titleInsensitive", Sort.ASCENDING);
        if (code == SORT_ZA) return new Item("titleInsensitive", Sort.DESCENDING);
        return null;
    }

    /**
     * Any code other than A-Z or Z-A, including the default 0 or an out-of-range value, sorts tags
     * A-Z.
     */
    public static Item getTagsSortType(){
        Item sortType = getTitleSortType(getTagSort());
        return sortType != null ? sortType : new Item("titleInsensitive", Sort.ASCENDING);
    }

    public static Item getFoldersSortType(){
        // Folders honour only A-Z and Z-A. Anything else sorts by dateAdded ascending.
        Item sortType = getTitleSortType(getFolderSort());
        return sortType != null ? sortType : new Item("dateAdded", Sort.ASCENDING);
    }

    /**
     * Multi-key codes sort by a flag or color first, then by dateUpdated descending within equal
     * keys. For example, SORT_REMINDERS puts notes with reminderExist true before the rest, newest
     * update first. Unknown codes get dateUpdated descending.
     */
    public static Item getNotesSortType(){
        Item sortType;
        switch (getNoteSort()){
            case SORT_AZ:
            case SORT_ZA:
                // getNoteSort is read again here, and for codes 1 and 2 getTitleSortType never
                // returns null, so sortType is set.
                sortType = getTitleSortType(getNoteSort());
                break;
            case SORT_19_AZ:
                sortType = new Item("dateAdded", Sort.ASCENDING);
                break;
            case SORT_91_ZA:
                sortType = new Item("dateUpdated", Sort.DESCENDING);
                break;
            case SORT_REMINDERS:
                sortType = new Item();
                sortType.setFieldNames("reminderExist", "dateUpdated");
                sortType.setSortOrders(Sort.DESCENDING, Sort.DESCENDING);
                break;
            case SORT_TODO_LISTS:
                sortType = new Item();
                sortType.setFieldNames("todoExist", "dateUpdated");
                sortType.setSortOrders(Sort.DESCENDING, Sort.DESCENDING);
                break;
            case SORT_19_ZA:
                sortType = new Item("dateAdded", Sort.DESCENDING);
                break;
            case SORT_91_AZ:
                sortType = new Item("dateUpdated", Sort.ASCENDING);
                break;
            case SORT_BY_COLOR:
                sortType = new Item();
                sortType.setFieldNames("colorInt", "dateUpdated");
                sortType.setSortOrders(Sort.DESCENDING, Sort.DESCENDING);
                break;
            default:
                sortType = new Item("dateUpdated", Sort.DESCENDING);
                break;
        }
        return sortType;
    }

    /**
     * fieldNames[i] pairs with sortOrders[i], so both arrays must have the same length. The
     * no-argument constructor leaves both null until both setters are called.
     */
    public static class Item{
        Sort[] sortOrders;
        String[] fieldNames;

        public Item() {
        }

        public Item(String fieldNames, Sort sortOrders) {
            this.fieldNames = new String[]{fieldNames};
            this.sortOrders = new Sort[]{sortOrders};
        }

        public Item(String[] fieldNames, Sort[] sortOrders) {
            this.fieldNames = fieldNames;
            this.sortOrders = sortOrders;
        }

        /**
         * Keeps the varargs array itself, so a caller passing an existing array shares it with
         * this Item.
         */
        public void setFieldNames(String... fieldNames) {
            this.fieldNames = fieldNames;
        }

        public void setSortOrders(Sort... sortOrders) {
            this.sortOrders = sortOrders;
        }

        public String[] getFieldNames() {
            return fieldNames;
        }

        public Sort[] getSortOrders() {
            return sortOrders;
        }
    }

}
