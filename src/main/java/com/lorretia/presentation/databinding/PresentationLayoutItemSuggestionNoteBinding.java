/*
 * Binds the note suggestion row, which has the same view shape as the folder row: an icon and a
 * title TextView inside a ConstraintLayout root. Callers inflate through either overload or bind
 * an existing view. bind checks the icon and then the title, and after that the public final
 * fields give direct access to both.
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

public final class PresentationLayoutItemSuggestionNoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final TextView tvSuggestionTitle;

  private PresentationLayoutItemSuggestionNoteBinding(@NonNull ConstraintLayout rootView,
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
  public static PresentationLayoutItemSuggestionNoteBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionNoteBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given so the inflater can build the root's layout params from it, while false
    // keeps the returned view the layout root that bind needs.
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionNoteBinding bind(@NonNull View rootView) {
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

      // Reached only when both lookups succeeded, so each public field of the new instance is
      // non-null, matching its @NonNull annotation.
      return new PresentationLayoutItemSuggestionNoteBinding((ConstraintLayout) rootView, ivIco,
          tvSuggestionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
