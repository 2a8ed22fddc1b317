/*
 * Declares what the general settings screen needs from its presenter: building the rows, removing
 * the passcode, reading and writing the default folder, and the favorites and session checks.
 */
package co.lorretia.note.fragment.settings;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class GeneralSettingsPresenter extends BasePanelPresenter<GeneralSettingsView> {

    abstract void loadList();

    abstract void deletePasscode(Intent intent);

    abstract String getDefaultFolder();

    abstract void setDefaultFolder(String folder);

    abstract boolean isFavoritesActive();

    abstract boolean isLoggedOut();

}
