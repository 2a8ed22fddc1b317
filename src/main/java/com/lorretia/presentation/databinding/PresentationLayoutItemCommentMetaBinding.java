/*
 * Binds the presentation_layout_item_comment_meta layout by checking three text views by id:
 * edited label, time and user title. Besides the inflate path, both comment bindings call its bind
 * on the view they find under container_meta, so bind must accept a root that was inflated as part
 * of another layout. If a lookup fails, bind throws before building anything.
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

public final class PresentationLayoutItemCommentMetaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView tvEditedLabel;

  @NonNull
  public final AppCompatTextView tvTime;

  @NonNull
  public final AppCompatTextView tvUserTitle;

  private PresentationLayoutItemCommentMetaBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView tvEditedLabel, @NonNull AppCompatTextView tvTime,
      @NonNull AppCompatTextView tvUserTitle) {
    this.rootView = rootView;
    this.tvEditedLabel = tvEditedLabel;
    this.tvTime = tvTime;
    this.tvUserTitle = tvUserTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemCommentMetaBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemCommentMetaBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and false makes the inflated root the return value.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.presentation_layout_item_comment_meta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a ConstraintLayout holding all three ids. Lookups run in the order
   * edited label, time, title, and the first absent one is reported.
   */
  @NonNull
  public static PresentationLayoutItemCommentMetaBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.tv_edited_label;
      AppCompatTextView tvEditedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEditedLabel == null) {
        break missingId;
      }

      // For example, if tv_time is missing, the break leaves id set to R.id.tv_time, and
      // tv_user_title is never searched.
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

      // The root is cast here, after the lookups, so a root of another type throws
      // ClassCastException only once all three children were found.
      return new PresentationLayoutItemCommentMetaBinding((ConstraintLayout) rootView,
          tvEditedLabel, tvTime, tvUserTitle);
    }
    // Builds the message from the resource name of the first missing id. When a comment binding
    // nests this one, this exception passes through that binding's bind unchanged.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
