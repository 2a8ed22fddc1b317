/*
 * Strip holding a single address text line. show sets the text and makes it visible, and hide
 * makes it invisible. The isVisibleView flag, not the view's real visibility, decides whether
 * either call changes visibility.
 */
package com.taldevo.nimbusnote.material.v3.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

@Deprecated
public class ToolbarSubpanelView extends RelativeLayout {

    private Context context;
    private LayoutInflater inflater;

    private boolean isVisibleView;

    private FrameLayout flShadow;
    private RelativeLayout rlContainer;
    private TextView tvAddressLine;


    public ToolbarSubpanelView(Context context) {
        super(context);
        setup(context);
    }

    public ToolbarSubpanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ToolbarSubpanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the XML layout params of the layout root are dropped, so addView
        // gives it this RelativeLayout's defaults.
        View rootView = inflater.inflate(R.layout.view_place_reminder_toolbar_subpanel_material, null, false);
        initUI(rootView);
        addView(rootView);
        // The flag is already false at this point, so this call leaves the text view as the layout
        // declares it.
        hide();

    }

    public void show(String addressLine) {
        // Alpha is forced back to fully opaque on every show.
        tvAddressLine.setAlpha(1);

        // A null, empty or whitespace-only address shows the text_unknown_place string instead.
        if (addressLine == null || TextUtils.isEmpty(addressLine.trim())) {
            addressLine = context.getString(R.string.text_unknown_place);
        }

        // Visibility is set only when the flag says hidden; the text is updated either way.
        if (!isVisible()) {
            tvAddressLine.setText(addressLine);
            tvAddressLine.setVisibility(VISIBLE);
        } else {
            tvAddressLine.setText(addressLine);
        }

        isVisibleView = true;
    }

    public void hide() {
        // A view already flagged hidden is left untouched; only the flag is written.
        if (isVisible()) {
            tvAddressLine.setVisibility(INVISIBLE);
        }

        isVisibleView = false;
    }

    public boolean isVisible() {
        return isVisibleView;
    }

    private void initUI(View rootView) {
        this.rlContainer = rootView.findViewById(R.id.rl_container);
        this.tvAddressLine = rootView.findViewById(R.id.tv_text_address);
    }
}
