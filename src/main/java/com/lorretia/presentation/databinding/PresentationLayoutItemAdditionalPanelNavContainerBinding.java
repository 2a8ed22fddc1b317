/*
 * Binds the presentation_layout_item_additional_panel_nav_container layout, whose root is itself
 * the only bound view. inflate builds the tree and passes it to bind, which wraps that root. The
 * root and additionalPanelNavContainer therefore always refer to the same FragmentContainerView
 * object.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

import java.util.Objects;

public final class PresentationLayoutItemAdditionalPanelNavContainerBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView additionalPanelNavContainer;

  private PresentationLayoutItemAdditionalPanelNavContainerBinding(
      @NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView additionalPanelNavContainer) {
    this.rootView = rootView;
    this.additionalPanelNavContainer = additionalPanelNavContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemAdditionalPanelNavContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemAdditionalPanelNavContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only, and false makes the inflated root the return value. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.presentation_layout_item_additional_panel_nav_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemAdditionalPanelNavContainerBinding bind(@NonNull View rootView) {
    // Checked up front because there is no id lookup that could fail. A null root throws
    // NullPointerException with the message rootView.
    Objects.requireNonNull(rootView, "rootView");
    // The root is cast directly, with no child search, so any other view type throws
    // ClassCastException here.
    FragmentContainerView additionalPanelNavContainer = (FragmentContainerView) rootView;

    return new PresentationLayoutItemAdditionalPanelNavContainerBinding((FragmentContainerView) rootView, additionalPanelNavContainer);
  }
}
