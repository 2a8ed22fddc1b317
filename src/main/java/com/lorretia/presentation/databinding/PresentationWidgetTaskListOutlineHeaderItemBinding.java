/*
 * Binds the outline header item layout, whose root LinearLayout is the only view exposed. inflate
 * creates the layout and passes its root to bind, which does no child lookups.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListOutlineHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout llContainer;

  private PresentationWidgetTaskListOutlineHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and attaching happens below when requested, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_outline_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineHeaderItemBinding bind(@NonNull View rootView) {
    // Fails with a NullPointerException naming the argument before the cast is reached; a root
    // that is not a LinearLayout instead fails the cast with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout llContainer = (LinearLayout) rootView;

    return new PresentationWidgetTaskListOutlineHeaderItemBinding((LinearLayout) rootView,
        llContainer);
  }
}
