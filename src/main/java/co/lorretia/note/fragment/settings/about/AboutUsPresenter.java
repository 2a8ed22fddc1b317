/*
 * Abstract presenter contract for AboutUsView; subclasses supply list loading and post-resume
 * handling.
 */
package co.lorretia.note.fragment.settings.about;

import co.lorretia.note.fragment.BasePanelPresenter;

abstract class AboutUsPresenter extends BasePanelPresenter<AboutUsView> {

    abstract void loadList();

    abstract void onPostResumeTrigger();
}
