package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.licences;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Adds no behaviour. It only fixes the fragment's presenter type.
 */
abstract class LicencesPresenter extends BasePanelPresenter<LicencesView> {
}
