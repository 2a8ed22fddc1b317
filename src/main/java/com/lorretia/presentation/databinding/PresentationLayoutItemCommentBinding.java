/*
 * Binds the presentation_layout_item_comment layout. inflate builds the tree, and bind looks up a
 * body container, an alert image, an avatar view and a message view by id, plus a meta container
 * that it binds through PresentationLayoutItemCommentMetaBinding. The result nests that meta
 * binding, so callers reach the time, user title and edited label through containerMeta. Lookups
 * run in field order, and the first missing id ends bind with a NullPointerException naming it.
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
import com.lorretia.presentation.ui.view.NimbusAvatarView;
import com.lorretia.presentation.ui.view.ReadMoreTextView;

public final class PresentationLayoutItemCommentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommentBody;

  /**
   * Holds a binding rather than a view: the meta part's text views are reached through
   * containerMeta, and its root through containerMeta.getRoot().
   */
  @NonNull
  public final PresentationLayoutItemCommentMetaBinding containerMeta;

  @NonNull
  public final AppCompatImageView ivAlert;

  @NonNull
  public final NimbusAvatarView ivAvatarImage;

  @NonNull
  public final ReadMoreTextView tvMessage;

  private PresentationLayoutItemCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody,
      @NonNull PresentationLayoutItemCommentMetaBinding containerMeta,
      @NonNull AppCompatImageView ivAlert, @NonNull NimbusAvatarView ivAvatarImage,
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
  public static PresentationLayoutItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent gives layout params only, and false returns the inflated root itself. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.presentation_layout_item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemCommentBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cl_comment_body;
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.container_meta;
      // Fetched as a plain View, because only the nested bind needs its concrete type.
      View containerMeta = ViewBindings.findChildViewById(rootView, id);
      if (containerMeta == null) {
        break missingId;
      }
      // The nested bind casts this view to ConstraintLayout and checks its own three ids. If one
      // is absent, it throws its own exception naming that id, which leaves this method at once,
      // before iv_alert and the rest are checked.
      PresentationLayoutItemCommentMetaBinding binding_containerMeta = PresentationLayoutItemCommentMetaBinding.bind(containerMeta);

      id = R.id.iv_alert;
      AppCompatImageView ivAlert = ViewBindings.findChildViewById(rootView, id);
      if (ivAlert == null) {
        break missingId;
      }

      id = R.id.iv_avatar_image;
      NimbusAvatarView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_message;
      ReadMoreTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all lookups, so a missing child is
      // reported before a wrong root type.
      return new PresentationLayoutItemCommentBinding((ConstraintLayout) rootView, clCommentBody,
          binding_containerMeta, ivAlert, ivAvatarImage, tvMessage);
    }
    // id holds the last id tried, which is the missing one; a failure inside the nested meta bind
    // never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
