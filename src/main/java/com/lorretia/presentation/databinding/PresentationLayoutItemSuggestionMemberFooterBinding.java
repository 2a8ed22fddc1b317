/*
 * Binds the member suggestion footer layout, a ConstraintLayout root with one required icon.
 * inflate builds the tree and defers to bind. bind finds the icon by id and returns a new instance
 * on each call, and the fields set in the constructor never change afterwards.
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

public final class PresentationLayoutItemSuggestionMemberFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIco;

  private PresentationLayoutItemSuggestionMemberFooterBinding(@NonNull ConstraintLayout rootView,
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
  public static PresentationLayoutItemSuggestionMemberFooterBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the new row unattached and without parent layout params; pass a parent to the other
    // overload when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionMemberFooterBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_member_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionMemberFooterBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      return new PresentationLayoutItemSuggestionMemberFooterBinding((ConstraintLayout) rootView,
          ivIco);
    }
    // Reached only by breaking out of the labeled block, so the throw never runs after a
    // successful lookup; here id can only be iv_ico.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
