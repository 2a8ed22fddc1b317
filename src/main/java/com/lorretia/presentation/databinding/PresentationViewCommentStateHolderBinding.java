/*
 * Binds the comment state holder layout into typed fields: two image views, two text views, and
 * the ConstraintLayout root, which is also exposed as llEditContainer. Both inflate overloads end
 * in bind. bind looks up iv_edit_close, iv_edit_ico, tv_state_desc and tv_state_title in that
 * order. It either returns the binding or throws a NullPointerException naming the first missing
 * id.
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

import com.lorretia.presentation.R;

public final class PresentationViewCommentStateHolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivEditClose;

  @NonNull
  public final AppCompatImageView ivEditIco;

  /**
   * The root view itself, so it and getRoot always return the same object.
   */
  @NonNull
  public final ConstraintLayout llEditContainer;

  @NonNull
  public final AppCompatTextView tvStateDesc;

  @NonNull
  public final AppCompatTextView tvStateTitle;

  private PresentationViewCommentStateHolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivEditClose, @NonNull AppCompatImageView ivEditIco,
      @NonNull ConstraintLayout llEditContainer, @NonNull AppCompatTextView tvStateDesc,
      @NonNull AppCompatTextView tvStateTitle) {
    this.rootView = rootView;
    this.ivEditClose = ivEditClose;
    this.ivEditIco = ivEditIco;
    this.llEditContainer = llEditContainer;
    this.tvStateDesc = tvStateDesc;
    this.tvStateTitle = tvStateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewCommentStateHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewCommentStateHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the layout root; the parent, if any,
    // only shapes its layout params until the optional addView below.
    View root = inflater.inflate(R.layout.presentation_view_comment_state_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewCommentStateHolderBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can name the missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first absent one
      // is reported.
      id = R.id.iv_edit_close;
      AppCompatImageView ivEditClose = ViewBindings.findChildViewById(rootView, id);
      if (ivEditClose == null) {
        break missingId;
      }

      id = R.id.iv_edit_ico;
      AppCompatImageView ivEditIco = ViewBindings.findChildViewById(rootView, id);
      if (ivEditIco == null) {
        break missingId;
      }

      // The root is cast before the text views are searched, so a root of another type fails here
      // with ClassCastException instead of a missing-view error.
      ConstraintLayout llEditContainer = (ConstraintLayout) rootView;

      id = R.id.tv_state_desc;
      AppCompatTextView tvStateDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvStateDesc == null) {
        break missingId;
      }

      id = R.id.tv_state_title;
      AppCompatTextView tvStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStateTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups found their views.
      return new PresentationViewCommentStateHolderBinding((ConstraintLayout) rootView, ivEditClose,
          ivEditIco, llEditContainer, tvStateDesc, tvStateTitle);
    }
    // Example: if only tv_state_desc is missing, id is R.id.tv_state_desc at the break and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
