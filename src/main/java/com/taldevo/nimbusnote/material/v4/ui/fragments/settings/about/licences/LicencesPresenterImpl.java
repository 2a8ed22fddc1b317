package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.licences;

/**
 * Empty concrete presenter. All loading is done by LicencesFragment itself.
 */
public class LicencesPresenterImpl extends LicencesPresenter {
}
