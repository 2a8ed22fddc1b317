/*
 * Drives a print adapter by hand through its usual sequence: onStart, then onLayout, then on a
 * finished layout onWrite of all pages into a file descriptor, then onFinish. Every outcome,
 * whether a layout failure or cancellation, a write failure or cancellation, a file that cannot be
 * opened, or success, ends in finish, which calls onFinish once and then exactly one of the
 * callback's methods. The output descriptor is opened only after layout succeeds and is closed on
 * every write outcome.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Writes what a {@link PrintDocumentAdapter} (e.g. a WebView's) prints into a PDF file, without
 * the system print dialog. It sits in android.print because the adapter's result callbacks can
 * only be created from inside this package.
 */
public class PdfPrint {

    public interface Callback {
        void onSuccessful();

        void onError();
    }

    private final PrintAttributes printAttributes;

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    /**
     * Lays the document out with the attributes given at construction, then writes all its pages
     * to {@code fileName} in {@code path} (created when missing).
     */
    public void print(final PrintDocumentAdapter printAdapter, final File path, final String fileName, final Callback callback) {
        printAdapter.onStart();
        // No previous attributes, cancellation signal or extras are passed, so the layout is
        // treated as new.
        printAdapter.onLayout(null, printAttributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The file is opened only once layout has finished, so a failed layout creates no
                // file.
                ParcelFileDescriptor output = getOutputFile(path, fileName);
                // A file that cannot be opened still goes through finish, so onFinish runs and the
                // callback hears onError.
                if (output == null) {
                    finish(printAdapter, callback, false);
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // The descriptor is closed before the callback, so the file is complete
                        // when onSuccessful runs.
                        close(output);
                        finish(printAdapter, callback, true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(output);
                        finish(printAdapter, callback, false);
                    }

                    @Override
                    public void onWriteCancelled() {
                        close(output);
                        finish(printAdapter, callback, false);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(printAdapter, callback, false);
            }

            @Override
            public void onLayoutCancelled() {
                finish(printAdapter, callback, false);
            }
        }, null);
    }

    /**
     * Calls the adapter's onFinish on every path; a null callback is allowed and just skipped.
     */
    private static void finish(PrintDocumentAdapter printAdapter, Callback callback, boolean successful) {
        printAdapter.onFinish();
        if (callback != null) {
            if (successful) {
                callback.onSuccessful();
            } else {
                callback.onError();
            }
        }
    }

    private static ParcelFileDescriptor getOutputFile(File path, String fileName) {
        // A missing folder that mkdirs fails to create gives null, which print reports as an
        // error.
        if (!path.exists() && !path.mkdirs()) {
            return null;
        }
        File file = new File(path, fileName);
        try {
            // The result is ignored, since an existing file is fine; MODE_TRUNCATE then empties it
            // before writing.
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Close errors are printed and do not change the reported outcome.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
