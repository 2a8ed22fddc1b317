package co.lorretia.note.fragment.settings.about.licences;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * The licences screen loads its file itself; the presenter has nothing of its own to do.
 */
abstract class LicencesPresenter extends BasePanelPresenter<LicencesView> {
}
