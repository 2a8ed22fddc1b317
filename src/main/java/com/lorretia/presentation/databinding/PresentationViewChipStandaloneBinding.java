/*
 * Binds a layout whose root view is itself a material Chip, so the binding holds only that root
 * and bind performs no child lookups. Both inflate overloads inflate the layout and pass the root
 * straight to bind.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.lorretia.presentation.R;

public final class PresentationViewChipStandaloneBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  /**
   * The Chip is both the root and the only view this binding exposes.
   */
  private PresentationViewChipStandaloneBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewChipStandaloneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewChipStandaloneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_view_chip_standalone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewChipStandaloneBinding bind(@NonNull View rootView) {
    // The @NonNull annotation does not stop a null at runtime, so this check turns a null argument
    // into a NullPointerException whose message is "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Chip fails this cast with ClassCastException.
    return new PresentationViewChipStandaloneBinding((Chip) rootView);
  }
}
