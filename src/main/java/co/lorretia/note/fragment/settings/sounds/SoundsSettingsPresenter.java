package co.lorretia.note.fragment.settings.sounds;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Reminder sound and vibration toggles. Each invert method flips a stored AppConf flag.
 */
public abstract class SoundsSettingsPresenter extends BasePanelPresenter<SoundsSettingsView> {

    abstract void loadList();

    abstract void onPostResumeTrigger();

    abstract void invertSoundStateOption();

    abstract void invertVibrationStateOption();
}
