/*
 * Wraps the views of the presentation_widget_protection_holder_small layout in typed fields, so
 * callers read ivIco, llContainer and tvAction without repeated lookups. Both inflate overloads
 * end in bind, and bind is the only caller of the private constructor. An instance is therefore
 * only built once every required view has been found. llContainer and getRoot refer to the same
 * root LinearLayout.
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

public final class PresentationWidgetProtectionHolderSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIco;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvAction;

  private PresentationWidgetProtectionHolderSmallBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivIco, @NonNull LinearLayout llContainer, @NonNull TextView tvAction) {
    this.rootView = rootView;
    this.ivIco = ivIco;
    this.llContainer = llContainer;
    this.tvAction = tvAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetProtectionHolderSmallBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetProtectionHolderSmallBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the layout's layout_ attributes become
    // LayoutParams of the parent's type. Attaching separately keeps the inflated root, not the
    // parent, as the view handed to bind.
    View root = inflater.inflate(R.layout.presentation_widget_protection_holder_small, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetProtectionHolderSmallBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.iv_ico;
      ImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      // The container is the root itself and is never looked up by ID, so the cast throws
      // ClassCastException if bind is given a view that is not a LinearLayout.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      return new PresentationWidgetProtectionHolderSmallBinding((LinearLayout) rootView, ivIco,
          llContainer, tvAction);
    }
    // getResourceName turns the integer id into its package:type/entry name. For example, if both
    // iv_ico and tv_action are absent, the message names iv_ico, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
