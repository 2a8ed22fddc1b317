/*
 * Binds an avatar item layout: an avatar view, a label chip, an overlay image and two nested
 * sub-layouts, each sub-layout wrapped in its own binding class. inflate builds the view tree, and
 * bind then resolves every child by id in a fixed order. Along the way it builds the nested
 * title/description binding and the selection binding. An instance exists only after every
 * required view has been found, so every public field is non-null for its whole life.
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

import com.google.android.material.chip.Chip;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarView;

public final class PresentationLayoutItemUiAvatarContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This must be a NimbusAvatarView. The generic findChildViewById result is cast on assignment in
   * bind, so a view of another class under av_avatar throws ClassCastException.
   */
  @NonNull
  public final NimbusAvatarView avAvatar;

  /**
   * This field holds the nested binding, not the view; the container view itself is this binding's
   * getRoot.
   */
  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final Chip cpLabel;

  @NonNull
  public final AppCompatImageView ivOverlay;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  private PresentationLayoutItemUiAvatarContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull NimbusAvatarView avAvatar, @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull Chip cpLabel, @NonNull AppCompatImageView ivOverlay,
      @NonNull PresentationLayoutItemSelectionBinding selection) {
    this.rootView = rootView;
    this.avAvatar = avAvatar;
    this.container = container;
    this.cpLabel = cpLabel;
    this.ivOverlay = ivOverlay;
    this.selection = selection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiAvatarContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_* attributes are not applied, so the caller must set
    // layout params if they matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiAvatarContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens through addView below, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_avatar_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiAvatarContentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run av_avatar, container, cp_label, iv_overlay, selection, and stop at the first
    // miss. id then holds that miss for the message below.
    missingId: {
      id = R.id.av_avatar;
      NimbusAvatarView avAvatar = ViewBindings.findChildViewById(rootView, id);
      if (avAvatar == null) {
        break missingId;
      }

      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      // The nested bind checks the container's own text views and throws its own
      // NullPointerException on a miss. So a broken container is reported before cp_label or any
      // later id is checked.
      PresentationLayoutItemTitleDescBinding binding_container = PresentationLayoutItemTitleDescBinding.bind(container);

      id = R.id.cp_label;
      Chip cpLabel = ViewBindings.findChildViewById(rootView, id);
      if (cpLabel == null) {
        break missingId;
      }

      id = R.id.iv_overlay;
      AppCompatImageView ivOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivOverlay == null) {
        break missingId;
      }

      id = R.id.selection;
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }
      // The selection view is handed to its own binding's bind, and anything that bind throws
      // propagates unchanged.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      // The root is cast to ConstraintLayout, so inflating or binding any other root type fails
      // here with ClassCastException.
      return new PresentationLayoutItemUiAvatarContentBinding((ConstraintLayout) rootView, avAvatar,
          binding_container, cpLabel, ivOverlay, binding_selection);
    }
    // Only reached by a break, so id is the first required id that had no matching descendant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
