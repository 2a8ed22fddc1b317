/*
 * Binds the not-loading row, which exposes only its LinearLayout root. Both inflate methods
 * inflate presentation_layout_item_not_loading and pass the view to bind, which rejects null and
 * then casts.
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

public final class PresentationLayoutItemNotLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PresentationLayoutItemNotLoadingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemNotLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemNotLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_not_loading, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemNotLoadingBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so without this check bind would return a binding whose root is
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new PresentationLayoutItemNotLoadingBinding((LinearLayout) rootView);
  }
}
