/*
 * Keeps typed references to the folder suggestion row's views: an AppCompatImageView icon and a
 * title TextView under a ConstraintLayout root. Both inflate overloads end in bind, which can also
 * take a view that is already inflated. bind finds each required child by id once, so callers read
 * the public fields rather than searching the tree again. It throws with the missing view's
 * resource name instead of returning a partial binding.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationLayoutItemSuggestionFolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final TextView tvSuggestionTitle;

  private PresentationLayoutItemSuggestionFolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivIco, @NonNull TextView tvSuggestionTitle) {
    this.rootView = rootView;
    this.ivIco = ivIco;
    this.tvSuggestionTitle = tvSuggestionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root layout params from parent
    // but returns the layout root itself, not parent. Attaching happens on the next lines and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      id = R.id.tv_suggestion_title;
      TextView tvSuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionTitle == null) {
        break missingId;
      }

      return new PresentationLayoutItemSuggestionFolderBinding((ConstraintLayout) rootView, ivIco,
          tvSuggestionTitle);
    }
    // id still holds the lookup that failed: with iv_ico found but tv_suggestion_title absent, the
    // message ends with the title's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
