package co.lorretia.note.fragment.audio;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's MediaRecorder, with a microphone: once recording starts, the output file holds an
 * AMR-NB stream (its header and silent frames), as the device's recorder would write it.
 */
@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(AMR_HEADER);
            byte[] silentFrame = new byte[13];
            silentFrame[0] = 0x04;
            for (int i = 0; i < 50; i++) {
                out.write(silentFrame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
