/*
 * Binds the plainest item layout: a nested title/description container, an icon image and a nested
 * selection view. inflate creates the view tree and always finishes with bind. bind looks up
 * container, iv_ico and selection in that order, building a nested binding for the first and the
 * last. The result has all fields non-null. The first missing id stops the lookups and raises a
 * NullPointerException that names it.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationLayoutItemUiSimpleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field holds the nested binding; the title and description text views are reached through
   * it.
   */
  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  private PresentationLayoutItemUiSimpleBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull AppCompatImageView ivIco,
      @NonNull PresentationLayoutItemSelectionBinding selection) {
    this.rootView = rootView;
    this.container = container;
    this.ivIco = ivIco;
    this.selection = selection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so the root's layout_* attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. If attachToParent is true and parent is null,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiSimpleBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so the shared throw can name whichever lookup broke out
    // of the block.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The nested bind checks the container's own children and may throw first. For example, a
      // missing tv_title inside it is reported before iv_ico is looked up.
      PresentationLayoutItemTitleDescBinding binding_container = PresentationLayoutItemTitleDescBinding.bind(container);

      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      id = R.id.selection;
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }
      // Whatever exception the selection binding's bind raises passes through unchanged.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new PresentationLayoutItemUiSimpleBinding((ConstraintLayout) rootView, binding_container, ivIco,
          binding_selection);
    }
    // Only a break reaches here, so id is the first id with no matching descendant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
