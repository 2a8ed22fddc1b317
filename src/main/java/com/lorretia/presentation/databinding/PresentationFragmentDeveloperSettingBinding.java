/*
 * Binds a ConstraintLayout-rooted layout that holds a RecyclerView and a NimbusToolBarView, and
 * exposes both as final fields. inflate builds the tree and delegates to bind. bind checks for the
 * list first and then the toolbar, and throws on the first one missing.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentDeveloperSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  private PresentationFragmentDeveloperSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvList, @NonNull NimbusToolBarView toolbarContainer) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentDeveloperSettingBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentDeveloperSettingBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach set to false keeps the inflated root as the return value, and parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.presentation_fragment_developer_setting, parent, false);
    // When this is true, parent must not be null, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentDeveloperSettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so after a break it identifies the child that was not
    // found.
    missingId: {
      id = R.id.rv_list;
      // Only the children of rootView are searched, so the root's own id cannot satisfy this
      // lookup.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      return new PresentationFragmentDeveloperSettingBinding((ConstraintLayout) rootView, rvList,
          toolbarContainer);
    }
    // The failure message carries the resource name, for example one ending in
    // id/toolbar_container, instead of the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
