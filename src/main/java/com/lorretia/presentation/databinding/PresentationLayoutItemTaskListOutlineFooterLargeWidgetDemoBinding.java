/*
 * Binds an outline footer layout with a LinearLayout root and one nested LinearLayout found by
 * iv_outline_container. inflate builds the tree without attaching it, optionally adds it to the
 * parent, and hands it to bind. bind throws a NullPointerException naming the id when that nested
 * view is absent.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The lookup casts to this type, so a view of another class under that id fails with
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout ivOutlineContainer;

  /**
   * The root itself, so it equals getRoot().
   */
  @NonNull
  public final LinearLayout llContainer;

  private PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding(
      @NonNull LinearLayout rootView, @NonNull LinearLayout ivOutlineContainer,
      @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.ivOutlineContainer = ivOutlineContainer;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so root is the layout's own view. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.presentation_layout_item_task_list_outline_footer_large_widget_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding bind(
      @NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Looked up before the root cast, so a missing id is reported ahead of a wrong root type.
      id = R.id.iv_outline_container;
      LinearLayout ivOutlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivOutlineContainer == null) {
        break missingId;
      }

      LinearLayout llContainer = (LinearLayout) rootView;

      return new PresentationLayoutItemTaskListOutlineFooterLargeWidgetDemoBinding((LinearLayout) rootView, ivOutlineContainer, llContainer);
    }
    // Reached only through the break above, so the name is always that of iv_outline_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
