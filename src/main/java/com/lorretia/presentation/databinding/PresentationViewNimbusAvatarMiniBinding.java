/*
 * Binds the mini avatar layout to an icon child, a title child and the FrameLayout root, which
 * doubles as the container field. The fields, ids and lookup order match
 * PresentationViewNimbusAvatarBinding; only the inflated layout resource differs. inflate builds
 * the tree and passes it to bind, which finds the icon, then the title, and throws naming the
 * first id missing.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewNimbusAvatarMiniBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView ivAvatarIco;

  /**
   * Same object as rootView, not a separate child, so getRoot and this field return one view.
   */
  @NonNull
  public final FrameLayout rlAvatarContainer;

  @NonNull
  public final AppCompatTextView tvAvatarTitle;

  private PresentationViewNimbusAvatarMiniBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView ivAvatarIco, @NonNull FrameLayout rlAvatarContainer,
      @NonNull AppCompatTextView tvAvatarTitle) {
    this.rootView = rootView;
    this.ivAvatarIco = ivAvatarIco;
    this.rlAvatarContainer = rlAvatarContainer;
    this.tvAvatarTitle = tvAvatarTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNimbusAvatarMiniBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNimbusAvatarMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied for layout params while attachToRoot stays false; the view is added
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_nimbus_avatar_mini, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNimbusAvatarMiniBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.iv_avatar_ico;
      AppCompatImageView ivAvatarIco = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarIco == null) {
        break missingId;
      }

      // Taken from the root without a search, so it can only fail by ClassCastException, before
      // the title lookup runs.
      FrameLayout rlAvatarContainer = (FrameLayout) rootView;

      id = R.id.tv_avatar_title;
      AppCompatTextView tvAvatarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatarTitle == null) {
        break missingId;
      }

      return new PresentationViewNimbusAvatarMiniBinding((FrameLayout) rootView, ivAvatarIco,
          rlAvatarContainer, tvAvatarTitle);
    }
    // If the icon is missing, id is still R.id.iv_avatar_ico and the title is never searched, so
    // the message names only the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
