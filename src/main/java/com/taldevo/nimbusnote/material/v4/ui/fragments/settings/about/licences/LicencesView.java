package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.licences;

import ablack13.blackhole_core.mvp.BaseView;

/**
 * Names the asset file and marks when loading starts and finishes.
 */
interface LicencesView extends BaseView {
    String getLicencesFileName();
    void onStartLoading();
    void onFinishLoading();
}
