/*
 * Binds the workspace suggestion row: a ConstraintLayout root holding a NimbusAvatarMiniView
 * avatar and a title TextView. inflate builds the tree from the layout, may attach it to parent
 * and passes the root to bind. bind resolves the avatar and then the title, builds an instance
 * only when both are present, and otherwise throws with the missing id's name.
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

public final class PresentationLayoutItemSuggestionWorkspaceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NimbusAvatarMiniView ivAvatarImage;

  @NonNull
  public final TextView tvSuggestionTitle;

  private PresentationLayoutItemSuggestionWorkspaceBinding(@NonNull ConstraintLayout rootView,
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
  public static PresentationLayoutItemSuggestionWorkspaceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes get no parent layout params; the caller
    // attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionWorkspaceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.presentation_layout_item_suggestion_workspace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemSuggestionWorkspaceBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_avatar_image;
      NimbusAvatarMiniView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_suggestion_title;
      TextView tvSuggestionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestionTitle == null) {
        break missingId;
      }

      return new PresentationLayoutItemSuggestionWorkspaceBinding((ConstraintLayout) rootView,
          ivAvatarImage, tvSuggestionTitle);
    }
    // If the avatar is present but the title is absent, id was reassigned to tv_suggestion_title
    // before the break, so the message names the title, not the avatar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
