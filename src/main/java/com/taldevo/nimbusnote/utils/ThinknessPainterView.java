/*
 * Custom layout for a pen-thickness picker shown as a fading overlay. It inflates its own
 * children, wires four thickness images and a background container to one click handler, and
 * passes choices to a listener the host sets. A tap on any thickness reports a value and then
 * fades the overlay out; a tap on the background reports dismissal and fades it out as well. The
 * host must register the listener before the overlay can be tapped.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;

public class ThinknessPainterView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private OnThinknessPopupStateListener popupStateListener;

    private ImageView ivThinkness18;
    private ImageView ivThinkness36;
    private ImageView ivThinkness54;
    private ImageView ivThinkness72;

    private RelativeLayout rlDismiss;
    private Animation animation;

    /**
     * The host's callback. It gets onDismiss for a background tap, or onSelectPointThinkness with
     * the chosen value for a thickness tap.
     */
    public interface OnThinknessPopupStateListener {
        public void onDismiss();

        public void onSelectPointThinkness(int point);
    }

    /**
     * Both constructors run init before initListeners, because listeners can be attached only
     * after inflation has found the views.
     */
    public ThinknessPainterView(Context context) {
        super(context, null);
        init(context);
        initListeners();
    }

    public ThinknessPainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initListeners();
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout places the inflated children inside the view, so the
        // findViewById calls below search those children.
        View v = inflater.inflate(R.layout.popup_thinkness_painter_activity, this, true);

        this.context = context;

        ivThinkness18 = v.findViewById(R.id.iv_thinkness_18_painer_activity);
        ivThinkness36 = v.findViewById(R.id.iv_thinkness_36_painer_activity);
        ivThinkness54 = v.findViewById(R.id.iv_thinkness_54_painer_activity);
        ivThinkness72 = v.findViewById(R.id.iv_thinkness_72_painer_activity);

        rlDismiss = v.findViewById(R.id.rl_container_popup_thinkness_painer_activity);
    }

    private void initListeners() {
        ivThinkness18.setOnClickListener(this);
        ivThinkness36.setOnClickListener(this);
        ivThinkness54.setOnClickListener(this);
        ivThinkness72.setOnClickListener(this);
        rlDismiss.setOnClickListener(this);
    }

    public void setThinknessPopupStateListener(OnThinknessPopupStateListener ptsl) {
        this.popupStateListener = ptsl;
    }

    @Override
    public void onClick(View v) {
        // popupStateListener is called without a null check, so a tap before
        // setThinknessPopupStateListener throws NullPointerException. Each branch notifies the
        // listener first and then starts the fade-out.
        switch (v.getId()) {
            case R.id.rl_container_popup_thinkness_painer_activity:
                popupStateListener.onDismiss();
                hideThinknessPopup();
                break;
            case R.id.iv_thinkness_18_painer_activity:
                // The value sent is the literal in each case, not the number in the view id. The
                // 18 image reports 1, 36 reports 3, 54 reports 6 and 72 reports 8.
                popupStateListener.onSelectPointThinkness(1);
                hideThinknessPopup();
                break;
            case R.id.iv_thinkness_36_painer_activity:
                popupStateListener.onSelectPointThinkness(3);
                hideThinknessPopup();
                break;
            case R.id.iv_thinkness_54_painer_activity:
                popupStateListener.onSelectPointThinkness(6);
                hideThinknessPopup();
                break;
            case R.id.iv_thinkness_72_painer_activity:
                popupStateListener.onSelectPointThinkness(8);
                hideThinknessPopup();
                break;
        }
    }

    /**
     * The container is made visible before the fade-in starts, so the animation is drawn from its
     * first frame.
     */
    public void showThinknessPopup() {
        animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        rlDismiss.setVisibility(View.VISIBLE);
        rlDismiss.startAnimation(animation);
    }

    /**
     * The container stays visible while it fades and is removed only when the animation ends.
     * Setting it GONE at once would cut the fade short.
     */
    public void hideThinknessPopup() {
        animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the container from layout, and showThinknessPopup makes it visible
                // again.
                rlDismiss.setVisibility(GONE);
            }
        });
        rlDismiss.startAnimation(animation);
    }
}
