/*
 * Writes an app log of more than twice the binder buffer size, has LogOverlayService share it, and
 * then inspects the chooser activity that was started. The chooser intent, once written to a
 * parcel, must stay under the buffer. The stream URI in its inner send intent must read back the
 * exact text that was written.
 */
package co.lorretia.nimbusnote.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import co.lorretia.core.common.AccountCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sharing the captured log hands the receiving app the log file, whatever its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogOverlayServiceTest {

    /** Android's binder transaction buffer, shared by a process's transactions in flight. */
    private static final int BINDER_LIMIT = 1024 * 1024;

    @Test
    public void aLongSessionsLogIsSharedAsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountCompat.setContext(app);
        File log = new File(AccountCompat.getLogFolderPath(), "app_log.txt");
        // A fresh test environment may not have the log folder yet, so it is created here. The
        // result of mkdirs is ignored.
        log.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        // Each line is 46 ASCII characters, and the loop stops once the text reaches 2 * 1,048,576
        // = 2,097,152. That takes 45,591 lines, or 2,097,186 bytes. Text carried inline in the
        // intent could not pass the size check below.
        while (text.length() < 2 * BINDER_LIMIT) {
            text.append("01-01 12:00:00.000 D/Sync( 1234): note synced\n");
        }
        Files.write(log.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        LogOverlayService.Companion.readLogs(app);

        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel measures how many bytes it would take across the binder.
        chooser.writeToParcel(parcel, 0);
        assertTrue("intent of " + parcel.dataSize() + " bytes", parcel.dataSize() < BINDER_LIMIT);
        parcel.recycle();
        // The chooser wraps the send intent in EXTRA_INTENT, and the file itself travels as its
        // EXTRA_STREAM URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The whole file is compared, so a shortened log fails the test.
            assertEquals(text.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
