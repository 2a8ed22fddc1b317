/*
 * Shows tooltips with one fixed style, 14sp white text on a dark grey background, cancelable, with
 * margin, padding, arrow and corner sizes from dimension resources, anchored to a menu item or a
 * view, plus a snackbar-style variant. The three Tooltip builders repeat the same settings, so a
 * style change has to be made in each. Every Tooltip call catches and prints any exception from
 * building or showing, so a bad anchor does not reach the caller.
 */
package co.lorretia.note.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;

import co.lorretia.nimbusnote.views.TooltipSnackbarView;
import co.lorretia.note.app.App;

import com.selvotro.cropper.R;
import com.tooltip.Tooltip;

import io.reactivex.Observable;

public class TooltipManager {

    /**
     * Nothing is shown until the Observable is subscribed; with no scheduler set here the tooltip
     * is built on the subscribing thread. It always emits true, even when show threw. The
     * background colour comes from the passed context, not from App.resources() as in the other
     * methods.
     */
    public static Observable<Boolean> showTooltip(Context context, MenuItem menuItem, int text) {
        return Observable.just(menuItem)
                .map(par -> {
                    try {
                        new Tooltip.Builder(par)
                                .setText(text)
                                .setTextSize(14.0F)
                                .setCancelable(true)
                                .setMargin(R.dimen.tooltip_margin)
                                .setPadding(co.lorretia.core.R.dimen.tooltip_padding)
                                .setArrowHeight(R.dimen.tooltip_arrow_height)
                                .setArrowWidth(co.lorretia.core.R.dimen.tooltip_arrow_width)
                                .setCornerRadius(co.lorretia.core.R.dimen.tooltip_corner_radius)
                                .setBackgroundColor(context.getResources().getColor(com.selvotro.cropper.R.color.grey_primary_color_dark))
                                .setTextColor(Color.WHITE)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                });
    }

    /**
     * Anchors to a view, taking its text from a string resource id.
     */
    public static void showTooltip(View view, int resId) {
        try {
            new Tooltip.Builder(view)
                    .setText(resId)
                    .setTextSize(14.0F)
                    .setCancelable(true)
                    .setMargin(R.dimen.tooltip_margin)
                    .setPadding(co.lorretia.core.R.dimen.tooltip_padding)
                    .setArrowHeight(R.dimen.tooltip_arrow_height)
                    .setArrowWidth(co.lorretia.core.R.dimen.tooltip_arrow_width)
                    .setCornerRadius(co.lorretia.core.R.dimen.tooltip_corner_radius)
                    .setBackgroundColor(App.resources().getColor(com.selvotro.cropper.R.color.grey_primary_color_dark))
                    .setTextColor(Color.WHITE)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same style as the view variant, but anchored to a toolbar menu item and shown at once rather
     * than through an Observable.
     */
    public static void showTooltipForToolbar(MenuItem menuItem, int resId) {
        try {
            new Tooltip.Builder(menuItem)
                    .setText(resId)
                    .setTextSize(14.0F)
                    .setCancelable(true)
                    .setMargin(R.dimen.tooltip_margin)
                    .setPadding(co.lorretia.core.R.dimen.tooltip_padding)
                    .setArrowHeight(R.dimen.tooltip_arrow_height)
                    .setArrowWidth(co.lorretia.core.R.dimen.tooltip_arrow_width)
                    .setCornerRadius(co.lorretia.core.R.dimen.tooltip_corner_radius)
                    .setBackgroundColor(App.resources().getColor(com.selvotro.cropper.R.color.grey_primary_color_dark))
                    .setTextColor(Color.WHITE)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates a new TooltipSnackbarView on each call and sets marginLeft before show; unlike the
     * Tooltip methods, nothing here catches exceptions.
     */
    public static void showTooltipAsSnackbar(View view, int textId, int actionTextId, int marginLeft) {
        TooltipSnackbarView tooltipSnackbarView = new TooltipSnackbarView();
        tooltipSnackbarView.setMarginLeft(marginLeft);
        tooltipSnackbarView.show(view, textId, actionTextId);
    }
}
