/*
 * Shows tooltips with white text on a dark grey background, anchored to a view or toolbar menu
 * item, plus a snackbar-style variant. The two Observable methods use Observable.just and map, so
 * nothing is shown until subscription, and each subscription shows the tooltip again and emits
 * true. showTooltipForToolbar and showTooltipAsSnackbar show at once.
 */
package com.taldevo.nimbusnote.material.v3.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.MenuItem;
import android.view.View;

import co.lorretia.nimbusnote.views.TooltipSnackbarView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.tooltip.Tooltip;

import io.reactivex.Observable;

public class TooltipManager {

    /**
     * Show tooltip
     *
     * @param view anchor view
     * @return always true once the tooltip is shown
     */
    public static Observable<Boolean> showTooltip(View view, @StringRes int textId) {
        // The map runs on the subscribing thread when no scheduler is given, and it builds and
        // shows a view, so subscribe on the main thread.
        return Observable.just(view).map(view1 -> {
            Tooltip.Builder tooltip = new Tooltip.Builder(view1)
                    .setText(textId)
                    .setBackgroundColor(view1.getResources().getColor(R.color.grey_dark_primary_color_dark))
                    .setTextColor(Color.WHITE);
            tooltip.show();
            // Emits a single true and then completes; a failure while building or showing reaches
            // the subscriber as onError.
            return true;
        });
    }

    /**
     * The context is used only to resolve the background color; sizes are passed as dimension
     * resource ids.
     */
    public static Observable<Boolean> showTooltip(Context context, MenuItem view, @StringRes int textId) {
        return Observable.just(view).map(v -> {
            Tooltip.Builder tooltip = new Tooltip.Builder(v)
                    .setText(textId)
                    .setTextSize(14.0F)
                    .setCancelable(true)
                    .setMargin(R.dimen.tooltip_margin)
                    .setPadding(R.dimen.tooltip_padding)
                    .setArrowHeight(R.dimen.tooltip_arrow_height)
                    .setArrowWidth(R.dimen.tooltip_arrow_width)
                    .setCornerRadius(R.dimen.tooltip_corner_radius)
                    .setBackgroundColor(context.getResources().getColor(R.color.grey_dark_primary_color_dark))
                    .setTextColor(Color.WHITE);
            tooltip.show();
            return true;
        });
    }

    /**
     * Same styling as the menu item variant, but shown immediately, with the color resolved
     * through App.resources().
     */
    public static void showTooltipForToolbar(MenuItem view, @StringRes int textId) {
        Tooltip.Builder tooltip = new Tooltip.Builder(view)
                .setText(textId)
                .setTextSize(14.0F)
                .setCancelable(true)
                .setMargin(R.dimen.tooltip_margin)
                .setPadding(R.dimen.tooltip_padding)
                .setArrowHeight(R.dimen.tooltip_arrow_height)
                .setArrowWidth(R.dimen.tooltip_arrow_width)
                .setCornerRadius(R.dimen.tooltip_corner_radius)
                .setBackgroundColor(App.resources().getColor(R.color.grey_dark_primary_color_dark))
                .setTextColor(Color.WHITE);
        tooltip.show();
    }

    public static void showTooltipAsSnackbar(View view, int textId, int actionTextId, int marginLeft) {
        TooltipSnackbarView tooltipSnackbarView = new TooltipSnackbarView();
        // Set before show so the margin applies to the snackbar being shown.
        tooltipSnackbarView.setMarginLeft(marginLeft);
        tooltipSnackbarView.show(view, textId, actionTextId);
    }
}
