/*
 * Binds the member suggestion row: a ConstraintLayout root holding a NimbusAvatarMiniView avatar
 * and a title TextView. The inflate overloads build the tree and pass its root to bind. bind
 * resolves the avatar first and then the title, stopping at the first missing one, and builds an
 * instance only when both exist.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusAvatarMiniView;

public final class PresentationLayoutItemSuggestionMemberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NimbusAvatarMiniView ivAvatarImage;

  @NonNull
  public final TextView tvSuggestionTitle;

  private PresentationLayoutItemSuggestionMemberBinding(@NonNull ConstraintLayout rootView,
      @NonNull NimbusAvatarMiniView ivAvatarImage, @NonNull TextView tvSuggestionTitle) {
    this.rootView = rootView;
    this.ivAvatarImage = ivAvatarImage;
    this.tvSuggestionTitle = tvSuggestionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemSuggestionMemberBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionMemberBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionMemberBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_avatar_image;
      // findChildViewById is generic, so its result is cast to NimbusAvatarMiniView on assignment;
      // a view with this id but of another class would fail with ClassCastException.
      NimbusAvatarMiniView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_suggestion_title;
      TextView tvSuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionTitle == null) {
        break missingId;
      }

      return new PresentationLayoutItemSuggestionMemberBinding((ConstraintLayout) rootView,
          ivAvatarImage, tvSuggestionTitle);
    }
    // The order of lookups decides the message: if both views are missing, id still holds
    // iv_avatar_image, because the first failed lookup breaks out before id is reassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
