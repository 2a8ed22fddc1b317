/*
 * Binds a message layout made of an avatar, a message text view, a body ConstraintLayout and a
 * nested meta section. The meta section is bound through PresentationLayoutItemCommentMetaBinding,
 * so this class reaches its inner views only through that binding. inflate produces the view tree
 * and always calls bind. bind resolves cl_comment_body, container_meta, iv_avatar_image and
 * tv_message in that order, and it throws on the first one it cannot find.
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
import com.lorretia.presentation.ui.view.NimbusAvatarView;

public final class PresentationLayoutItemUiBubleContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a ConstraintLayout nested under the root, separate from rootView; it is found by id
   * like the other children.
   */
  @NonNull
  public final ConstraintLayout clCommentBody;

  /**
   * This field is the meta section's binding; its root is the view found under container_meta.
   */
  @NonNull
  public final PresentationLayoutItemCommentMetaBinding containerMeta;

  @NonNull
  public final NimbusAvatarView ivAvatarImage;

  @NonNull
  public final AppCompatTextView tvMessage;

  private PresentationLayoutItemUiBubleContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCommentBody,
      @NonNull PresentationLayoutItemCommentMetaBinding containerMeta,
      @NonNull NimbusAvatarView ivAvatarImage, @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.clCommentBody = clCommentBody;
    this.containerMeta = containerMeta;
    this.ivAvatarImage = ivAvatarImage;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiBubleContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes have nothing to build layout params
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiBubleContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is never attached by the inflater itself; addView below does it, and only when
    // attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_buble_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiBubleContentBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so the break that follows a null leaves id pointing at
    // the missing view.
    missingId: {
      id = R.id.cl_comment_body;
      // The found view must really be a ConstraintLayout, or this assignment throws
      // ClassCastException.
      ConstraintLayout clCommentBody = ViewBindings.findChildViewById(rootView, id);
      if (clCommentBody == null) {
        break missingId;
      }

      id = R.id.container_meta;
      View containerMeta = ViewBindings.findChildViewById(rootView, id);
      if (containerMeta == null) {
        break missingId;
      }
      // The meta binding checks its own children here, before iv_avatar_image and tv_message are
      // looked up. So a fault inside the meta section is reported first.
      PresentationLayoutItemCommentMetaBinding binding_containerMeta = PresentationLayoutItemCommentMetaBinding.bind(containerMeta);

      id = R.id.iv_avatar_image;
      NimbusAvatarView ivAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarImage == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only when all four lookups have succeeded. The root cast needs a ConstraintLayout.
      return new PresentationLayoutItemUiBubleContentBinding((ConstraintLayout) rootView,
          clCommentBody, binding_containerMeta, ivAvatarImage, tvMessage);
    }
    // For example, if tv_message is absent, the message names the tv_message resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
