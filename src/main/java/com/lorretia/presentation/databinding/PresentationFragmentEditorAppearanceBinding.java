/*
 * Holds typed references to four children of a ConstraintLayout-rooted layout, with a card and a
 * text view beside the list and toolbar. The inflate overloads build the tree and hand it to bind.
 * bind resolves the children in a fixed order and throws NullPointerException naming the first id
 * it cannot find. So a binding object exists only when all four children are present.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentEditorAppearanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView llSampleContainer;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  @NonNull
  public final AppCompatTextView tvSampleDesc;

  private PresentationFragmentEditorAppearanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView llSampleContainer, @NonNull RecyclerView rvList,
      @NonNull NimbusToolBarView toolbarContainer, @NonNull AppCompatTextView tvSampleDesc) {
    this.rootView = rootView;
    this.llSampleContainer = llSampleContainer;
    this.rvList = rvList;
    this.toolbarContainer = toolbarContainer;
    this.tvSampleDesc = tvSampleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentEditorAppearanceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentEditorAppearanceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so this call returns the layout root, not parent; parent, if
    // given, only shapes its layout params.
    View root = inflater.inflate(R.layout.presentation_fragment_editor_appearance, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent fails here, so callers that attach must pass one.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentEditorAppearanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run card, list, toolbar, text; if both the card and the text are missing, only the
    // card's id is reported, since the block exits on the first miss.
    missingId: {
      id = R.id.ll_sample_container;
      CardView llSampleContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSampleContainer == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.tv_sample_desc;
      // The generic lookup is cast to AppCompatTextView on assignment, so a view of another type
      // under this id throws ClassCastException.
      AppCompatTextView tvSampleDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSampleDesc == null) {
        break missingId;
      }

      return new PresentationFragmentEditorAppearanceBinding((ConstraintLayout) rootView,
          llSampleContainer, rvList, toolbarContainer, tvSampleDesc);
    }
    // This is reached only after a break, when id names the missing view; it is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
