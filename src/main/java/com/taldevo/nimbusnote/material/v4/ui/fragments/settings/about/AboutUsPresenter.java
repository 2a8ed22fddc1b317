package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for the About screen: building the list and the resume-time selection event.
 */
abstract class AboutUsPresenter extends BasePanelPresenter<AboutUsView> {
	abstract void loadList();
	abstract void onPostResumeTrigger();
}
