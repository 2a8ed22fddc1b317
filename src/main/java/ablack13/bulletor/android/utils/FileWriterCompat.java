package ablack13.bulletor.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes text to a file, for exported pages and logs.
 */
public class FileWriterCompat {

    /**
     * Replaces the file's content with text (UTF-8), creating missing parent folders. A failure is
     * printed and otherwise ignored; the result tells whether the text was written.
     */
    public static boolean writeToFile(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text != null ? text : "");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
