/*
 * Binds a small task-list preview layout: a ConstraintLayout root with a CardView container, a
 * RecyclerView and a title TextView. Both inflate overloads funnel into bind. bind looks up the
 * card, then the list, then the title, and constructs the holder only after all three are found. A
 * missing child leaves the labelled block early and becomes a NullPointerException naming that
 * child's id.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewSmallTaskListPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is found by id under the root, like the other two fields; it is not the root itself.
   */
  @NonNull
  public final CardView cvPreviewContainer;

  /**
   * Only the RecyclerView reference is exposed here; its adapter and layout manager are not set in
   * this class.
   */
  @NonNull
  public final RecyclerView rvPreviewList;

  @NonNull
  public final TextView tvPreviewTitle;

  private PresentationViewSmallTaskListPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvPreviewContainer, @NonNull RecyclerView rvPreviewList,
      @NonNull TextView tvPreviewTitle) {
    this.rootView = rootView;
    this.cvPreviewContainer = cvPreviewContainer;
    this.rvPreviewList = rvPreviewList;
    this.tvPreviewTitle = tvPreviewTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewSmallTaskListPreviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewSmallTaskListPreviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent here only supplies layout params; attaching is a separate step.
    View root = inflater.inflate(R.layout.presentation_view_small_task_list_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewSmallTaskListPreviewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // The card is searched first, so when it is missing neither rv_preview_list nor
      // tv_preview_title is looked up.
      id = R.id.cv_preview_container;
      CardView cvPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvPreviewContainer == null) {
        break missingId;
      }

      id = R.id.rv_preview_list;
      // If only the list is missing, id equals R.id.rv_preview_list at the throw below.
      RecyclerView rvPreviewList = ViewBindings.findChildViewById(rootView, id);
      if (rvPreviewList == null) {
        break missingId;
      }

      id = R.id.tv_preview_title;
      TextView tvPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewTitle == null) {
        break missingId;
      }

      // All three lookups succeeded; the cast requires the root to be a ConstraintLayout.
      return new PresentationViewSmallTaskListPreviewBinding((ConstraintLayout) rootView,
          cvPreviewContainer, rvPreviewList, tvPreviewTitle);
    }
    // The id left in id after the break is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
