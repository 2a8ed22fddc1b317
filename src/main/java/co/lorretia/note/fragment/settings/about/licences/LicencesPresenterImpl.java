/*
 * Concrete presenter that adds nothing; all of its behaviour comes from BasePanelPresenter.
 */
package co.lorretia.note.fragment.settings.about.licences;

public class LicencesPresenterImpl extends LicencesPresenter {
}
