package co.lorretia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar for downloads: it spins while the size is unknown and fills once the
 * progress is known.
 */
public class NimbusProgressBar extends ProgressBar {

    public NimbusProgressBar(Context context) {
        this(context, null);
    }

    public NimbusProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Back to the spinning state of a download that has not reported its size.
     */
    public void startDownloading() {
        setIndeterminate(true);
    }

    public void setDownloadingProgress(int currentProgress, int maxProgress) {
        if (maxProgress <= 0) {
            startDownloading();
            return;
        }
        setIndeterminate(false);
        setMax(maxProgress);
        setProgress(currentProgress);
    }

    public void clearDownloadingProgress() {
        setProgress(0);
    }
}
