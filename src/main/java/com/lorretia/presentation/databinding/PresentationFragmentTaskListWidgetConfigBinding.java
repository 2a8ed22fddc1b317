/*
 * Binds the task list widget configuration layout, whose ConstraintLayout root must hold a
 * LinearLayout, a RecyclerView and a NimbusToolBarView. Both inflate overloads build the tree from
 * the layout resource and call bind, which looks the three views up in that order and passes them
 * to the private constructor. The first id not found ends bind with a NullPointerException naming
 * it.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

public final class PresentationFragmentTaskListWidgetConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llPreviewContainer;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  private PresentationFragmentTaskListWidgetConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llPreviewContainer, @NonNull RecyclerView rvList,
      @NonNull NimbusToolBarView toolbarContainer) {
    this.rootView = rootView;
    this.llPreviewContainer = llPreviewContainer;
    this.rvList = rvList;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetConfigBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetConfigBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a non-null parent only supplies layout params, and addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.presentation_fragment_task_list_widget_config, parent, false);
    // attachToParent true requires a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetConfigBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    // Each failed lookup breaks out with id set to the failing id; the return inside runs only
    // when all three are found.
    missingId: {
      id = R.id.ll_preview_container;
      LinearLayout llPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPreviewContainer == null) {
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PresentationFragmentTaskListWidgetConfigBinding((ConstraintLayout) rootView,
          llPreviewContainer, rvList, toolbarContainer);
    }
    // Example: if rv_list is absent, ll_preview_container passes, the second lookup breaks out,
    // and the message names rv_list while toolbar_container goes unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
