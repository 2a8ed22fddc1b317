/*
 * Binds the task list header item layout: an open-note image, a title, a subtitle and the root
 * LinearLayout, which doubles as llContainer. inflate creates the layout and defers to bind. bind
 * resolves the three children by ID and only then constructs the binding, so a returned instance
 * has every field set.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListHeaderItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icActionOpenNote;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private PresentationWidgetTaskListHeaderItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView icActionOpenNote, @NonNull LinearLayout llContainer,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.icActionOpenNote = icActionOpenNote;
    this.llContainer = llContainer;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListHeaderItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root its layout_ attributes as the parent's
    // LayoutParams. If attachToParent is true, a null parent makes the next step throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListHeaderItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.ic_action_open_note;
      ImageView icActionOpenNote = ViewBindings.findChildViewById(rootView, id);
      if (icActionOpenNote == null) {
        break missingId;
      }

      // llContainer is the root cast to LinearLayout, not a looked-up child. A root of any other
      // class throws ClassCastException here, after ic_action_open_note was found.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PresentationWidgetTaskListHeaderItemBinding((LinearLayout) rootView,
          icActionOpenNote, llContainer, tvSubtitle, tvTitle);
    }
    // The reported ID is the first one missing in the order ic_action_open_note, tv_subtitle,
    // tv_title. For example, if tv_subtitle and tv_title are both absent, only tv_subtitle is
    // named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
