/*
 * Binds a layout that has only a ConstraintLayout root and no referenced children, so the object
 * simply holds that root for getRoot. Both inflate overloads end in bind.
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

public final class PresentationFragmentFolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PresentationFragmentFolderBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // Here there is no parent and no attaching, so the root is returned unattached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_fragment_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentFolderBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly with the message rootView; a non-null root that is not a
    // ConstraintLayout fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PresentationFragmentFolderBinding((ConstraintLayout) rootView);
  }
}
