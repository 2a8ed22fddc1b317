/*
 * Binds the comment list header layout, a ConstraintLayout root with two divider views and two
 * text views, into typed final fields. inflate inflates without attaching and delegates to bind.
 * bind looks up description_divider, label_divider, tv_description and tv_label in turn, reusing
 * the root as llDescriptionContainer. It throws a NullPointerException naming the first id it
 * cannot find.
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

public final class PresentationViewCommentListHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View descriptionDivider;

  @NonNull
  public final View labelDivider;

  /**
   * Refers to the same object as rootView; bind assigns it from the root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout llDescriptionContainer;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvLabel;

  private PresentationViewCommentListHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull View descriptionDivider, @NonNull View labelDivider,
      @NonNull ConstraintLayout llDescriptionContainer, @NonNull AppCompatTextView tvDescription,
      @NonNull AppCompatTextView tvLabel) {
    this.rootView = rootView;
    this.descriptionDivider = descriptionDivider;
    this.labelDivider = labelDivider;
    this.llDescriptionContainer = llDescriptionContainer;
    this.tvDescription = tvDescription;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewCommentListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewCommentListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when non-null, only supplies layout params here; attachment is a separate
    // addView that needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_comment_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewCommentListHeaderBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can name the missing view.
    int id;
    missingId: {
      // The divider views are taken as plain View, so any view type with these ids satisfies the
      // lookup.
      id = R.id.description_divider;
      View descriptionDivider = ViewBindings.findChildViewById(rootView, id);
      if (descriptionDivider == null) {
        break missingId;
      }

      id = R.id.label_divider;
      View labelDivider = ViewBindings.findChildViewById(rootView, id);
      if (labelDivider == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a non-ConstraintLayout root throws
      // ClassCastException before tv_description is searched.
      ConstraintLayout llDescriptionContainer = (ConstraintLayout) rootView;

      id = R.id.tv_description;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_label;
      AppCompatTextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // Every child lookup has succeeded by this point, so the binding is built with all fields
      // set.
      return new PresentationViewCommentListHeaderBinding((ConstraintLayout) rootView,
          descriptionDivider, labelDivider, llDescriptionContainer, tvDescription, tvLabel);
    }
    // Example: if both dividers and tv_description exist but tv_label does not, id holds
    // R.id.tv_label and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
