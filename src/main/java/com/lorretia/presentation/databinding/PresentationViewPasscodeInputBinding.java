/*
 * Binds the passcode input layout, a ConstraintLayout with a title text view and two included
 * sub-layouts. bind finds the indicator container and the keyboard container, then wraps each in
 * its own binding by calling that class's bind, so the nested children are checked during the same
 * call. The title is looked up last. The finished holder exposes the two nested bindings rather
 * than their raw container views.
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

public final class PresentationViewPasscodeInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a nested binding over the included indicator layout, so callers reach its four checked
   * views through this field, for example clIndicatorContainer.cbInput1.
   */
  @NonNull
  public final PresentationViewPasscodeIndicatorBinding clIndicatorContainer;

  @NonNull
  public final PresentationViewNumKeyboardBinding clKeyboardContainer;

  @NonNull
  public final AppCompatTextView tvTitle;

  private PresentationViewPasscodeInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationViewPasscodeIndicatorBinding clIndicatorContainer,
      @NonNull PresentationViewNumKeyboardBinding clKeyboardContainer,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.clIndicatorContainer = clIndicatorContainer;
    this.clKeyboardContainer = clKeyboardContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewPasscodeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewPasscodeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent without attaching, so the parent only supplies
    // layout params; attachment happens on the next step, and only if requested.
    View root = inflater.inflate(R.layout.presentation_view_passcode_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewPasscodeInputBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.cl_indicator_container;
      View clIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (clIndicatorContainer == null) {
        break missingId;
      }
      // Binding the nested layout here means a view missing inside it makes the nested bind throw
      // with its own id. That happens before the keyboard container or the title are checked.
      PresentationViewPasscodeIndicatorBinding binding_clIndicatorContainer = PresentationViewPasscodeIndicatorBinding.bind(clIndicatorContainer);

      id = R.id.cl_keyboard_container;
      View clKeyboardContainer = ViewBindings.findChildViewById(rootView, id);
      if (clKeyboardContainer == null) {
        break missingId;
      }
      // The keyboard container view is handed to PresentationViewNumKeyboardBinding.bind as that
      // binding's root, so any failure there also aborts this bind.
      PresentationViewNumKeyboardBinding binding_clKeyboardContainer = PresentationViewNumKeyboardBinding.bind(clKeyboardContainer);

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root itself is never looked up; only this cast checks that it is a ConstraintLayout.
      return new PresentationViewPasscodeInputBinding((ConstraintLayout) rootView,
          binding_clIndicatorContainer, binding_clKeyboardContainer, tvTitle);
    }
    // id holds the last id assigned before the break. For example, it is R.id.tv_title when both
    // containers bound but the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
