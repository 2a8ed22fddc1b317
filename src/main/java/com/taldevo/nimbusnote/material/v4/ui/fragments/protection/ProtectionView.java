package com.taldevo.nimbusnote.material.v4.ui.fragments.protection;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Row ids for the protection settings list. The fragment's click switch matches SettingListItem
 * ids against these, so each value must be unique.
 */
interface ProtectionView extends BaseView {

    int SET_PASSWORD = 101;
    int CHANGE_PASSWORD = 102;
    int DELETE_PASSWORD = 103;
    int CHANGE_FINGERPRINT = 104;
    int CHANGE_PASSWORD_TIMEOUT = 105;
    int CHANGE_WIDGET_PASSCODE = 106;

    void onListDataLoaded(List<SettingListItem> items);

    void onFingerPrintIdentificationDeleted();

    void addFingerprintIdentification();

    void changeFingerprintIdentification();

    void onSetPasswordAdded();

    void onPasswordDeleted();

    boolean isLargeScreen();
}
