/*
 * Binds an item layout with a toggle switch, a nested title/description container and a nested
 * selection view. inflate builds the view tree from the switch-item layout resource and hands the
 * root to bind. bind looks up container, selection and sw_check in that order and wraps the first
 * two in their own bindings. It then returns a binding whose fields are all non-null, or throws
 * naming the first missing id.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lorretia.presentation.R;

public final class PresentationLayoutItemUiSwitchContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PresentationLayoutItemTitleDescBinding container;

  @NonNull
  public final PresentationLayoutItemSelectionBinding selection;

  /**
   * This is the SwitchMaterial found under sw_check. The binding holds only the reference; the
   * checked state lives on the widget.
   */
  @NonNull
  public final SwitchMaterial swCheck;

  private PresentationLayoutItemUiSwitchContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationLayoutItemTitleDescBinding container,
      @NonNull PresentationLayoutItemSelectionBinding selection,
      @NonNull SwitchMaterial swCheck) {
    this.rootView = rootView;
    this.container = container;
    this.selection = selection;
    this.swCheck = swCheck;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemUiSwitchContentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Without a parent, layout params from the root's layout_* attributes are not created.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemUiSwitchContentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Because false is passed, the inflater returns the layout root, not the parent. Attaching
    // happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_layout_item_ui_switch_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemUiSwitchContentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null, leaving id set to it for the message below.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      PresentationLayoutItemTitleDescBinding binding_container = PresentationLayoutItemTitleDescBinding.bind(container);

      id = R.id.selection;
      View selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }
      // Both nested binds run before sw_check is checked, so a fault inside container or selection
      // is reported ahead of a missing switch.
      PresentationLayoutItemSelectionBinding binding_selection = PresentationLayoutItemSelectionBinding.bind(selection);

      id = R.id.sw_check;
      SwitchMaterial swCheck = ViewBindings.findChildViewById(rootView, id);
      if (swCheck == null) {
        break missingId;
      }

      // All three children are found by the time this runs. The root cast still needs a
      // ConstraintLayout.
      return new PresentationLayoutItemUiSwitchContentBinding((ConstraintLayout) rootView,
          binding_container, binding_selection, swCheck);
    }
    // For example, if sw_check is missing, getResourceName turns its id into the entry name shown
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
