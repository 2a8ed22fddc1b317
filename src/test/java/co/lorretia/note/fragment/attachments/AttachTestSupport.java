package co.lorretia.note.fragment.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import ablack13.bulletor.PageWebView;

import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.fragment.viewer.ImageViewerFragment;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;

import com.bvblogic.nimbusnote.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the attachment, audio, viewer, painter and business card tests share: the offline account
 * with one note, as a new user gets them, pictures to attach, and waiting for the screens' work.
 */
public final class AttachTestSupport {

    private AttachTestSupport() {
    }

    /** The startup screen's "use offline" choice, then a saved note in My Notes. */
    public static String offlineNote() {
        NimbusSDK.getAccountManager().enableOfflineAccount();
        WorkSpaceManager.enableOffLineAccount();
        DaoProvider.getFolderObjDao().createImportantForWorkFoldersI();

        NoteObjDao notes = DaoProvider.getNoteObjDao();
        NoteObj note = notes.createTempTextNote("default", null);
        notes.updateNoteFromNotesListI(note);
        notes.updateNoteFromEditor(note.getGlobalId(), "Trip", "tickets", "<div>tickets</div>", 0, false, true, true, () -> null);
        return note.getGlobalId();
    }

    /** A width x height picture saved as PNG in the app's cache, as a camera or a file app leaves it. */
    public static File picture(String name, int width, int height) {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Starts the activity the intent names, as the app's startActivity would, and shows it. */
    public static <T extends FragmentActivity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The fragment of that class the activity shows. */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> fragmentClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragmentClass.cast(fragment);
            }
        }
        throw new AssertionError("no " + fragmentClass.getSimpleName() + " in " + activity);
    }

    /**
     * The attachments screen's "add file", with the picture picked in the file chooser; waits for
     * it in the list and returns its attachment.
     */
    public static AttachmentObj attachPicture(FragmentActivity attachmentsScreen, String noteId, File picture) {
        RecyclerView list = attachmentsScreen.findViewById(R.id.recyclerView);
        int before = list.getAdapter().getItemCount();
        attachmentsScreen.findViewById(R.id.iv_insert_file_attachments_activity).performClick();
        ShadowActivity shadow = shadowOf(attachmentsScreen);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the attachment in the list", () -> list.getAdapter().getItemCount() == before + 1);
        assertTrue("the note opens in its preview offline", DaoProvider.getAttachmentObjDao().checkIfAllNoteAttachmentsAreDownloaded(noteId));
        List<AttachmentObj> attachments = DaoProvider.getAttachmentObjDao().getNoteAttachmentsInList(noteId);
        return attachments.get(attachments.size() - 1);
    }

    /**
     * Opens the note's preview as the notes list does, waits for its image on the page and taps
     * it; returns the image viewer that tap opens.
     */
    public static ImageViewerFragment previewImageTap(String noteId) {
        Intent intent = OnePanelActivity.Companion.getStartIntent(RuntimeEnvironment.getApplication(), PreviewNoteFragment.class);
        PreviewNoteFragment.addExtrasToBaseIntent(intent, noteId);
        OnePanelActivity preview = start(OnePanelActivity.class, intent);
        PageWebView page = Shadow.extract(preview.findViewById(R.id.preview_view));
        waitFor("the image in the preview", () -> page.body().contains("<img"));
        page.run("content.onclick({target: {tagName: 'IMG', closest: function () { return null; },"
                + " getAttribute: function () { return images()[0]; }}})");
        waitFor("the tapped image's screen", () -> shadowOf(preview).peekNextStartedActivityForResult() != null);
        return fragment(start(OnePanelActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent),
                ImageViewerFragment.class);
    }

    /** Lays the list out on a phone-sized screen, so its rows exist as views. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    /** A finger's tap on the view, then the wait that tells it from a double tap. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (Rx threads) finishes, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
