/*
 * Wraps the suggestion header-with-divider layout, which exposes no child views, only its
 * RelativeLayout root. inflate builds the tree and passes it to bind, which just checks and casts
 * the root, so getRoot() is the only view this binding offers.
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

public final class PresentationLayoutItemSuggestionHeaderWithDividerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private PresentationLayoutItemSuggestionHeaderWithDividerBinding(@NonNull RelativeLayout rootView
      ) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemSuggestionHeaderWithDividerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionHeaderWithDividerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_header_with_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionHeaderWithDividerBinding bind(
      @NonNull View rootView) {
    // @NonNull is not enforced at runtime, so this check makes a null root fail at once with the
    // message rootView; without it, the cast and constructor would accept null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PresentationLayoutItemSuggestionHeaderWithDividerBinding((RelativeLayout) rootView);
  }
}
