/*
 * Binds an item layout that pairs an avatar with two chips, an overlay image, a title text view
 * and a nested selection view. Unlike the avatar items, it has no nested title/description
 * container; its title is a direct child. inflate builds the view tree and hands the root to bind.
 * bind looks up the six children in order, wraps the selection view in its own binding, and either
 * returns a fully populated instance or throws naming the first absent id.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarView;

public final class PresentationLayoutItemUiBargeContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NimbusAvatarView avAvatar;

  /**
   * This is a chip of its own under cp_barge, separate from cpLabel; the two ids are looked up and
   * checked on their own.
   */
  @NonNull
  public final Chip cpBarge;

  @NonNull
  public final Chip cpLabel;

  @NonNull
  public final AppCompatImageView ivOverlay;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  /**
   * This title is a direct child of this layout, not reached through a nested title/description
   * binding.
   */
  @NonNull
  public final AppCompatTextView tvTitle;

  private PresentationLayoutItemUiBargeContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull NimbusAvatarView avAvatar, @NonNull Chip cpBarge, @NonNull Chip cpLabel,
      @NonNull AppCompatImageView ivOverlay,
      @NonNull PresentationLayoutItemSelectionBinding selection,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.avAvatar = avAvatar;
    this.cpBarge = cpBarge;
    this.cpLabel = cpLabel;
    this.ivOverlay = ivOverlay;
    this.selection = selection;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiBargeContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from its XML layout_* attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiBargeContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params. When attachToParent is true and parent is null, the
    // addView call below throws NullPointerException.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_barge_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiBargeContentBinding bind(@NonNull View rootView) {
    int id;
    // Order of checks: av_avatar, cp_barge, cp_label, iv_overlay, selection, tv_title. The first
    // null breaks out with id still set to it.
    missingId: {
      id = R.id.av_avatar;
      NimbusAvatarView avAvatar = ViewBindings.findChildViewById(rootView, id);
      if (avAvatar == null) {
        break missingId;
      }

      id = R.id.cp_barge;
      Chip cpBarge = ViewBindings.findChildViewById(rootView, id);
      if (cpBarge == null) {
        break missingId;
      }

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
      // Any exception from the selection binding's bind escapes before tv_title is checked, so a
      // missing tv_title can be hidden by a broken selection view.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new PresentationLayoutItemUiBargeContentBinding((ConstraintLayout) rootView, avAvatar,
          cpBarge, cpLabel, ivOverlay, binding_selection, tvTitle);
    }
    // Turns the numeric id back into its resource name, so the exception shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
