/*
 * Wraps the vertical title-and-content item layout as a typed binding whose fields are the root
 * ConstraintLayout and four required children. Both inflate overloads inflate the layout without
 * attaching and then call bind. bind looks up container, iv_ico, selection and tv_content in that
 * order, wrapping container and selection in their nested binding types. A missing child makes it
 * throw a NullPointerException that names the first absent id.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

/**
 * Instances come only from bind, after each looked-up child was found; the fields are final, so
 * the binding never changes once built.
 */
public final class PresentationLayoutItemUiTitleVerticalContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  @NonNull
  public final AppCompatTextView tvContent;

  private PresentationLayoutItemUiTitleVerticalContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull AppCompatImageView ivIco, @NonNull PresentationLayoutItemSelectionBinding selection,
      @NonNull AppCompatTextView tvContent) {
    this.rootView = rootView;
    this.container = container;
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
  public static PresentationLayoutItemUiTitleVerticalContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiTitleVerticalContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout root; the optional
    // addView below attaches it afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_title_vertical_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiTitleVerticalContentBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the failure path can name the missing view.
    int id;
    // A break from any failed lookup jumps past the return to the exception; the id variable keeps
    // whichever lookup was last attempted.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      // container must be wrapped before iv_ico is searched, and the nested binding object, not
      // the raw view, is what gets stored.
      PresentationLayoutItemTitleDescBinding binding_container = PresentationLayoutItemTitleDescBinding.bind(container);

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

      // The root is cast to ConstraintLayout; a different root type fails with ClassCastException
      // rather than the missing-view exception.
      return new PresentationLayoutItemUiTitleVerticalContentBinding((ConstraintLayout) rootView,
          binding_container, ivIco, binding_selection, tvContent);
    }
    // Example: if container and iv_ico exist but selection does not, id equals R.id.selection and
    // its full resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
