/*
 * Wraps a layout with no children referenced by id, so the binding holds only its root view. bind
 * does no lookups and no cast, so it accepts any non-null View as the root.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationViewPanelVerticalDividerBinding implements ViewBinding {
  /**
   * Typed as plain View, so getRoot offers only View methods.
   */
  @NonNull
  private final View rootView;

  private PresentationViewPanelVerticalDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewPanelVerticalDividerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewPanelVerticalDividerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false; attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_panel_vertical_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewPanelVerticalDividerBinding bind(@NonNull View rootView) {
    // This check is the only validation in bind; without it a null root would pass straight into
    // the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PresentationViewPanelVerticalDividerBinding(rootView);
  }
}
