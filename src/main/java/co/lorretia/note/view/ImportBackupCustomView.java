package co.lorretia.note.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

/**
 * Body of the dialog shown before a backup is imported: the warning, and the two choices for the
 * imported notes (keep them off sync, sign out first).
 */
public class ImportBackupCustomView extends LinearLayout {

    private TextView tvContent;
    private CheckBox cbDisableSync;
    private CheckBox cbLogout;

    public ImportBackupCustomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_import_backup, this, true);
        tvContent = findViewById(R.id.tv_content);
        cbDisableSync = findViewById(R.id.cb_disable_sync);
        cbLogout = findViewById(R.id.cb_logout);
    }

    public void setContent(int textResId) {
        tvContent.setText(textResId);
    }

    public boolean isDataSyncLogDisabled() {
        return cbDisableSync.isChecked();
    }

    public boolean isNeedLogout() {
        return cbLogout.isChecked();
    }
}
