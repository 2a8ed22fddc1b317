/*
 * Binds a day cell layout whose whole tree is one MaterialTextView, so bind does no child lookups
 * and has no missing-id error. bind rejects null, casts the root, and stores it twice, as the root
 * and as the title field.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.lorretia.presentation.R;

public final class PresentationViewNimbusCalendarDayBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  /**
   * Same object as rootView, so text set here appears directly in the root.
   */
  @NonNull
  public final MaterialTextView tvTitle;

  private PresentationViewNimbusCalendarDayBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNimbusCalendarDayBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNimbusCalendarDayBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params while attachToRoot stays false; attachToParent true then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_nimbus_calendar_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNimbusCalendarDayBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java. Without this check a null root would be stored
    // and fail only on first use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    MaterialTextView tvTitle = (MaterialTextView) rootView;

    return new PresentationViewNimbusCalendarDayBinding((MaterialTextView) rootView, tvTitle);
  }
}
