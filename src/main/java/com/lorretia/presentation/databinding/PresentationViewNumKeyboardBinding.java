/*
 * Binds a numeric keypad layout to ten digit buttons, btn0 to btn9, and two RelativeLayout keys,
 * btnDel and btnFingerprint, all of them required. inflate builds the tree and passes it to bind.
 * bind searches the twelve ids in order, digits 0 through 9 first, then btnDel, then
 * btnFingerprint, and throws on the first one missing. Only after all twelve are found is the root
 * cast to ConstraintLayout and the binding built.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewNumKeyboardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each digit field maps to the id of the same name. There is no array or index over them, so
   * code that needs a key by digit value must choose the field itself.
   */
  @NonNull
  public final AppCompatButton btn0;

  @NonNull
  public final AppCompatButton btn1;

  @NonNull
  public final AppCompatButton btn2;

  @NonNull
  public final AppCompatButton btn3;

  @NonNull
  public final AppCompatButton btn4;

  @NonNull
  public final AppCompatButton btn5;

  @NonNull
  public final AppCompatButton btn6;

  @NonNull
  public final AppCompatButton btn7;

  @NonNull
  public final AppCompatButton btn8;

  @NonNull
  public final AppCompatButton btn9;

  /**
   * btnDel and btnFingerprint are RelativeLayouts, not buttons, so only ViewGroup and View methods
   * such as click listeners apply to them.
   */
  @NonNull
  public final RelativeLayout btnDel;

  @NonNull
  public final RelativeLayout btnFingerprint;

  private PresentationViewNumKeyboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btn0, @NonNull AppCompatButton btn1, @NonNull AppCompatButton btn2,
      @NonNull AppCompatButton btn3, @NonNull AppCompatButton btn4, @NonNull AppCompatButton btn5,
      @NonNull AppCompatButton btn6, @NonNull AppCompatButton btn7, @NonNull AppCompatButton btn8,
      @NonNull AppCompatButton btn9, @NonNull RelativeLayout btnDel,
      @NonNull RelativeLayout btnFingerprint) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnDel = btnDel;
    this.btnFingerprint = btnFingerprint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNumKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNumKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params while attachToRoot stays false; attachToParent true adds the
    // view and then needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_num_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNumKeyboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is reassigned before each search, so a break always carries the id being searched. For
    // example, with btn0 to btn4 present and btn5 absent, the block exits with id equal to
    // R.id.btn5 and the six later lookups never run.
    missingId: {
      id = R.id.btn0;
      AppCompatButton btn0 = ViewBindings.findChildViewById(rootView, id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn1;
      AppCompatButton btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      AppCompatButton btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      AppCompatButton btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      AppCompatButton btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      AppCompatButton btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      AppCompatButton btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      AppCompatButton btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      AppCompatButton btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      AppCompatButton btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      // Searched only after all ten digits are found, so a missing digit is reported ahead of a
      // missing delete or fingerprint key.
      id = R.id.btnDel;
      RelativeLayout btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnFingerprint;
      RelativeLayout btnFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (btnFingerprint == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed. A root that is not a ConstraintLayout then
      // throws ClassCastException instead of the missing-view error.
      return new PresentationViewNumKeyboardBinding((ConstraintLayout) rootView, btn0, btn1, btn2,
          btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnDel, btnFingerprint);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message ends
    // in a name such as id/btn5.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
