/*
 * Binds the presentation_layout_item_child_panel_nav_container layout, whose only bound view is
 * its own root. bind wraps the view that inflate produces or that the caller passes in.
 * childPanelNavContainer and getRoot() therefore return the same FragmentContainerView.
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

public final class PresentationLayoutItemChildPanelNavContainerBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView childPanelNavContainer;

  private PresentationLayoutItemChildPanelNavContainerBinding(
      @NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView childPanelNavContainer) {
    this.rootView = rootView;
    this.childPanelNavContainer = childPanelNavContainer;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemChildPanelNavContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemChildPanelNavContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but false keeps layout params from parent while returning the new
    // root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_child_panel_nav_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemChildPanelNavContainerBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView, before the cast.
    Objects.requireNonNull(rootView, "rootView");
    // No lookup by id happens: the root itself is the container, and a root that is not a
    // FragmentContainerView throws ClassCastException.
    FragmentContainerView childPanelNavContainer = (FragmentContainerView) rootView;

    return new PresentationLayoutItemChildPanelNavContainerBinding((FragmentContainerView) rootView, childPanelNavContainer);
  }
}
