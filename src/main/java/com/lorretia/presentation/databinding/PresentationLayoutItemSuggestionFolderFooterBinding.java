/*
 * Binds the folder suggestion footer layout, whose one required child is an icon inside a
 * ConstraintLayout root. inflate builds the view tree from the layout and hands the root to bind.
 * bind resolves the icon once and wraps it with the root in a new instance.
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

public final class PresentationLayoutItemSuggestionFolderFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIco;

  private PresentationLayoutItemSuggestionFolderFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivIco) {
    this.rootView = rootView;
    this.ivIco = ivIco;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderFooterBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Builds a detached row with no parent, so no container layout params are applied; the caller
    // adds getRoot() to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderFooterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_folder_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionFolderFooterBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a view whose root has another type fails with
      // ClassCastException rather than this method's NullPointerException.
      return new PresentationLayoutItemSuggestionFolderFooterBinding((ConstraintLayout) rootView,
          ivIco);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
