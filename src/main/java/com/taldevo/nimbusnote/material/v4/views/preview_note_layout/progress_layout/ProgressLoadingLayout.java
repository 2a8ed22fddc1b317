/*
 * Overlay that shows one of five states for a note preview: loading, downloading, a connection
 * error with a retry button, an encrypted-note message, or finished with every child hidden.
 * setMode stores the mode, makes the overlay itself visible and posts a delayed refresh that sets
 * each child's visibility for the mode current when the refresh runs. The retry button forwards
 * taps to the error listener, and setProgress passes download progress straight to the progress
 * bar.
 */
package com.taldevo.nimbusnote.material.v4.views.preview_note_layout.progress_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.norneno.progressbar.NimbusProgressBar;

public class ProgressLoadingLayout extends LinearLayout {

    private View rView;
    /**
     * Overwritten to LOADING during construction, since setup ends with setMode.
     */
    private MODE currMode = MODE.FINISHED;
    private OnConnectionErrorClickListener listener;
    private NimbusProgressBar pb;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private Button b1;

    public ProgressLoadingLayout(Context context) {
        super(context);
        setup();
    }

    public ProgressLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ProgressLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        rView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_progress_loading_layout, this, true);
        initUI();
        // Starts every new instance in the loading state with the progress bar running.
        setMode(MODE.LOADING);
    }

    private void initUI() {
        pb = rView.findViewById(com.google.android.gms.R.id.progressBar);
        tv1 = rView.findViewById(R.id.tv_downloading_note_progress_container_preview_note_fragment);
        tv2 = rView.findViewById(R.id.tv_one_moment_progress_container_preview_note_fragment);
        tv3 = rView.findViewById(R.id.tv_check_internet_connection_progress_container_preview_note_fragment);
        tv4 = rView.findViewById(R.id.tv_is_encrypted_preview_note_fragment);
        b1 = rView.findViewById(R.id.btn_retry_check_internet_connection_progress_container_preview_note_fragment);

        // The listener is looked up at tap time, so setErrorListener can be called after
        // construction.
        b1.setOnClickListener((v) -> {
            if (getListener() != null) getListener().onDownloadConnectionError();
        });
    }

    public void setMode(MODE mode) {
        currMode = mode;
        // The overlay is made visible for every mode, including FINISHED, which only hides its
        // children.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        invalidateUI();
    }

    public MODE getMode() {
        return currMode;
    }

    public void setErrorListener(OnConnectionErrorClickListener listener) {
        this.listener = listener;
    }

    public OnConnectionErrorClickListener getListener() {
        return this.listener;
    }

    private void invalidateUI() {
        // The refresh runs 10 ms later and reads currMode at that moment, so when setMode is
        // called twice quickly, both posted refreshes apply the most recent mode.
        postDelayed(() -> {
            switch (currMode) {
                case FINISHED:
                    setHiddenLayoutVisible();
                    break;
                case LOADING:
                    setLoadingLayoutVisible();
                    break;
                case DOWNLOADING:
                    setDownloadingLayoutVisible();
                    break;
                case CONNECTION_ERROR:
                    setConnectionErrorLayoutVisible();
                    break;
                case IS_ENCRYPTED_ERROR:
                    setIsEncryptedErrorLayoutVisible();
                    break;
            }
        }, 10);
    }

    /**
     * Progress is cleared and restarted each time, so entering LOADING or DOWNLOADING again resets
     * any progress set with setProgress.
     */
    private void setLoadingLayoutVisible() {
        pb.setVisibility(VISIBLE);
        pb.clearDownloadingProgress();
        pb.startDownloading();

        tv1.setVisibility(GONE);
        tv2.setVisibility(GONE);
        tv3.setVisibility(GONE);
        tv4.setVisibility(GONE);
        b1.setVisibility(GONE);
    }

    /**
     * Same as loading, plus the two downloading messages.
     */
    private void setDownloadingLayoutVisible() {
        pb.setVisibility(VISIBLE);
        pb.clearDownloadingProgress();
        pb.startDownloading();

        tv1.setVisibility(VISIBLE);
        tv2.setVisibility(VISIBLE);
        tv3.setVisibility(GONE);
        tv4.setVisibility(GONE);
        b1.setVisibility(GONE);
    }

    /**
     * Hides every child, but the layout itself stays visible.
     */
    private void setHiddenLayoutVisible() {
        pb.setVisibility(GONE);

        tv1.setVisibility(GONE);
        tv2.setVisibility(GONE);
        tv3.setVisibility(GONE);
        tv4.setVisibility(GONE);
        b1.setVisibility(GONE);
    }

    /**
     * Clears progress before hiding the bar, so a later loading state starts from empty; only the
     * connection message and the retry button remain visible.
     */
    private void setConnectionErrorLayoutVisible() {
        pb.clearDownloadingProgress();
        pb.setVisibility(GONE);

        tv1.setVisibility(GONE);
        tv2.setVisibility(GONE);
        tv3.setVisibility(VISIBLE);
        tv4.setVisibility(GONE);
        b1.setVisibility(VISIBLE);
    }

    /**
     * Shows only the encrypted-note message, with no retry button.
     */
    private void setIsEncryptedErrorLayoutVisible() {
        pb.clearDownloadingProgress();
        pb.setVisibility(GONE);

        tv1.setVisibility(GONE);
        tv2.setVisibility(GONE);
        tv3.setVisibility(GONE);
        tv4.setVisibility(VISIBLE);
        b1.setVisibility(GONE);
    }

    /**
     * Applied immediately, not through the delayed refresh, so progress set right after
     * setMode(DOWNLOADING) is cleared when that refresh runs.
     */
    public void setProgress(int currentProgress, int maxProgress) {
        pb.setDownloadingProgress(currentProgress, maxProgress);
    }

    public enum MODE {
        LOADING, FINISHED, CONNECTION_ERROR, IS_ENCRYPTED_ERROR, DOWNLOADING
    }

    public interface OnConnectionErrorClickListener {
        void onDownloadConnectionError();
    }
}
