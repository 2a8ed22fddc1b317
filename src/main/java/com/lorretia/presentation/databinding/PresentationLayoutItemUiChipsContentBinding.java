/*
 * Binds an item layout with a chip group, an icon image, a nested title/description container and
 * a nested selection view. inflate builds the view tree from the chips-item layout resource and
 * passes the root to bind. bind looks up cg_chips, container, iv_ico and selection in that order
 * and wraps the two nested views in their own bindings. It then returns an instance whose fields
 * are all non-null, or throws naming the first id it could not find.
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

import com.google.android.material.chip.ChipGroup;
import com.lorretia.presentation.R;

public final class PresentationLayoutItemUiChipsContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the ChipGroup found under cg_chips. Chips shown in it are added by callers; the
   * binding only holds the reference.
   */
  @NonNull
  public final ChipGroup cgChips;

  /**
   * This field holds the nested binding for the title/description layout; its root is the view
   * with id container.
   */
  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final AppCompatImageView ivIco;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  private PresentationLayoutItemUiChipsContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup cgChips, @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull AppCompatImageView ivIco,
      @NonNull PresentationLayoutItemSelectionBinding selection) {
    this.rootView = rootView;
    this.cgChips = cgChips;
    this.container = container;
    this.ivIco = ivIco;
    this.selection = selection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiChipsContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_* attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiChipsContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is split from inflating so that bind always gets the layout's own root. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_chips_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiChipsContentBinding bind(@NonNull View rootView) {
    int id;
    // A null result at any step breaks to the throw below, skipping the rest of the lookups and
    // the constructor.
    missingId: {
      id = R.id.cg_chips;
      ChipGroup cgChips = ViewBindings.findChildViewById(rootView, id);
      if (cgChips == null) {
        break missingId;
      }

      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      // If the container lacks tv_desc or tv_title, the nested bind throws with that inner id,
      // before iv_ico is checked.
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
      // The selection view is bound last, so its failures show only when the first three lookups
      // have passed.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new PresentationLayoutItemUiChipsContentBinding((ConstraintLayout) rootView, cgChips,
          binding_container, ivIco, binding_selection);
    }
    // id still holds the failed lookup, which getResourceName renders as a package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
