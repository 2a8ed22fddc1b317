/*
 * Binds the note suggestion footer layout, a ConstraintLayout root with one icon. Every route to
 * an instance passes through bind. inflate builds the tree from the layout, optionally adds it to
 * parent and then binds the root, so a missing icon surfaces as an exception during inflation.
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

public final class PresentationLayoutItemSuggestionNoteFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIco;

  private PresentationLayoutItemSuggestionNoteFooterBinding(@NonNull ConstraintLayout rootView,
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
  public static PresentationLayoutItemSuggestionNoteFooterBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionNoteFooterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_note_footer, parent, false);
    // attachToParent is checked only here, after inflation, and a null parent with true fails on
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionNoteFooterBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      return new PresentationLayoutItemSuggestionNoteFooterBinding((ConstraintLayout) rootView,
          ivIco);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the resource name ending in iv_ico, so a layout lacking the
    // icon fails on the first bind rather than on a later use of the field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
