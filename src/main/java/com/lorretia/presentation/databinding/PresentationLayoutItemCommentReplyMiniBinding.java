/*
 * Binds the compact comment-reply row, which has the same child ids and field names as
 * PresentationLayoutItemCommentReplyBinding except that iv_avatar_image is typed
 * NimbusAvatarMiniView. Either inflate method inflates presentation_layout_item_comment_reply_mini
 * and passes the root to bind. bind finds the children in a fixed order, wraps the meta and
 * divider includes in their own bindings, and builds the instance only if all are found. If any
 * child is missing, it throws a NullPointerException carrying the name of the first missing id.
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
import com.lorretia.presentation.ui.view.NimbusAvatarMiniView;
import com.lorretia.presentation.ui.view.ReadMoreTextView;

public final class PresentationLayoutItemCommentReplyMiniBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommentBody;

  @NonNull
  public final PresentationLayoutItemCommentMetaBinding containerMeta;

  @NonNull
  public final PresentationViewHorizontalDividerBinding divider;

  @NonNull
  public final AppCompatImageView ivAlert;

  /**
   * The variable in bind has this declared type, so a view of another type at iv_avatar_image
   * fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final NimbusAvatarMiniView ivAvatarImage;

  @NonNull
  public final LinearLayout llReplyContainer;

  @NonNull
  public final ReadMoreTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvReplyMessage;

  @NonNull
  public final AppCompatTextView tvReplyUser;

  /**
   * Called only from bind after all nine lookups have passed, so every field is set to a found
   * view or binding.
   */
  private PresentationLayoutItemCommentReplyMiniBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody,
      @NonNull PresentationLayoutItemCommentMetaBinding containerMeta,
      @NonNull PresentationViewHorizontalDividerBinding divider,
      @NonNull AppCompatImageView ivAlert, @NonNull NimbusAvatarMiniView ivAvatarImage,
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
  public static PresentationLayoutItemCommentReplyMiniBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means the inflated root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemCommentReplyMiniBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can build fitting layout params; attaching stays false
    // here so the optional addView below is the single point where the root joins parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_comment_reply_mini, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, since addView is called on parent
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemCommentReplyMiniBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, so the error can name it.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so at any break id names the child that was just
      // found missing.
      id = R.id.cl_comment_body;
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.container_meta;
      // Found as a plain View because it roots an included layout; it is wrapped as a typed
      // binding only after the null check passes.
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
      NimbusAvatarMiniView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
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

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new PresentationLayoutItemCommentReplyMiniBinding((ConstraintLayout) rootView,
          clCommentBody, bindingContainerMeta, bindingDivider, ivAlert, ivAvatarImage,
          llReplyContainer, tvMessage, tvReplyMessage, tvReplyUser);
    }
    // getResourceName turns the stored id into its full resource name, so the exception tells
    // which child the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
