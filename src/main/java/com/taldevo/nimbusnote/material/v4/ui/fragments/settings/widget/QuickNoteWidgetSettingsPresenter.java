package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.widget;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for the widget settings screen. Selection and theme changes accumulate until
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
