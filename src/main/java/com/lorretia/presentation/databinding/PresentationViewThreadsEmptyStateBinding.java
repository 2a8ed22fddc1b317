/*
 * Wraps the threads empty-state layout, whose LinearLayout root is the only view exposed. No
 * children are looked up, so bind never fails on a missing id.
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

public final class PresentationViewThreadsEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationViewThreadsEmptyStateBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewThreadsEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewThreadsEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.presentation_view_threads_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewThreadsEmptyStateBinding bind(@NonNull View rootView) {
    // This is the only runtime check in bind: a null root throws with the message rootView,
    // because the NonNull annotation is not enforced at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a LinearLayout; any other type throws ClassCastException.
    return new PresentationViewThreadsEmptyStateBinding((LinearLayout) rootView);
  }
}
