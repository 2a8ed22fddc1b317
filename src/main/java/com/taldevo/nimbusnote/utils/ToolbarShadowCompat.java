/*
 * A plain View that sizes itself to its parent's full width and a fixed shadow height, with
 * toolbar_dropshadow as its background; each constructor calls init.
 */
package com.taldevo.nimbusnote.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bvblogic.nimbusnote.R;

@Deprecated
public class ToolbarShadowCompat extends View {

    /**
     * 4 dp in pixels plus one, the cast dropping any fraction: density 1.5 gives 6 + 1 = 7 px and
     * density 2.625 gives 10 + 1 = 11 px. The initializer runs after the View constructor, so
     * getResources is ready.
     */
    private int SHADOW_HEIGHT = (int)(4 * getResources().getDisplayMetrics().density) + 1;

    public ToolbarShadowCompat(Context context) {
        super(context);
        init();
    }

    public ToolbarShadowCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarShadowCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Set before the view has a parent; a parent that adds the view with params of its own
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SHADOW_HEIGHT));
        setBackground(getResources().getDrawable(R.drawable.toolbar_dropshadow));
    }
}
