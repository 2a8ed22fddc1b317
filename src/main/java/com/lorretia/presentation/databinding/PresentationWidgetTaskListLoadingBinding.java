/*
 * Wraps the task list loading layout, whose binding exposes only its root LinearLayout. bind
 * performs no child lookups, so inflate and bind succeed for any LinearLayout root.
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

public final class PresentationWidgetTaskListLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationWidgetTaskListLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListLoadingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListLoadingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends its LayoutParams type to the layout's layout_ attributes. It must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListLoadingBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is what stops a null root from being cast and
    // stored. Such a root ends up as a NullPointerException with the message rootView instead of a
    // binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new PresentationWidgetTaskListLoadingBinding((LinearLayout) rootView);
  }
}
