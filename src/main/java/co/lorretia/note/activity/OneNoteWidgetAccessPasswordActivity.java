/*
 * Runs a passcode check on behalf of a home-screen widget: a fresh launch immediately opens the
 * app's passcode screen in enter mode and waits for its result. A successful result becomes a
 * broadcast to OneNoteWidget that carries the open-folders action and the widget id. The activity
 * then finishes whatever the outcome. While it is visible, a flag on App is raised and then
 * cleared again.
 */
package co.lorretia.note.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import co.lorretia.core.base.ui.activity.PasswordActivity;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeFragment;
import co.lorretia.core.base.ui.fragment.protection.enter_passu441ode.EnterPasscodeView;
import co.lorretia.nimbusnote.widgets.OneNoteWidget;
import co.lorretia.nimbusnote.widgets.commons.WidgetAction;
import co.lorretia.nimbusnote.widgets.commons.WidgetActionHandler;
import co.lorretia.note.app.App;

import com.bvblogic.nimbusnote.R;

/**
 * Asks for the app's passcode before the one-note widget lists the notes to choose from. The
 * entered code opens the widget's folders; a cancel leaves the widget as it was.
 */
public class OneNoteWidgetAccessPasswordActivity extends AppCompatActivity {

    /**
     * Matches the passcode screen's result in onActivityResult; it only needs to differ from this
     * activity's other request codes.
     */
    private static final int ENTER_PASSCODE_REQUEST = 12312;

    public static Intent getStartIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, OneNoteWidgetAccessPasswordActivity.class);
        // Read back in onActivityResult, so the broadcast reaches the same widget instance that
        // launched this screen.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Started from a widget, outside any task of the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_stub_material);
        // Only on a fresh start: after recreation the passcode screen is already open and its
        // result still comes back here, so launching it again would stack a second prompt.
        if (savedInstanceState == null) {
            Intent intent = PasswordActivity.getStartIntent(this, EnterPasscodeFragment.class, false);
            EnterPasscodeFragment.addExtrasForBaseIntent(intent, EnterPasscodeView.MODE.ENTER);
            startActivityForResult(intent, ENTER_PASSCODE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ENTER_PASSCODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                Intent open = new Intent(this, OneNoteWidget.class);
                open.putExtra(WidgetActionHandler.Companion.getWIDGET_ACTION_ARG(), WidgetAction.OPEN_FOLDERS_FRAME.name());
                // If the launching intent had no id, INVALID_APPWIDGET_ID is forwarded instead.
                open.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                sendBroadcast(open);
            }
            // Runs for every result code of this request, so an unsuccessful entry just closes
            // without a broadcast.
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This activity sets the flag on start and clears it again in onStop.
        App.setFirstAppStartedAfterClose(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.setFirstAppStartedAfterClose(false);
    }
}
