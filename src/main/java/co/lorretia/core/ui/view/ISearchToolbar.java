package co.lorretia.core.ui.view;

/**
 * A toolbar that turns into a search field.
 */
public interface ISearchToolbar extends IToolbar {

    /**
     * Opens (with the query) or closes the search field.
     */
    void setSearch(boolean enabled, String query, boolean animate, boolean showKeyboard);

    boolean isSearchEnabled();

    void setHint(String text);

    interface Callback {
        /** The text changed; null once the search is closed. */
        void onSearchQueryTyped(String query);

        /** The keyboard's search key was pressed. */
        void onSearchButtonTyped(String query);

        void onSearchEnabled(boolean enabled);
    }
}
