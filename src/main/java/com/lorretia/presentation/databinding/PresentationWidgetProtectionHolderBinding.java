/*
 * Binds a protection holder layout, a LinearLayout root with an icon ImageView and two TextViews.
 * The inflate overloads feed bind. bind looks up iv_ico, tv_action and tv_title in that order, and
 * takes llContainer as the root itself rather than by id. A holder is returned only if all three
 * lookups succeed; otherwise the first missing id is reported in a NullPointerException.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetProtectionHolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIco;

  /**
   * This is the same object as rootView, filled from the root in bind.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvTitle;

  private PresentationWidgetProtectionHolderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivIco, @NonNull LinearLayout llContainer, @NonNull TextView tvAction,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivIco = ivIco;
    this.llContainer = llContainer;
    this.tvAction = tvAction;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetProtectionHolderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetProtectionHolderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the root is returned directly and attached
    // afterwards if asked.
    View root = inflater.inflate(R.layout.presentation_widget_protection_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetProtectionHolderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // The icon is checked first, so if it is missing, the exception names iv_ico and the text
      // views are not searched.
      id = R.id.iv_ico;
      ImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      // No lookup happens here; the root must be a LinearLayout, or this cast throws
      // ClassCastException.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      // If only the title is missing, id is R.id.tv_title when the block exits.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All lookups passed, and the root fills both rootView and llContainer.
      return new PresentationWidgetProtectionHolderBinding((LinearLayout) rootView, ivIco,
          llContainer, tvAction, tvTitle);
    }
    // The failing id is resolved to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
