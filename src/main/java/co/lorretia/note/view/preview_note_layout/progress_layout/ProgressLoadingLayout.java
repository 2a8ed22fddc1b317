/*
 * A LinearLayout that inflates a fixed child layout and shows one of five states by switching the
 * visibility of a progress bar, four text views and a retry button. setMode stores the state,
 * makes this container visible and schedules invalidateUI, which applies the stored state on the
 * view's message queue. The retry button forwards clicks to the listener given to
 * setErrorListener. setProgress passes counts straight to the progress bar and leaves the mode
 * alone.
 */
package co.lorretia.note.view.preview_note_layout.progress_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.view.NimbusProgressBar;

import com.bvblogic.nimbusnote.R;

public class ProgressLoadingLayout extends LinearLayout {
    private NimbusProgressBar pb;

    private TextView tvDownloading, tvOneMoment, tvCheckConnection, tvIsEncrypted;
    private Button btnRetry;
    private View rView;
    /**
     * FINISHED is replaced at once, because every constructor runs setup, which ends in LOADING.
     */
    private MODE currMode = MODE.FINISHED;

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
        // With attachToRoot true, inflate returns this layout itself, so rView is this and the
        // lookups below search the inflated children.
        rView = LayoutInflater.from(getContext()).inflate(R.layout.v4_view_progress_loading_layout, this, true);
        initUI();
        setMode(MODE.LOADING);
    }

    private void initUI() {
        pb = rView.findViewById(R.id.progressBar);
        tvDownloading = rView.findViewById(R.id.tv_downloading_note_progress_container_preview_note_fragment);
        tvOneMoment = rView.findViewById(R.id.tv_one_moment_progress_container_preview_note_fragment);
        tvCheckConnection = rView.findViewById(R.id.tv_check_internet_connection_progress_container_preview_note_fragment);
        tvIsEncrypted = rView.findViewById(R.id.tv_is_encrypted_preview_note_fragment);
        btnRetry = rView.findViewById(R.id.btn_retry_check_internet_connection_progress_container_preview_note_fragment);

        // The listener may not be set yet; a click before setErrorListener does nothing.
        btnRetry.setOnClickListener((view) -> {
            if (getListener() != null) getListener().onDownloadConnectionError();
        });
    }

    public void setMode(MODE mode) {
        this.currMode = mode;

        // Every mode, FINISHED included, leaves the container visible; FINISHED hides only the
        // children.
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }

        invalidateUI();
    }
    
    public MODE getMode() {
        return currMode;
    }

    public enum MODE{LOADING,FINISHED,CONNECTION_ERROR,IS_ENCRYPTED_ERROR,DOWNLOADING};
    public interface OnConnectionErrorClickListener {
        void onDownloadConnectionError();
    }

    private OnConnectionErrorClickListener listener;
    public void setErrorListener(OnConnectionErrorClickListener listener) {
        this.listener = listener;
    }

    public OnConnectionErrorClickListener getListener() {
        return listener;
    }

    private void invalidateUI() {
        // The runnable reads currMode when it runs, not when it is posted. So setMode(LOADING)
        // followed within 10 ms by setMode(CONNECTION_ERROR) renders CONNECTION_ERROR twice. The
        // switch covers all five enum values.
        this.postDelayed(() -> {
            switch (currMode) {
            case LOADING: setLoadingLayoutVisible();
                break;

            case DOWNLOADING:
                setDownloadingLayoutVisible();
                break;

            case CONNECTION_ERROR:
                setConnectionErrorLayoutVisible();
                break;

            case FINISHED:
                setHiddenLayoutVisible();
                break;

            case IS_ENCRYPTED_ERROR:
                setIsEncryptedErrorLayoutVisible();
                break;
            }
        }, 10);
    }

    /**
     * Each entry into LOADING clears the bar and restarts it, so earlier progress is dropped.
     */
    private void setLoadingLayoutVisible() {
        pb.setVisibility(View.VISIBLE);
        pb.clearDownloadingProgress();
        pb.startDownloading();
        tvDownloading.setVisibility(View.GONE);
        tvOneMoment.setVisibility(View.GONE);
        tvCheckConnection.setVisibility(View.GONE);
        tvIsEncrypted.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    /**
     * DOWNLOADING restarts the bar like LOADING, but also shows the two waiting texts.
     */
    private void setDownloadingLayoutVisible() {
        pb.setVisibility(View.VISIBLE);
        pb.clearDownloadingProgress();
        pb.startDownloading();
        tvDownloading.setVisibility(View.VISIBLE);
        tvOneMoment.setVisibility(View.VISIBLE);
        tvCheckConnection.setVisibility(View.GONE);
        tvIsEncrypted.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    /**
     * FINISHED hides every child but does not clear the bar's progress.
     */
    private void setHiddenLayoutVisible() {
        pb.setVisibility(View.GONE);
        tvDownloading.setVisibility(View.GONE);
        tvOneMoment.setVisibility(View.GONE);
        tvCheckConnection.setVisibility(View.GONE);
        tvIsEncrypted.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    /**
     * Progress is cleared before hiding, and only the connection text and the retry button stay
     * visible.
     */
    private void setConnectionErrorLayoutVisible() {
        pb.clearDownloadingProgress();
        pb.setVisibility(View.GONE);
        tvDownloading.setVisibility(View.GONE);
        tvOneMoment.setVisibility(View.GONE);
        tvCheckConnection.setVisibility(View.VISIBLE);
        tvIsEncrypted.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
    }

    private void setIsEncryptedErrorLayoutVisible() {
        pb.clearDownloadingProgress();
        pb.setVisibility(View.GONE);
        tvDownloading.setVisibility(View.GONE);
        tvOneMoment.setVisibility(View.GONE);
        tvCheckConnection.setVisibility(View.GONE);
        tvIsEncrypted.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.GONE);
    }

    /**
     * A call made within 10 ms after setMode(LOADING) or setMode(DOWNLOADING) is wiped when the
     * delayed update clears the bar.
     */
    public void setProgress(int currentProgress, int maxProgress) {
        pb.setDownloadingProgress(currentProgress, maxProgress);
    }
}
