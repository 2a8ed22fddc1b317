/*
 * Callbacks the presenter uses to deliver the built rows and the copied email, and to ask for a
 * dialog, logout or purchase screen.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.online;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

public interface AccountInfoOnlineView extends BaseView {
    void onListDataLoaded(List<SettingListItem> items);

    void onEmailForSendingCopied(String email);

    void showOnLeftPeriodNotification();

    void makeLogout();

    void openPurchase();

}
