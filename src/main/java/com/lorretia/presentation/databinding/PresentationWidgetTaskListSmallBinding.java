/*
 * Binds the small task list widget layout to typed references for its action bar, three dividers,
 * task container, three task text views and title. inflate creates the layout from its resource
 * and hands the root to bind. bind looks up each required child by ID in a fixed order and builds
 * the binding only when all ten are found. On the first missing child it stops and throws a
 * NullPointerException carrying that child's resource name, so later children are not checked. The
 * root LinearLayout is exposed both through getRoot and as llWidgetBackground.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton icMenuItemActionbarTaskListWidget;

  @NonNull
  public final LinearLayout llDivider1;

  @NonNull
  public final LinearLayout llDivider2;

  @NonNull
  public final LinearLayout llDivider3;

  @NonNull
  public final LinearLayout llTaskListsActionbarWidget;

  @NonNull
  public final LinearLayout llTasksContainer;

  /**
   * Not looked up by ID: it is the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout llWidgetBackground;

  /**
   * The three task rows are bound as separate fixed fields, not as a collection.
   */
  @NonNull
  public final TextView tvFirstTask;

  @NonNull
  public final TextView tvSecondTask;

  @NonNull
  public final TextView tvThirdTask;

  @NonNull
  public final TextView tvTitleTaskListsActionbarWidget;

  private PresentationWidgetTaskListSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton icMenuItemActionbarTaskListWidget, @NonNull LinearLayout llDivider1,
      @NonNull LinearLayout llDivider2, @NonNull LinearLayout llDivider3,
      @NonNull LinearLayout llTaskListsActionbarWidget, @NonNull LinearLayout llTasksContainer,
      @NonNull LinearLayout llWidgetBackground, @NonNull TextView tvFirstTask,
      @NonNull TextView tvSecondTask, @NonNull TextView tvThirdTask,
      @NonNull TextView tvTitleTaskListsActionbarWidget) {
    this.rootView = rootView;
    this.icMenuItemActionbarTaskListWidget = icMenuItemActionbarTaskListWidget;
    this.llDivider1 = llDivider1;
    this.llDivider2 = llDivider2;
    this.llDivider3 = llDivider3;
    this.llTaskListsActionbarWidget = llTaskListsActionbarWidget;
    this.llTasksContainer = llTasksContainer;
    this.llWidgetBackground = llWidgetBackground;
    this.tvFirstTask = tvFirstTask;
    this.tvSecondTask = tvSecondTask;
    this.tvThirdTask = tvThirdTask;
    this.tvTitleTaskListsActionbarWidget = tvTitleTaskListsActionbarWidget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the inflater; attaching happens below when
    // attachToParent is true, and that path requires a non-null parent or addView is called on
    // null.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListSmallBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource ID.
    int id;
    missingId: {
      // Each step stores its ID in id before the lookup, so a break leaves id naming the view that
      // was not found. For example, if ll_divider_2 is absent, the first two lookups succeed, the
      // third breaks, and the message names ll_divider_2.
      id = R.id.ic_menu_item_actionbar_task_list_widget;
      ImageButton icMenuItemActionbarTaskListWidget = ViewBindings.findChildViewById(rootView, id);
      if (icMenuItemActionbarTaskListWidget == null) {
        break missingId;
      }

      id = R.id.ll_divider_1;
      LinearLayout llDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (llDivider1 == null) {
        break missingId;
      }

      id = R.id.ll_divider_2;
      LinearLayout llDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (llDivider2 == null) {
        break missingId;
      }

      id = R.id.ll_divider_3;
      LinearLayout llDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (llDivider3 == null) {
        break missingId;
      }

      id = R.id.ll_task_lists_actionbar_widget;
      LinearLayout llTaskListsActionbarWidget = ViewBindings.findChildViewById(rootView, id);
      if (llTaskListsActionbarWidget == null) {
        break missingId;
      }

      id = R.id.ll_tasks_container;
      LinearLayout llTasksContainer = ViewBindings.findChildViewById(rootView, id);
      if (llTasksContainer == null) {
        break missingId;
      }

      // The root doubles as the background container. This cast throws ClassCastException when the
      // root is not a LinearLayout, and it only runs after the six earlier lookups succeed.
      LinearLayout llWidgetBackground = (LinearLayout) rootView;

      id = R.id.tv_first_task;
      TextView tvFirstTask = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstTask == null) {
        break missingId;
      }

      id = R.id.tv_second_task;
      TextView tvSecondTask = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondTask == null) {
        break missingId;
      }

      id = R.id.tv_third_task;
      TextView tvThirdTask = ViewBindings.findChildViewById(rootView, id);
      if (tvThirdTask == null) {
        break missingId;
      }

      id = R.id.tv_title_task_lists_actionbar_widget;
      TextView tvTitleTaskListsActionbarWidget = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTaskListsActionbarWidget == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the root is passed twice, as rootView and as
      // llWidgetBackground.
      return new PresentationWidgetTaskListSmallBinding((LinearLayout) rootView,
          icMenuItemActionbarTaskListWidget, llDivider1, llDivider2, llDivider3,
          llTaskListsActionbarWidget, llTasksContainer, llWidgetBackground, tvFirstTask,
          tvSecondTask, tvThirdTask, tvTitleTaskListsActionbarWidget);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
