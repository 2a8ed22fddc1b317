package co.lorretia.note.fragment.settings.widget;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Contract for the quick-note widget settings screen. Selection and theme changes accumulate until
 * updateAppWidget applies them.
 */
abstract class QuickNoteWidgetSettingsPresenter extends BasePanelPresenter<QuickNoteWidgetSettingsView> {

    abstract void loadList();

    abstract void storeItemState(int id, boolean state);

    abstract boolean isWidgetSelectItemsChanged();

    abstract void updateAppWidget();

    abstract boolean isDarkThemeActived();

    abstract void invertWidgetTheme();

    abstract int getMaxSelectedItemsCount();
}
