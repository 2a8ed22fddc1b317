/*
 * Binds a ConstraintLayout-rooted layout whose single referenced child is an included sub-layout,
 * exposed as its own PresentationViewPasscodeInputBinding rather than as a plain view. inflate
 * builds the tree and calls bind. bind finds the include's root by id and binds it through the
 * nested binding's bind.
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

import com.lorretia.presentation.R;

public final class PresentationFragmentInputPasscodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PresentationViewPasscodeInputBinding inputContainer;

  private PresentationFragmentInputPasscodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationViewPasscodeInputBinding inputContainer) {
    this.rootView = rootView;
    this.inputContainer = inputContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentInputPasscodeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentInputPasscodeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout root for bind; parent, if any, only supplies layout
    // params until the optional addView below.
    View root = inflater.inflate(R.layout.presentation_fragment_input_passcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentInputPasscodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.input_container;
      // This is typed as a plain View because the nested binding, not this class, handles the
      // include's contents.
      View inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here rather than reaching this method's
      // own error path.
      PresentationViewPasscodeInputBinding binding_inputContainer = PresentationViewPasscodeInputBinding.bind(inputContainer);


      return new PresentationFragmentInputPasscodeBinding((ConstraintLayout) rootView,
          binding_inputContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
