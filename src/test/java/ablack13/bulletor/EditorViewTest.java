/*
 * Inflates the edit-note fragment layout into a bare Robolectric activity and anchors the format
 * panel and the undo/redo toolbar to the editor web view. It then taps three buttons and compares
 * each tap's script with the one the web view last evaluated. Only the script text is checked
 * here.
 */
package ablack13.bulletor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import ablack13.bulletor.android.format.FormatPanelView;
import ablack13.bulletor.android.widget.UndoRedoToolbarView;
import ablack13.bulletor.xwalk.BulletorV14EditorWebView;

import com.bvblogic.nimbusnote.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The editor's web view, format panel and undo/redo strip, laid out as the editor screen lays
 * them out: the test reads the scripts the buttons send to the page (EditNoteTest runs the page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorViewTest {

    private BulletorV14EditorWebView editor;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_edit_note);
        // The taps below look for their scripts on this view, so both strips are anchored to it
        // before any tap.
        editor = activity.findViewById(R.id.editorView);
        ((FormatPanelView) activity.findViewById(R.id.editorFormatPanel)).setAnchor(editor);
        ((UndoRedoToolbarView) activity.findViewById(R.id.editorUndoRedoToolbar)).setAnchor(editor);
    }

    private String lastScript() {
        // Runs main-looper work queued within the next 100 ms, so a script that is posted rather
        // than sent at once reaches the view before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    @Test
    public void formatPanelAndUndoStripDriveThePage() {
        activity.findViewById(R.id.tbBold).performClick();
        // The exact text is compared, so argument order, spacing and quoting all matter: Bold
        // passes null then false, while the marker and undo pass false first.
        assertEquals("document.execCommand('Bold',null,false);", lastScript());

        activity.findViewById(R.id.tbMarker).performClick();
        assertEquals("document.execCommand('backColor',false,\"#ffea3c\");", lastScript());

        activity.findViewById(R.id.ib_undo).performClick();
        assertEquals("document.execCommand('undo',false,null);", lastScript());
    }
}
