/*
 * Binds an outline wrapper around the large body layout: a RelativeLayout root whose descendant
 * with id child is itself bound as a full body binding. inflate produces the tree, and bind finds
 * that nested view, delegates to the body binding's bind and wraps the result. A missing view
 * inside the nested body surfaces as the body binding's own NullPointerException, which names the
 * inner id rather than child.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Gives access to the nested body's views through that binding's fields, for example
   * child.tvTitle.
   */
  @NonNull
  public final PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding child;

  /**
   * The root itself, so it equals getRoot().
   */
  @NonNull
  public final RelativeLayout llContainer;

  private PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding(
      @NonNull RelativeLayout rootView,
      @NonNull PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding child,
      @NonNull RelativeLayout llContainer) {
    this.rootView = rootView;
    this.child = child;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives this layout's root. Passing true for
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_task_list_outline_body_large_widget_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding bind(
      @NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.child;
      // Kept as a plain View here. Its type is checked only inside the nested bind, which casts it
      // to FrameLayout.
      View child = ViewBindings.findChildViewById(rootView, id);
      if (child == null) {
        break missingId;
      }
      // Runs before the root cast, so errors in the nested layout are raised before a wrong root
      // type is noticed.
      PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding binding_child = PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding.bind(child);

      RelativeLayout llContainer = (RelativeLayout) rootView;

      return new PresentationLayoutItemTaskListOutlineBodyLargeWidgetDemoBinding((RelativeLayout) rootView, binding_child, llContainer);
    }
    // id here can only be child. Failures inside the nested bind throw from there and never reach
    // this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
