/*
 * Callbacks the presenter uses to hand built setting rows to the screen, report passcode and
 * fingerprint changes, and ask it to start fingerprint flows.
 */
package co.lorretia.note.fragment.protection;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.settings.SettingListItem;

import java.util.List;

interface ProtectionView extends BaseView {

    void onListDataLoaded(List<SettingListItem> items);

    void onFingerPrintIdentificationDeleted();

    void addFingerprintIdentification();

    void changeFingerprintIdentification();

    void onSetPasswordAdded();

    void onPasswordDeleted();

    boolean isLargeScreen();
}
