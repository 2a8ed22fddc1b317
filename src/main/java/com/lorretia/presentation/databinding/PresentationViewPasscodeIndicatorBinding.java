/*
 * Holds typed references to the passcode indicator layout, a ConstraintLayout root with four
 * checked text views. Both inflate overloads end in bind, which looks each child up by id and
 * fills the final fields once. If any child is absent, bind throws and no holder is created.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewPasscodeIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Together with cbInput2 to cbInput4, this maps one to one onto the ids cb_input_1 to
   * cb_input_4, and every one is non-null once an instance exists.
   */
  @NonNull
  public final AppCompatCheckedTextView cbInput1;

  @NonNull
  public final AppCompatCheckedTextView cbInput2;

  @NonNull
  public final AppCompatCheckedTextView cbInput3;

  @NonNull
  public final AppCompatCheckedTextView cbInput4;

  private PresentationViewPasscodeIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckedTextView cbInput1, @NonNull AppCompatCheckedTextView cbInput2,
      @NonNull AppCompatCheckedTextView cbInput3, @NonNull AppCompatCheckedTextView cbInput4) {
    this.rootView = rootView;
    this.cbInput1 = cbInput1;
    this.cbInput2 = cbInput2;
    this.cbInput3 = cbInput3;
    this.cbInput4 = cbInput4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewPasscodeIndicatorBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewPasscodeIndicatorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater with attachToParent false, so it can still derive layout
    // params from it; attaching is done separately below.
    View root = inflater.inflate(R.layout.presentation_view_passcode_indicator, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewPasscodeIndicatorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // A failed lookup breaks out with id still holding the failing id. For example, if cb_input_1
    // and cb_input_2 exist but cb_input_3 does not, id is R.id.cb_input_3 below and cb_input_4 is
    // never searched.
    missingId: {
      id = R.id.cb_input_1;
      AppCompatCheckedTextView cbInput1 = ViewBindings.findChildViewById(rootView, id);
      if (cbInput1 == null) {
        break missingId;
      }

      id = R.id.cb_input_2;
      AppCompatCheckedTextView cbInput2 = ViewBindings.findChildViewById(rootView, id);
      if (cbInput2 == null) {
        break missingId;
      }

      id = R.id.cb_input_3;
      AppCompatCheckedTextView cbInput3 = ViewBindings.findChildViewById(rootView, id);
      if (cbInput3 == null) {
        break missingId;
      }

      id = R.id.cb_input_4;
      AppCompatCheckedTextView cbInput4 = ViewBindings.findChildViewById(rootView, id);
      if (cbInput4 == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast requires the root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new PresentationViewPasscodeIndicatorBinding((ConstraintLayout) rootView, cbInput1,
          cbInput2, cbInput3, cbInput4);
    }
    // Converts the numeric id into its resource name, so the message names the missing view
    // instead of giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
