/*
 * Gives typed access to the views of the presentation_fragment_ui_controllers layout. The inflate
 * overloads build the view tree from that layout and pass it to bind, which looks up nineteen
 * child views by id and stores them, with the root, in one holder with final fields. Callers can
 * also call bind directly on a tree inflated elsewhere. Every field is set once in the private
 * constructor, so a returned instance never holds a null view. If any id cannot be found, bind
 * throws instead of returning a partly filled object.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentUiControllersBinding implements ViewBinding {
  /**
   * The root of the inflated layout. bind casts the passed view to ConstraintLayout only when it
   * builds the instance, so a root of another type fails with ClassCastException after all child
   * lookups have passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchMaterial SwitchChecked;

  @NonNull
  public final SwitchMaterial SwitchUnchecked;

  @NonNull
  public final MaterialButton btnElevated;

  @NonNull
  public final MaterialButton btnElevatedAccent;

  @NonNull
  public final MaterialButton btnElevatedIcon;

  @NonNull
  public final MaterialButton btnElevatedOutlined;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final TextInputEditText etInput;

  @NonNull
  public final TextInputEditText etInputHeader;

  @NonNull
  public final TextInputEditText etInputTransparet;

  @NonNull
  public final MaterialRadioButton radio;

  @NonNull
  public final MaterialRadioButton radioSecondary;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  @NonNull
  public final MaterialTextView tvDescLarge;

  @NonNull
  public final MaterialTextView tvDescMedium;

  @NonNull
  public final MaterialTextView tvDescSmall;

  @NonNull
  public final MaterialTextView tvTitleLarge;

  @NonNull
  public final MaterialTextView tvTitleMedium;

  @NonNull
  public final MaterialTextView tvTitleSmall;

  /**
   * Only bind calls this, after every lookup has succeeded. It just stores references, so the
   * views remain part of the tree under rootView.
   */
  private PresentationFragmentUiControllersBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchMaterial SwitchChecked, @NonNull SwitchMaterial SwitchUnchecked,
      @NonNull MaterialButton btnElevated, @NonNull MaterialButton btnElevatedAccent,
      @NonNull MaterialButton btnElevatedIcon, @NonNull MaterialButton btnElevatedOutlined,
      @NonNull MaterialCheckBox checkbox, @NonNull TextInputEditText etInput,
      @NonNull TextInputEditText etInputHeader, @NonNull TextInputEditText etInputTransparet,
      @NonNull MaterialRadioButton radio, @NonNull MaterialRadioButton radioSecondary,
      @NonNull NimbusToolBarView toolbarContainer, @NonNull MaterialTextView tvDescLarge,
      @NonNull MaterialTextView tvDescMedium, @NonNull MaterialTextView tvDescSmall,
      @NonNull MaterialTextView tvTitleLarge, @NonNull MaterialTextView tvTitleMedium,
      @NonNull MaterialTextView tvTitleSmall) {
    this.rootView = rootView;
    this.SwitchChecked = SwitchChecked;
    this.SwitchUnchecked = SwitchUnchecked;
    this.btnElevated = btnElevated;
    this.btnElevatedAccent = btnElevatedAccent;
    this.btnElevatedIcon = btnElevatedIcon;
    this.btnElevatedOutlined = btnElevatedOutlined;
    this.checkbox = checkbox;
    this.etInput = etInput;
    this.etInputHeader = etInputHeader;
    this.etInputTransparet = etInputTransparet;
    this.radio = radio;
    this.radioSecondary = radioSecondary;
    this.toolbarContainer = toolbarContainer;
    this.tvDescLarge = tvDescLarge;
    this.tvDescMedium = tvDescMedium;
    this.tvDescSmall = tvDescSmall;
    this.tvTitleLarge = tvTitleLarge;
    this.tvTitleMedium = tvTitleMedium;
    this.tvTitleSmall = tvTitleSmall;
  }

  /**
   * Returns the root given to bind, not a copy, so changes made through it show in the live tree.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; the caller must add it to a hierarchy.
   */
  @NonNull
  public static PresentationFragmentUiControllersBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentUiControllersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attaching. The parent can then supply layout params for
    // the root, while LayoutInflater returns the inflated root itself rather than the parent,
    // which is the view bind needs.
    View root = inflater.inflate(R.layout.presentation_fragment_ui_controllers, parent, false);
    // Attaching is done by hand instead. With attachToParent true, parent must be non-null, or
    // addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is attached, so a missing id throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree whose root is a ConstraintLayout holding all nineteen ids.
   * Lookups run in field order and stop at the first id that is absent.
   */
  @NonNull
  public static PresentationFragmentUiControllersBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id kept for the error message.
    int id;
    // Each lookup sets id before it searches, so when a break leaves the block, id still names the
    // view that was not found, and the code after the block can report it.
    missingId: {
      id = R.id._switch_checked;
      // The result is cast to the declared type at this assignment, so a view with this id but of
      // another class throws ClassCastException rather than breaking out as missing.
      SwitchMaterial SwitchChecked = ViewBindings.findChildViewById(rootView, id);
      if (SwitchChecked == null) {
        break missingId;
      }

      id = R.id._switch_unchecked;
      SwitchMaterial SwitchUnchecked = ViewBindings.findChildViewById(rootView, id);
      if (SwitchUnchecked == null) {
        break missingId;
      }

      // For example, if both switches are present but btn_elevated is not, this check breaks with
      // id set to R.id.btn_elevated and all later lookups are skipped. Only that one name is
      // reported, even if more views are absent.
      id = R.id.btn_elevated;
      MaterialButton btnElevated = ViewBindings.findChildViewById(rootView, id);
      if (btnElevated == null) {
        break missingId;
      }

      id = R.id.btn_elevated_accent;
      MaterialButton btnElevatedAccent = ViewBindings.findChildViewById(rootView, id);
      if (btnElevatedAccent == null) {
        break missingId;
      }

      id = R.id.btn_elevated_icon;
      MaterialButton btnElevatedIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnElevatedIcon == null) {
        break missingId;
      }

      id = R.id.btn_elevated_outlined;
      MaterialButton btnElevatedOutlined = ViewBindings.findChildViewById(rootView, id);
      if (btnElevatedOutlined == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.et_input;
      TextInputEditText etInput = ViewBindings.findChildViewById(rootView, id);
      if (etInput == null) {
        break missingId;
      }

      id = R.id.et_input_header;
      TextInputEditText etInputHeader = ViewBindings.findChildViewById(rootView, id);
      if (etInputHeader == null) {
        break missingId;
      }

      id = R.id.et_input_transparet;
      TextInputEditText etInputTransparet = ViewBindings.findChildViewById(rootView, id);
      if (etInputTransparet == null) {
        break missingId;
      }

      id = R.id.radio;
      MaterialRadioButton radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
        break missingId;
      }

      id = R.id.radio_secondary;
      MaterialRadioButton radioSecondary = ViewBindings.findChildViewById(rootView, id);
      if (radioSecondary == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.tv_desc_large;
      MaterialTextView tvDescLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvDescLarge == null) {
        break missingId;
      }

      id = R.id.tv_desc_medium;
      MaterialTextView tvDescMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvDescMedium == null) {
        break missingId;
      }

      id = R.id.tv_desc_small;
      MaterialTextView tvDescSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvDescSmall == null) {
        break missingId;
      }

      id = R.id.tv_title_large;
      MaterialTextView tvTitleLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleLarge == null) {
        break missingId;
      }

      id = R.id.tv_title_medium;
      MaterialTextView tvTitleMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleMedium == null) {
        break missingId;
      }

      id = R.id.tv_title_small;
      MaterialTextView tvTitleSmall = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSmall == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups have succeeded.
      return new PresentationFragmentUiControllersBinding((ConstraintLayout) rootView,
          SwitchChecked, SwitchUnchecked, btnElevated, btnElevatedAccent, btnElevatedIcon,
          btnElevatedOutlined, checkbox, etInput, etInputHeader, etInputTransparet, radio,
          radioSecondary, toolbarContainer, tvDescLarge, tvDescMedium, tvDescSmall, tvTitleLarge,
          tvTitleMedium, tvTitleSmall);
    }
    // getResourceName turns the numeric id into its full package:type/entry form, ending in
    // id/btn_elevated in the example above, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here rather than returning null keeps the @NonNull return contract; callers never
    // receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
