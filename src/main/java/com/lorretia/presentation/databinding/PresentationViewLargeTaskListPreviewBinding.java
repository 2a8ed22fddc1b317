/*
 * Wraps the task list preview layout and holds direct references to its seven required child
 * views, each found once by id. Either inflate overload builds the view tree and hands it to bind.
 * bind checks each child in a fixed order and builds the instance only when all seven are present.
 * Callers can also call bind on a tree they inflated themselves; the instance keeps no state
 * beyond the views it was given.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewLargeTaskListPreviewBinding implements ViewBinding {
  /**
   * Private root, exposed as a ConstraintLayout through getRoot, so the whole preview is attached
   * or removed through that one reference.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvPreviewContainer;

  @NonNull
  public final ImageButton ivAddTask;

  @NonNull
  public final ImageButton ivMore;

  /**
   * Typed as plain View, so anything beyond View methods needs a cast by the caller.
   */
  @NonNull
  public final View previewToolbarContainer;

  @NonNull
  public final RecyclerView rvPreviewList;

  @NonNull
  public final TextView tvPreviewTitle;

  @NonNull
  public final TextView tvTaskListSubtitle;

  private PresentationViewLargeTaskListPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvPreviewContainer, @NonNull ImageButton ivAddTask,
      @NonNull ImageButton ivMore, @NonNull View previewToolbarContainer,
      @NonNull RecyclerView rvPreviewList, @NonNull TextView tvPreviewTitle,
      @NonNull TextView tvTaskListSubtitle) {
    this.rootView = rootView;
    this.cvPreviewContainer = cvPreviewContainer;
    this.ivAddTask = ivAddTask;
    this.ivMore = ivMore;
    this.previewToolbarContainer = previewToolbarContainer;
    this.rvPreviewList = rvPreviewList;
    this.tvPreviewTitle = tvPreviewTitle;
    this.tvTaskListSubtitle = tvTaskListSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewLargeTaskListPreviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, so whoever adds it later
    // must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewLargeTaskListPreviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forcing attachToRoot to false lets the inflater build layout params
    // for that parent without adding the view. The addView below attaches it only on request, and
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_large_task_list_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewLargeTaskListPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id is set before each search, so a break carries the id that failed. For example, if the
    // first two children are found and iv_more is absent, the block exits with id equal to
    // R.id.iv_more and the last four ids are never searched.
    missingId: {
      id = R.id.cv_preview_container;
      CardView cvPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (cvPreviewContainer == null) {
        break missingId;
      }

      id = R.id.iv_add_task;
      ImageButton ivAddTask = ViewBindings.findChildViewById(rootView, id);
      if (ivAddTask == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageButton ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.preview_toolbar_container;
      View previewToolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewToolbarContainer == null) {
        break missingId;
      }

      id = R.id.rv_preview_list;
      RecyclerView rvPreviewList = ViewBindings.findChildViewById(rootView, id);
      if (rvPreviewList == null) {
        break missingId;
      }

      id = R.id.tv_preview_title;
      TextView tvPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewTitle == null) {
        break missingId;
      }

      id = R.id.tv_task_list_subtitle;
      TextView tvTaskListSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskListSubtitle == null) {
        break missingId;
      }

      // Reached only when all seven children are found. The root is cast here, so a root that is
      // not a ConstraintLayout fails with a ClassCastException rather than the missing-view error.
      return new PresentationViewLargeTaskListPreviewBinding((ConstraintLayout) rootView,
          cvPreviewContainer, ivAddTask, ivMore, previewToolbarContainer, rvPreviewList,
          tvPreviewTitle, tvTaskListSubtitle);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message ends
    // in a readable name such as id/iv_more instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
