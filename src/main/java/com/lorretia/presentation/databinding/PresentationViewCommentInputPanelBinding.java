/*
 * Binds the comment input panel layout: a ConstraintLayout root with a nested divider binding, a
 * RichEditorView for text entry, two floating action buttons and an avatar view. bind resolves
 * divider, et_input, fab_mention, fab_send and iv_author_avatar_image in that order and throws a
 * NullPointerException naming the first one missing. llInputContainer is not looked up; it is the
 * root itself. As a result, getRoot and llInputContainer return the same view object.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarView;
import com.lorretia.presentation.ui.view.spyglass.ui.RichEditorView;

public final class PresentationViewCommentInputPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PresentationViewHorizontalDividerBinding divider;

  @NonNull
  public final RichEditorView etInput;

  @NonNull
  public final FloatingActionButton fabMention;

  @NonNull
  public final FloatingActionButton fabSend;

  @NonNull
  public final NimbusAvatarView ivAuthorAvatarImage;

  /**
   * Same object as rootView, set by casting the root in bind rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout llInputContainer;

  private PresentationViewCommentInputPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationViewHorizontalDividerBinding divider, @NonNull RichEditorView etInput,
      @NonNull FloatingActionButton fabMention, @NonNull FloatingActionButton fabSend,
      @NonNull NimbusAvatarView ivAuthorAvatarImage,
      @NonNull ConstraintLayout llInputContainer) {
    this.rootView = rootView;
    this.divider = divider;
    this.etInput = etInput;
    this.fabMention = fabMention;
    this.fabSend = fabSend;
    this.ivAuthorAvatarImage = ivAuthorAvatarImage;
    this.llInputContainer = llInputContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewCommentInputPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewCommentInputPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the panel root; attaching to a non-null parent,
    // when requested, happens in the next step.
    View root = inflater.inflate(R.layout.presentation_view_comment_input_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewCommentInputPanelBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can name the missing view.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // The divider child is wrapped in the divider binding before et_input is searched, and the
      // field keeps that wrapper rather than the raw view.
      PresentationViewHorizontalDividerBinding binding_divider = PresentationViewHorizontalDividerBinding.bind(divider);

      id = R.id.et_input;
      // findChildViewById is generic, so the RichEditorView type comes from the assignment; a view
      // with this id but another type would fail with ClassCastException.
      RichEditorView etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.fab_mention;
      FloatingActionButton fabMention = ViewBindings.findChildViewById(rootView, id);
      if (fabMention == null) {
        break missingId;
      }

      id = R.id.fab_send;
      FloatingActionButton fabSend = ViewBindings.findChildViewById(rootView, id);
      if (fabSend == null) {
        break missingId;
      }

      id = R.id.iv_author_avatar_image;
      NimbusAvatarView ivAuthorAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAuthorAvatarImage == null) {
        break missingId;
      }

      // No lookup happens here, so this step can never trigger the missing-view exception.
      ConstraintLayout llInputContainer = (ConstraintLayout) rootView;

      // The root is cast twice to ConstraintLayout; a root of another type throws
      // ClassCastException at the earlier cast for llInputContainer.
      return new PresentationViewCommentInputPanelBinding((ConstraintLayout) rootView,
          binding_divider, etInput, fabMention, fabSend, ivAuthorAvatarImage, llInputContainer);
    }
    // Example: if fab_send is absent, the break leaves id at R.id.fab_send, and its resource name
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
