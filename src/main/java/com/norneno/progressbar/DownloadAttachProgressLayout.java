/*
 * A compound view that inflates a layout holding a download button, a stop button and a circular
 * progress indicator, and switches between two states: idle, with download shown and stop and
 * progress hidden, and running, with download hidden and stop and progress shown. onClick flips
 * the state on the user's tap and then tells the optional ClickListener. setProgress lets the
 * owner drive the same two states from outside and update the arc. Every constructor calls setup,
 * so the child views and listeners exist before any other method runs.
 */
package com.norneno.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class DownloadAttachProgressLayout extends RelativeLayout implements View.OnClickListener{
    private ImageButton ibDownload, ibStop;
    private DonutProgress progress;
    private ClickListener clickListener;

    public DownloadAttachProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public DownloadAttachProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DownloadAttachProgressLayout(Context context) {
        super(context);
        setup();
    }

    private void setup() {
        // Inflating with attachToRoot true makes this layout the parent of the inflated views,
        // which is why the findViewById calls below can find them; without it they return null and
        // setMax throws.
        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_download_attach_progress, this, true);

        ibDownload = findViewById(R.id.btn_download);
        ibStop = findViewById(R.id.btn_stop);
        progress = findViewById(R.id.donut_progressbar);
        // A max of 100 is only the starting scale; setProgress replaces it with fullSize while
        // running and with 0 when idle.
        progress.setMax(100);

        ibDownload.setOnClickListener(this);
        ibStop.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download:
                ibDownload.setVisibility(View.INVISIBLE);
                ibStop.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                // The arc is reset before the listener is told, so a value left from an earlier
                // run is not shown.
                progress.setProgress(0);
                // The listener is optional; the visible state has already changed whether or not
                // one is set.
                if (clickListener!= null)
                    clickListener.onDownloadClick();
                break;
            case R.id.btn_stop:
                progress.setVisibility(View.INVISIBLE);
                ibStop.setVisibility(View.INVISIBLE);
                ibDownload.setVisibility(View.VISIBLE);
                if (clickListener!= null)
                    clickListener.onStopClick();
                break;
        }
    }

    /**
     * While running, the visibility test avoids resetting the views on every update, and the arc
     * shows curSize out of fullSize: curSize 512 with fullSize 2048 fills a quarter. Both are
     * ints, so sizes above Integer.MAX_VALUE cannot be passed. When not running, max and progress
     * go to 0 and the idle state is restored.
     */
    public void setProgress(boolean isDownloadRunning, int curSize, int fullSize){

        if (isDownloadRunning) {
            if (ibDownload.getVisibility() != View.INVISIBLE) {
                ibDownload.setVisibility(View.INVISIBLE);
                ibStop.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
            }
            progress.setMax(fullSize);
            progress.setProgress(curSize);
        } else {
            progress.setMax(0);
            progress.setProgress(0);
            if (ibStop.getVisibility() != View.INVISIBLE) {
                ibStop.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.INVISIBLE);
                ibDownload.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void onDownloadClick();
        void onStopClick();
    }
}
