/*
 * Binds a task-lists layout with a RelativeLayout root, an ImageButton, a ListView and a title
 * TextView. The inflate overloads delegate to bind. bind looks up the button, the list and the
 * title by id. llWidgetBackground is not looked up: it is the root cast to RelativeLayout, so it
 * and getRoot return the same object. The first missing id ends bind with a NullPointerException
 * naming it.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetMultipleTaskListsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is found by the id ic_menu_item_actionbar_task_lists_widget beneath the root.
   */
  @NonNull
  public final ImageButton icMenuItemActionbarTaskListsWidget;

  /**
   * This is the root view itself, assigned in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout llWidgetBackground;

  @NonNull
  public final ListView lvTaskLists;

  @NonNull
  public final TextView tvTaskListTitle;

  private PresentationWidgetMultipleTaskListsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton icMenuItemActionbarTaskListsWidget,
      @NonNull RelativeLayout llWidgetBackground, @NonNull ListView lvTaskLists,
      @NonNull TextView tvTaskListTitle) {
    this.rootView = rootView;
    this.icMenuItemActionbarTaskListsWidget = icMenuItemActionbarTaskListsWidget;
    this.llWidgetBackground = llWidgetBackground;
    this.lvTaskLists = lvTaskLists;
    this.tvTaskListTitle = tvTaskListTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetMultipleTaskListsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetMultipleTaskListsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; whether to attach is decided on the next line.
    View root = inflater.inflate(R.layout.presentation_widget_multiple_task_lists, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetMultipleTaskListsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // This is checked first, so if it is missing, lv_task_lists and tv_task_list_title are never
      // searched.
      id = R.id.ic_menu_item_actionbar_task_lists_widget;
      ImageButton icMenuItemActionbarTaskListsWidget = ViewBindings.findChildViewById(rootView, id);
      if (icMenuItemActionbarTaskListsWidget == null) {
        break missingId;
      }

      // Taking the root directly means this step cannot break out of the block, but it throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout llWidgetBackground = (RelativeLayout) rootView;

      id = R.id.lv_task_lists;
      ListView lvTaskLists = ViewBindings.findChildViewById(rootView, id);
      if (lvTaskLists == null) {
        break missingId;
      }

      id = R.id.tv_task_list_title;
      TextView tvTaskListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListTitle == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as llWidgetBackground.
      return new PresentationWidgetMultipleTaskListsBinding((RelativeLayout) rootView,
          icMenuItemActionbarTaskListsWidget, llWidgetBackground, lvTaskLists, tvTaskListTitle);
    }
    // id is the last value set before the break. For example, it is R.id.tv_task_list_title when
    // only the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
