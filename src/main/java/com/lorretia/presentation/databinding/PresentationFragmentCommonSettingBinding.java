/*
 * Gives typed, fixed access to a ConstraintLayout-rooted layout that holds a fragment container, a
 * RecyclerView and a NimbusToolBarView. Both inflate overloads build the view tree and pass it to
 * bind. bind finds each child by id and throws if any is absent, and it can also wrap a tree
 * inflated elsewhere. The root and the three child fields all come from the same tree, fixed at
 * construction.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentCommonSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView childPanelNavContainer;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  private PresentationFragmentCommonSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView childPanelNavContainer, @NonNull RecyclerView rvList,
      @NonNull NimbusToolBarView toolbarContainer) {
    this.rootView = rootView;
    this.childPanelNavContainer = childPanelNavContainer;
    this.rvList = rvList;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentCommonSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentCommonSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout's own root instead of
    // parent, while a non-null parent still supplies matching layout params; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.presentation_fragment_common_setting, parent, false);
    if (attachToParent) {
      // This line runs only when attachToParent is true, so that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentCommonSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block to the shared error path; id still holds the
    // failing lookup's id, so the message names the first missing child in the order checked.
    missingId: {
      id = R.id.child_panel_nav_container;
      // findChildViewById searches the children of rootView, not rootView itself, so the root's
      // own id cannot satisfy this lookup.
      FragmentContainerView childPanelNavContainer = ViewBindings.findChildViewById(rootView, id);
      if (childPanelNavContainer == null) {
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

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new PresentationFragmentCommonSettingBinding((ConstraintLayout) rootView,
          childPanelNavContainer, rvList, toolbarContainer);
    }
    // getResourceName turns the int id into a package:type/entry string, for example one ending in
    // id/rv_list when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
