/*
 * Wraps the horizontal title-and-content item layout in an object with one final field per
 * required child, so callers get typed views without repeated lookups. Both inflate overloads lead
 * into bind, which resolves each child id in a fixed order. It wraps the two nested child views,
 * container and selection, in their own binding types. It then either returns a fully populated
 * instance or throws a NullPointerException that names the first id it could not find.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

/**
 * Only bind calls the private constructor, and only after every looked-up child has been found, so
 * a returned instance never holds a missing direct child.
 */
public final class PresentationLayoutItemUiTitleHorizontalContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  @NonNull
  public final AppCompatTextView tvContent;

  private PresentationLayoutItemUiTitleHorizontalContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrier, @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull Guideline guideline, @NonNull AppCompatImageView ivIco,
      @NonNull PresentationLayoutItemSelectionBinding selection,
      @NonNull AppCompatTextView tvContent) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.container = container;
    this.guideline = guideline;
    this.ivIco = ivIco;
    this.selection = selection;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiTitleHorizontalContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent means the inflated root takes no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiTitleHorizontalContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and the call
    // returns the inflated root rather than the parent; attaching, when asked for, happens
    // separately below.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_title_horizontal_content, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiTitleHorizontalContentBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can name the missing view.
    int id;
    // Any missing child breaks out of this block to the throw below; the block itself ends in a
    // return, so the throw runs only after a break.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      // The found child is handed to the nested layout's binding before the remaining lookups
      // continue, so the container field holds that binding rather than the raw view.
      PresentationLayoutItemTitleDescBinding binding_container = PresentationLayoutItemTitleDescBinding.bind(container);

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_ico;
      AppCompatImageView ivIco = ViewBindings.findChildViewById(rootView, id);
      if (ivIco == null) {
        break missingId;
      }

      id = R.id.selection;
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      id = R.id.tv_content;
      AppCompatTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, even though every lookup succeeded.
      return new PresentationLayoutItemUiTitleHorizontalContentBinding((ConstraintLayout) rootView,
          barrier, binding_container, guideline, ivIco, binding_selection, tvContent);
    }
    // Example: if barrier is found but container is not, id still holds R.id.container, so the
    // message names container's resource in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
