/*
 * Wraps a layout whose root is a ConstraintLayout and which exposes no child views, so the binding
 * carries only the root. inflate builds the tree and passes it to bind, which only checks and
 * casts the root.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationFragmentEmptyPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PresentationFragmentEmptyPanelBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentEmptyPanelBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentEmptyPanelBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout root; it is attached to parent afterwards only when
    // requested, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.presentation_fragment_empty_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentEmptyPanelBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check and the cast below are the only validation; a
    // null root fails here with a named exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PresentationFragmentEmptyPanelBinding((ConstraintLayout) rootView);
  }
}
