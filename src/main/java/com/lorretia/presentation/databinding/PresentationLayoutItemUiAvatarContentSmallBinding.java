/*
 * Binds a compact avatar item layout whose avatar is a NimbusAvatarMiniView; the rest matches the
 * full-size avatar item: label chip, overlay image, nested title/description container and nested
 * selection view. inflate creates the views from the small-item layout resource and always ends in
 * bind. bind resolves the children in a set order, delegating the two nested ids to their own
 * binding classes. Because the constructor is private, bind is the only way to get an instance,
 * and it returns only when every view exists.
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
import com.lorretia.presentation.ui.view.NimbusAvatarMiniView;

public final class PresentationLayoutItemUiAvatarContentSmallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as NimbusAvatarMiniView, so the view at av_avatar must be that class or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final NimbusAvatarMiniView avAvatar;

  /**
   * This holds the wrapped binding for the included title/description layout, reached through
   * container.tvTitle and container.tvDesc.
   */
  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final Chip cpLabel;

  @NonNull
  public final AppCompatImageView ivOverlay;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  private PresentationLayoutItemUiAvatarContentSmallBinding(@NonNull ConstraintLayout rootView,
      @NonNull NimbusAvatarMiniView avAvatar, @NonNull PresentationLayoutItemTitleDescBinding container,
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
  public static PresentationLayoutItemUiAvatarContentSmallBinding inflate(
      @NonNull LayoutInflater inflater) {
    // This overload attaches nothing and has no parent for layout params, so the root's layout_*
    // attributes go unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiAvatarContentSmallBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to the inflater, so the returned view is the layout root and not the
    // parent. Attaching is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_avatar_content_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiAvatarContentSmallBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the shared throw, with id already
    // set to the id being searched.
    missingId: {
      id = R.id.av_avatar;
      NimbusAvatarMiniView avAvatar = ViewBindings.findChildViewById(rootView, id);
      if (avAvatar == null) {
        break missingId;
      }

      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      // A miss inside the container, such as a missing tv_title, throws from the nested bind with
      // that inner id, not from this method's message.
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
      // Bound only after iv_overlay is confirmed, so a missing overlay is reported first even if
      // the selection layout is also broken.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      // Every argument here is non-null, because each null lookup broke out of the block before
      // reaching this point.
      return new PresentationLayoutItemUiAvatarContentSmallBinding((ConstraintLayout) rootView,
          avAvatar, binding_container, cpLabel, ivOverlay, binding_selection);
    }
    // For example, if cp_label is absent, id equals the cp_label id and the message names that
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
