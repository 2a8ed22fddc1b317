/*
 * Binds the presentation_layout_item_comment_mini layout, which uses the same ids as the full
 * comment item but types the avatar as NimbusAvatarMiniView. inflate builds the tree, and bind
 * looks up body, meta container, alert, avatar and message in that order. The meta container is
 * bound again through PresentationLayoutItemCommentMetaBinding and kept as a nested binding. Any
 * missing id ends bind with a NullPointerException that names it, so no partial instance is
 * returned.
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
import com.lorretia.presentation.ui.view.NimbusAvatarMiniView;
import com.lorretia.presentation.ui.view.ReadMoreTextView;

public final class PresentationLayoutItemCommentMiniBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommentBody;

  /**
   * A nested binding, not a view: the edited label, time and user title sit behind it, and its
   * root is containerMeta.getRoot().
   */
  @NonNull
  public final PresentationLayoutItemCommentMetaBinding containerMeta;

  @NonNull
  public final AppCompatImageView ivAlert;

  /**
   * The lookup in bind casts to this class, so a view of another class under iv_avatar_image
   * throws ClassCastException instead of the missing-id error.
   */
  @NonNull
  public final NimbusAvatarMiniView ivAvatarImage;

  @NonNull
  public final ReadMoreTextView tvMessage;

  private PresentationLayoutItemCommentMiniBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody,
      @NonNull PresentationLayoutItemCommentMetaBinding containerMeta,
      @NonNull AppCompatImageView ivAlert, @NonNull NimbusAvatarMiniView ivAvatarImage,
      @NonNull ReadMoreTextView tvMessage) {
    this.rootView = rootView;
    this.clCommentBody = clCommentBody;
    this.containerMeta = containerMeta;
    this.ivAlert = ivAlert;
    this.ivAvatarImage = ivAvatarImage;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemCommentMiniBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemCommentMiniBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and false keeps the inflated root as the return
    // value. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.presentation_layout_item_comment_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemCommentMiniBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cl_comment_body;
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.container_meta;
      // Kept as a plain View; the nested bind below does its own cast and id checks.
      View containerMeta = ViewBindings.findChildViewById(rootView, id);
      if (containerMeta == null) {
        break missingId;
      }
      // If the meta part lacks one of its three ids, the exception from that inner bind propagates
      // from here, and iv_alert, the avatar and the message are never searched.
      PresentationLayoutItemCommentMetaBinding binding_containerMeta = PresentationLayoutItemCommentMetaBinding.bind(containerMeta);

      id = R.id.iv_alert;
      AppCompatImageView ivAlert = ViewBindings.findChildViewById(rootView, id);
      if (ivAlert == null) {
        break missingId;
      }

      id = R.id.iv_avatar_image;
      NimbusAvatarMiniView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_message;
      ReadMoreTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only after all five lookups and the nested bind have succeeded; the root cast to
      // ConstraintLayout happens last.
      return new PresentationLayoutItemCommentMiniBinding((ConstraintLayout) rootView, clCommentBody,
          binding_containerMeta, ivAlert, ivAvatarImage, tvMessage);
    }
    // Names the id that was being searched when the block broke off; it is never the id of a view
    // inside the meta part.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
