/*
 * Binds a ConstraintLayout-rooted layout that contains a MarkdownView, a toolbar and an included
 * loading layout, which is exposed as a nested PresentationLayoutItemLoadingBinding. inflate
 * creates the tree and hands it to bind. bind looks up the children in order and binds the include
 * as soon as its root is found. It throws on the first missing id.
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

import com.mukesh.MarkdownView;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentLicencesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MarkdownView markdownView;

  @NonNull
  public final PresentationLayoutItemLoadingBinding progressHorizontal;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  private PresentationFragmentLicencesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MarkdownView markdownView,
      @NonNull PresentationLayoutItemLoadingBinding progressHorizontal,
      @NonNull NimbusToolBarView toolbarContainer) {
    this.rootView = rootView;
    this.markdownView = markdownView;
    this.progressHorizontal = progressHorizontal;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentLicencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentLicencesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation means the layout root, not parent, reaches bind; parent only provides
    // layout params.
    View root = inflater.inflate(R.layout.presentation_fragment_licences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentLicencesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order is markdown view, loading include, then toolbar; id always names the one
    // being checked when a break occurs.
    missingId: {
      id = R.id.markdown_view;
      MarkdownView markdownView = ViewBindings.findChildViewById(rootView, id);
      if (markdownView == null) {
        break missingId;
      }

      id = R.id.progress_horizontal;
      // This is held as a plain View, since the nested binding's bind handles the include's
      // contents.
      View progressHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (progressHorizontal == null) {
        break missingId;
      }
      // The nested bind runs before the toolbar check, so a missing toolbar is reported only after
      // the include has been bound; any exception from the nested bind propagates from here.
      PresentationLayoutItemLoadingBinding binding_progressHorizontal = PresentationLayoutItemLoadingBinding.bind(progressHorizontal);

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      return new PresentationFragmentLicencesBinding((ConstraintLayout) rootView, markdownView,
          binding_progressHorizontal, toolbarContainer);
    }
    // Formats the failing int id as its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
