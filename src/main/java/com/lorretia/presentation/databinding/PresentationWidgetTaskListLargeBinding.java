/*
 * Binds the large task list layout: a RelativeLayout root, two ImageButtons, a ListView and title
 * and subtitle TextViews. inflate builds the layout and passes it to bind. bind resolves five
 * children by ID and reuses the root as llWidgetBackground. The binding only keeps references, so
 * the list's adapter and the button listeners have to be set on these fields by whoever uses the
 * binding.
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

public final class PresentationWidgetTaskListLargeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton icMenuItemActionbarTaskListsWidget;

  @NonNull
  public final ImageButton icPlusItemActionbarTaskListsWidget;

  /**
   * The same object as the root returned by getRoot, stored under a second name.
   */
  @NonNull
  public final RelativeLayout llWidgetBackground;

  /**
   * The binding holds only this ListView reference and sets no adapter of its own.
   */
  @NonNull
  public final ListView lvTaskList;

  @NonNull
  public final TextView tvTaskListSubtitle;

  @NonNull
  public final TextView tvTaskListTitle;

  /**
   * Private, so the only way to get an instance is through bind, which checks each child before
   * calling this.
   */
  private PresentationWidgetTaskListLargeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton icMenuItemActionbarTaskListsWidget,
      @NonNull ImageButton icPlusItemActionbarTaskListsWidget,
      @NonNull RelativeLayout llWidgetBackground, @NonNull ListView lvTaskList,
      @NonNull TextView tvTaskListSubtitle, @NonNull TextView tvTaskListTitle) {
    this.rootView = rootView;
    this.icMenuItemActionbarTaskListsWidget = icMenuItemActionbarTaskListsWidget;
    this.icPlusItemActionbarTaskListsWidget = icPlusItemActionbarTaskListsWidget;
    this.llWidgetBackground = llWidgetBackground;
    this.lvTaskList = lvTaskList;
    this.tvTaskListSubtitle = tvTaskListSubtitle;
    this.tvTaskListTitle = tvTaskListTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams for the layout's layout_ attributes while attachToRoot stays
    // false, so bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_large, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true. With a null parent this line
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListLargeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // The two ImageButtons are checked first. If the menu button is absent, the exception names
      // it even when other views are missing too.
      id = R.id.ic_menu_item_actionbar_task_lists_widget;
      ImageButton icMenuItemActionbarTaskListsWidget = ViewBindings.findChildViewById(rootView, id);
      if (icMenuItemActionbarTaskListsWidget == null) {
        break missingId;
      }

      id = R.id.ic_plus_item_actionbar_task_lists_widget;
      ImageButton icPlusItemActionbarTaskListsWidget = ViewBindings.findChildViewById(rootView, id);
      if (icPlusItemActionbarTaskListsWidget == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a RelativeLayout throws
      // ClassCastException once both buttons have been found.
      RelativeLayout llWidgetBackground = (RelativeLayout) rootView;

      id = R.id.lv_task_list;
      ListView lvTaskList = ViewBindings.findChildViewById(rootView, id);
      if (lvTaskList == null) {
        break missingId;
      }

      id = R.id.tv_task_list_subtitle;
      TextView tvTaskListSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_task_list_title;
      TextView tvTaskListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListTitle == null) {
        break missingId;
      }

      return new PresentationWidgetTaskListLargeBinding((RelativeLayout) rootView,
          icMenuItemActionbarTaskListsWidget, icPlusItemActionbarTaskListsWidget,
          llWidgetBackground, lvTaskList, tvTaskListSubtitle, tvTaskListTitle);
    }
    // The message uses the resource's package:type/entry name for the first ID that
    // findChildViewById could not resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
