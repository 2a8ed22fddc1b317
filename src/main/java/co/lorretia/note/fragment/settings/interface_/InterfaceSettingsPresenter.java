package co.lorretia.note.fragment.settings.interface_;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Operations the interface settings screen calls: loading its rows, flipping the favorites bar and
 * reporting a resume.
 */
public abstract class InterfaceSettingsPresenter extends BasePanelPresenter<InterfaceSettingsView> {

    abstract void loadList();

    abstract void invertNotesFavoritesBarState();

    abstract void onPostResumeTrigger();
}
