/*
 * Wraps the outline body item layout, whose root RelativeLayout is exposed both as getRoot and as
 * llContainer. inflate creates the layout and calls bind. bind only checks the root for null and
 * casts it, since no child views are looked up.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListOutlineBodyItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout llContainer;

  private PresentationWidgetTaskListOutlineBodyItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout llContainer) {
    this.rootView = rootView;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineBodyItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineBodyItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while not attaching applies the layout's layout_ attributes as the parent's
    // LayoutParams. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_outline_body_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineBodyItemBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the casts below and produce a binding that holds
    // null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // llContainer is the same object as rootView. A root that is not a RelativeLayout throws
    // ClassCastException here.
    RelativeLayout llContainer = (RelativeLayout) rootView;

    return new PresentationWidgetTaskListOutlineBodyItemBinding((RelativeLayout) rootView,
        llContainer);
  }
}
