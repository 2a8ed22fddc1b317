/*
 * Gives a comment-reply row typed access to its children: a body container, an included meta
 * layout, an included divider, an alert icon, an avatar, a reply container and three text views.
 * Both inflate methods end in bind. bind finds each child by id, wraps the two included layouts in
 * their own bindings, and only then calls the private constructor, so a binding exists only when
 * every child was found. A missing child stops bind with a NullPointerException naming its id.
 * getRoot returns the same view bind received, cast to ConstraintLayout.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarView;
import com.lorretia.presentation.ui.view.ReadMoreTextView;

public final class PresentationLayoutItemCommentReplyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommentBody;

  /**
   * Built from the child with id container_meta; the children of that layout are reached through
   * this object, not through fields of this class.
   */
  @NonNull
  public final PresentationLayoutItemCommentMetaBinding containerMeta;

  @NonNull
  public final PresentationViewHorizontalDividerBinding divider;

  @NonNull
  public final AppCompatImageView ivAlert;

  @NonNull
  public final NimbusAvatarView ivAvatarImage;

  @NonNull
  public final LinearLayout llReplyContainer;

  @NonNull
  public final ReadMoreTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvReplyMessage;

  @NonNull
  public final AppCompatTextView tvReplyUser;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument arrives as
   * null.
   */
  private PresentationLayoutItemCommentReplyBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody,
      @NonNull PresentationLayoutItemCommentMetaBinding containerMeta,
      @NonNull PresentationViewHorizontalDividerBinding divider,
      @NonNull AppCompatImageView ivAlert, @NonNull NimbusAvatarView ivAvatarImage,
      @NonNull LinearLayout llReplyContainer, @NonNull ReadMoreTextView tvMessage,
      @NonNull AppCompatTextView tvReplyMessage, @NonNull AppCompatTextView tvReplyUser) {
    this.rootView = rootView;
    this.clCommentBody = clCommentBody;
    this.containerMeta = containerMeta;
    this.divider = divider;
    this.ivAlert = ivAlert;
    this.ivAvatarImage = ivAvatarImage;
    this.llReplyContainer = llReplyContainer;
    this.tvMessage = tvMessage;
    this.tvReplyMessage = tvReplyMessage;
    this.tvReplyUser = tvReplyUser;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemCommentReplyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to take layout params from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemCommentReplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit its type without attaching;
    // any attach is done by the addView below, so the root is added at most once.
    View root = inflater.inflate(R.layout.presentation_layout_item_comment_reply, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemCommentReplyBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, so the error can name it.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so only the earliest missing
      // id is reported.
      id = R.id.cl_comment_body;
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.container_meta;
      // Kept as a plain View because it is the root of an included layout; the next step turns it
      // into a typed binding.
      View containerMeta = ViewBindings.findChildViewById(rootView, id);
      if (containerMeta == null) {
        break missingId;
      }
      PresentationLayoutItemCommentMetaBinding bindingContainerMeta = PresentationLayoutItemCommentMetaBinding.bind(containerMeta);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      PresentationViewHorizontalDividerBinding bindingDivider = PresentationViewHorizontalDividerBinding.bind(divider);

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

      id = R.id.ll_reply_container;
      LinearLayout llReplyContainer = ViewBindings.findChildViewById(rootView, id);
      if (llReplyContainer == null) {
        break missingId;
      }

      id = R.id.tv_message;
      ReadMoreTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_reply_message;
      AppCompatTextView tvReplyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyMessage == null) {
        break missingId;
      }

      id = R.id.tv_reply_user;
      AppCompatTextView tvReplyUser = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyUser == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout.
      return new PresentationLayoutItemCommentReplyBinding((ConstraintLayout) rootView,
          clCommentBody, bindingContainerMeta, bindingDivider, ivAlert, ivAvatarImage,
          llReplyContainer, tvMessage, tvReplyMessage, tvReplyUser);
    }
    // Reached only through a break, so id still holds the first missing child; if tv_message were
    // absent, for example, the message would end with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
