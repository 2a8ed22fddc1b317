/*
 * Binds the widget's new-task layout, whose ConstraintLayout root must hold a RelativeLayout, an
 * AppCompatEditText and a FloatingActionButton. Both inflate overloads build the tree from the
 * layout resource and call bind, which finds the three views in that order and passes them to the
 * private constructor. The first id not found ends bind with a NullPointerException naming it.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorretia.presentation.R;

public final class PresentationFragmentTaskListWidgetNewTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final AppCompatEditText etAddNewTask;

  @NonNull
  public final FloatingActionButton fabAddNewTask;

  private PresentationFragmentTaskListWidgetNewTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout container, @NonNull AppCompatEditText etAddNewTask,
      @NonNull FloatingActionButton fabAddNewTask) {
    this.rootView = rootView;
    this.container = container;
    this.etAddNewTask = etAddNewTask;
    this.fabAddNewTask = fabAddNewTask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetNewTaskBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetNewTaskBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; a non-null parent only supplies layout params, and addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.presentation_fragment_task_list_widget_new_task, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentTaskListWidgetNewTaskBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out with id still set to that lookup's id; the constructor call is
    // reached only when all three views are found.
    missingId: {
      id = R.id.container;
      // The view under this id must be a RelativeLayout, otherwise the assignment throws
      // ClassCastException instead of breaking out.
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.et_add_new_task;
      AppCompatEditText etAddNewTask = ViewBindings.findChildViewById(rootView, id);
      if (etAddNewTask == null) {
        break missingId;
      }

      id = R.id.fab_add_new_task;
      FloatingActionButton fabAddNewTask = ViewBindings.findChildViewById(rootView, id);
      if (fabAddNewTask == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PresentationFragmentTaskListWidgetNewTaskBinding((ConstraintLayout) rootView,
          container, etAddNewTask, fabAddNewTask);
    }
    // Example: if fab_add_new_task is absent, the first two lookups pass, the third breaks out,
    // and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
