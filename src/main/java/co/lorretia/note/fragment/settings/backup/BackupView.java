/*
 * View callbacks for the backup screen; BackupPresenter is typed on this interface and reports
 * progress, results, errors and list items through it.
 */
package co.lorretia.note.fragment.settings.backup;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.common.CommonListItem;

import java.util.List;

interface BackupView extends BaseView {

    void onImportBackupSuccesful(boolean isNeedLogout);

    void onExportBackupSuccesful();

    void onBackupError();

    /**
     * Takes the current and the backup version names, which the backup screen can show when the
     * database versions don't match.
     */
    void onBackupIncompatibleDbVersionError(String currentVersionName, String backupVersionName);

    void onBackupStarted();

    void onBackupProgressTitle(int titleRes);

    void onBackupProgressContent(int contentRes, String info);

    void onListDataLoaded(List<CommonListItem> data);
}
