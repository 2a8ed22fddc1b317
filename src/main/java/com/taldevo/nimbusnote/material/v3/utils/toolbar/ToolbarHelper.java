/*
 * Static helpers that manage views inside the toolbar's ll_toolbar_container LinearLayout; every
 * method needs the toolbar to contain that container.
 */
package com.taldevo.nimbusnote.material.v3.utils.toolbar;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

public class ToolbarHelper {

    public static void addView(Toolbar toolbar, ViewGroup.LayoutParams layoutParams, View view) {
        LinearLayout llContainer = toolbar.findViewById(R.id.ll_toolbar_container);
        llContainer.addView(view, layoutParams);
    }

    public static void removeAllViews(Toolbar toolbar) {
        LinearLayout llContainer = toolbar.findViewById(R.id.ll_toolbar_container);
        // This also removes any title, so the next setTitle call inflates a new one.
        llContainer.removeAllViews();
    }

    public static void setTitle(Context context, Toolbar toolbar, String title) {
        LinearLayout llContainer = toolbar.findViewById(R.id.ll_toolbar_container);
        // An existing title view is reused, so repeated calls do not stack titles.
        if (llContainer.findViewById(R.id.toolbar_title) != null) {
            ((TextView) llContainer.findViewById(R.id.toolbar_title)).setText(title);
        } else {
            // context must be an AppCompatActivity or the cast throws. With a null parent, the XML
            // layout params of the layout root are not applied, and addView gives it the
            // container's default params.
            View toolbarTitleContainer = ((AppCompatActivity) context).getLayoutInflater()
                    .inflate(R.layout.toolbar_title_material, null, false);

            TextView tvTitle = toolbarTitleContainer.findViewById(R.id.toolbar_title);
            tvTitle.setText(title);
            llContainer.addView(toolbarTitleContainer);
        }
    }
}
