/*
 * Binds an incoming-comment row: a ConstraintLayout root with a body container, an avatar, an
 * edited label, a message view, a time view and a user title. Either inflate method inflates
 * presentation_layout_item_income_comment and passes the root to bind. bind looks up the six
 * children in a fixed order and calls the private constructor only when all are found. The first
 * missing one ends bind with a NullPointerException naming its id. Unlike the reply bindings, this
 * one has no included layouts to wrap.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarView;
import com.lorretia.presentation.ui.view.ReadMoreTextView;

public final class PresentationLayoutItemIncomeCommentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clCommentBody;

  @NonNull
  public final NimbusAvatarView ivAvatarImage;

  @NonNull
  public final AppCompatTextView tvEditedLabel;

  @NonNull
  public final ReadMoreTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvUserTitle;

  /**
   * Only bind calls this, after all six lookups have passed, so each field holds a found view.
   */
  private PresentationLayoutItemIncomeCommentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody, @NonNull NimbusAvatarView ivAvatarImage,
      @NonNull AppCompatTextView tvEditedLabel, @NonNull ReadMoreTextView tvMessage,
      @NonNull AppCompatTextView tvTime, @NonNull AppCompatTextView tvUserTitle) {
    this.rootView = rootView;
    this.clCommentBody = clCommentBody;
    this.ivAvatarImage = ivAvatarImage;
    this.tvEditedLabel = tvEditedLabel;
    this.tvMessage = tvMessage;
    this.tvTime = tvTime;
    this.tvUserTitle = tvUserTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemIncomeCommentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means no container-derived layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemIncomeCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the inflater fit layout params to its type; the attach itself is done at
    // most once, by the addView below.
    View root = inflater.inflate(R.layout.presentation_layout_item_income_comment, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemIncomeCommentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, so the error can name it.
    int id;
    missingId: {
      // Order matters only for reporting: the first missing id in this sequence is the one named,
      // and later ids are not checked.
      id = R.id.cl_comment_body;
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.iv_avatar_image;
      // The declared type of this variable means a differently typed view at iv_avatar_image fails
      // with ClassCastException, not the missing-view error.
      NimbusAvatarView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_edited_label;
      AppCompatTextView tvEditedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEditedLabel == null) {
        break missingId;
      }

      id = R.id.tv_message;
      ReadMoreTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_time;
      AppCompatTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_user_title;
      AppCompatTextView tvUserTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUserTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new PresentationLayoutItemIncomeCommentBinding((ConstraintLayout) rootView,
          clCommentBody, ivAvatarImage, tvEditedLabel, tvMessage, tvTime, tvUserTitle);
    }
    // Reached only by a break, so id is the child that was absent; its full resource name becomes
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
