/*
 * Binds an outline header: a LinearLayout root wrapping the header layout under the id child. bind
 * locates that nested view and binds it with the header binding, so its title and subtitle are
 * reachable through the child field; the root is reused as llContainer. If child is absent, the
 * error names child. If it exists but lacks tv_subtitle or tv_title, the nested bind throws with
 * that inner id instead.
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

public final class PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested header's views, for example child.tvSubtitle.
   */
  @NonNull
  public final PresentationLayoutItemTaskListHeaderLargeWidgetDemoBinding child;

  @NonNull
  public final LinearLayout llContainer;

  private PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding(
      @NonNull LinearLayout rootView,
      @NonNull PresentationLayoutItemTaskListHeaderLargeWidgetDemoBinding child,
      @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.child = child;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives this layout's root. Passing true for
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_task_list_outline_header_large_widget_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding bind(
      @NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.child;
      // The nested view must be a LinearLayout, since the header binding's bind casts it to one.
      View child = ViewBindings.findChildViewById(rootView, id);
      if (child == null) {
        break missingId;
      }
      // Must run after the null check above. The nested bind also throws if the view lacks either
      // text view.
      PresentationLayoutItemTaskListHeaderLargeWidgetDemoBinding binding_child = PresentationLayoutItemTaskListHeaderLargeWidgetDemoBinding.bind(child);

      // The root fills llContainer, so both refer to one object.
      LinearLayout llContainer = (LinearLayout) rootView;

      return new PresentationLayoutItemTaskListOutlineHeaderLargeWidgetDemoBinding((LinearLayout) rootView, binding_child, llContainer);
    }
    // id here can only be child. Failures inside the nested bind never reach this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
