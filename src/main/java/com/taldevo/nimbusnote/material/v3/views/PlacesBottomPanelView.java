/*
 * Overlay panel that fades in a backdrop, then slides a list up from below; touching the backdrop
 * or calling hide fades it all out. The layout is inflated into this view at construction, and the
 * panel starts hidden. show and hide each attach a new listener to the same root animator,
 * replacing the previous one, and isActiveMarker records whether the panel was last shown or
 * hidden.
 */
package com.taldevo.nimbusnote.material.v3.views;

import co.lorretia.core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;

public class PlacesBottomPanelView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;
    private int displaySize;
    private RelativeLayout rlRootContainer;
    /**
     * True from show until hide; callers may also set it directly.
     */
    private boolean isActiveMarker;
    /**
     * Upper bound on the number of rows used to compute the slide-in distance.
     */
    private int maxVisibleItemsCount;
    private OnDismissListener onDismissListener;

    private View rootView;
    private FrameLayout flShadow;
    private LinearLayout llContainer;
    private ListView listView;


    public PlacesBottomPanelView(Context context) {
        super(context);
        setup(context);
    }

    public PlacesBottomPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public PlacesBottomPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public PlacesBottomPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The second DeviceUtils screen-size value divided by a 65 dp row, minus one; for example,
        // 1920 / 195 = 9 with integer division, giving 8.
        maxVisibleItemsCount = DeviceUtils.getScreenSizeValues(context)[1] / DeviceUtils.getRealPixelsFromDp(context, 65) - 1;

        initUI();
        initListeners();
        // Starts hidden; onDismissListener is still null here, so nobody is notified.
        hide(false);
    }

    private void initUI() {
        rootView = inflater.inflate(R.layout.view_places_bottom_panel_material, this, true);
        rlRootContainer = rootView.findViewById(R.id.rl_container);
        llContainer = rootView.findViewById(R.id.ll_container);
        flShadow = rootView.findViewById(R.id.fl_cancel);
        listView = rootView.findViewById(R.id.list_view);
    }

    private void initListeners() {
        flShadow.setOnTouchListener(onTouchListener);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the first finger down hides the panel; returning true for every event keeps
            // backdrop touches from reaching views beneath.
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                hide(true);
            }
            return true;
        }
    };


    public <T extends ListAdapter> void show(final T adapter) {
        isActiveMarker = true;
        // Alpha is reset first, so the fade always starts from transparent, even if a hide fade
        // was midway.
        rlRootContainer.setAlpha(0);
        rlRootContainer.setVisibility(VISIBLE);
        rlRootContainer.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The list animation starts 10 ms after the fade ends.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The row count used for the slide distance is capped at
                                // maxVisibleItemsCount; for example, 3 items at 65 dp = 195 px
                                // start the list 585 px down.
                                int coff = (adapter.getCount() >= maxVisibleItemsCount) ? maxVisibleItemsCount : adapter.getCount();

                                listView.setTranslationY(DeviceUtils.getRealPixelsFromDp(context, 65) * coff);
                                listView.setVisibility(VISIBLE);
                                listView.setAdapter(adapter);

                                Logger.d("listView", "listView height: " + listView.getHeight());
                                // The list then slides back to its laid-out position with the last
                                // duration set, 300 ms.
                                listView.animate()
                                        .translationY(0)
                                        .setDuration(coff * 100)
                                        .setDuration(300)
                                        .setInterpolator(new AccelerateInterpolator(2));
                            }
                        }, 10);

                    }
                });

    }

    public void hide(boolean doAnim) {
        isActiveMarker = false;
        // The listener is notified at the start of every hide call, including repeated calls,
        // before the fade runs.
        if (onDismissListener != null) {
            onDismissListener.onHidden();
        }

        rlRootContainer.setAlpha(1);
        rlRootContainer.animate().alpha(0).setDuration(300).setInterpolator(new DecelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the fade, the panel and list become INVISIBLE and the adapter is
                        // detached, so each show must supply an adapter again.
                        rlRootContainer.setVisibility(INVISIBLE);

                        listView.setVisibility(INVISIBLE);
                        listView.setAdapter(null);
                    }
                });
    }


    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onHidden();
    }

    private void hidePanelWithAnim() {
        listView.animate()
                .translationY(listView.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    private void showPanelWithAnim() {

    }

    public boolean isActiveMarker() {
        return isActiveMarker;
    }

    public void setIsActiveMarker(boolean isActiveMarker) {
        this.isActiveMarker = isActiveMarker;
    }
}
