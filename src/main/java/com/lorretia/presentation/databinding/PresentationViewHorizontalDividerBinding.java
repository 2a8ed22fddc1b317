/*
 * Binds a layout whose root is a single plain View with no children, so the binding holds only
 * that view. Both inflate overloads inflate the layout and pass the root directly to bind, which
 * has no child lookups to fail.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationViewHorizontalDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private PresentationViewHorizontalDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewHorizontalDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewHorizontalDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the divider view itself; attaching it to the
    // parent, which must be non-null when requested, happens in the next step.
    View root = inflater.inflate(R.layout.presentation_view_horizontal_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewHorizontalDividerBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so a null argument is rejected here with
    // the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any view type is accepted because the root field is a plain View, so no cast can fail.
    return new PresentationViewHorizontalDividerBinding(rootView);
  }
}
