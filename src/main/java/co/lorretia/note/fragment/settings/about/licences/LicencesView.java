package co.lorretia.note.fragment.settings.about.licences;

import co.lorretia.core.mvp.BaseView;

interface LicencesView extends BaseView {

    /**
     * The markdown file's path under assets.
     */
    String getLicencesFileName();

    void onStartLoading();

    void onFinishLoading();
}
