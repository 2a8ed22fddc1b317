package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.info;

import ablack13.blackhole_core.mvp.BaseView;

/**
 * Implemented by PhoneReminderInfoFragment and driven by its presenter.
 */
public interface PhoneReminderInfoView extends BaseView{

    String getCurrentNoteId();

    void updatePhoneLineTextView();

    void onReminderDeleted();

}
