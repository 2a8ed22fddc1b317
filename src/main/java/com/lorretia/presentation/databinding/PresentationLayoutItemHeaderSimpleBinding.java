/*
 * Binds the simple header layout: a LinearLayout root holding a MaterialButton at btn_title and a
 * MaterialTextView at tv_content. Either inflate method inflates
 * presentation_layout_item_header_simple and hands the root to bind. bind looks up both children,
 * button first, and builds the binding only if both are present; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lorretia.presentation.R;

public final class PresentationLayoutItemHeaderSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnTitle;

  @NonNull
  public final MaterialTextView tvContent;

  private PresentationLayoutItemHeaderSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnTitle, @NonNull MaterialTextView tvContent) {
    this.rootView = rootView;
    this.btnTitle = btnTitle;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationLayoutItemHeaderSimpleBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationLayoutItemHeaderSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params for its type, but attaching is left
    // to the addView below.
    View root = inflater.inflate(R.layout.presentation_layout_item_header_simple, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationLayoutItemHeaderSimpleBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, so the error can name it.
    int id;
    missingId: {
      // Checked first, so if both children are missing the error names btn_title.
      id = R.id.btn_title;
      MaterialButton btnTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnTitle == null) {
        break missingId;
      }

      id = R.id.tv_content;
      MaterialTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a LinearLayout.
      return new PresentationLayoutItemHeaderSimpleBinding((LinearLayout) rootView, btnTitle,
          tvContent);
    }
    // id still holds the child that was not found, so its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
