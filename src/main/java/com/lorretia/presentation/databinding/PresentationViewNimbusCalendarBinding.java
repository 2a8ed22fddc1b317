/*
 * Binds the month calendar layout to a CalendarView, back and next arrow images, a date container,
 * a month-year title, and an included legend. inflate builds the tree and delegates to bind, which
 * searches the children in field order and stops at the first missing id. The legend child is
 * found as a plain View and handed to PresentationViewNimbusCalendarLegendBinding.bind. This
 * binding therefore holds a nested binding rather than the legend view itself.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.kizitonwose.calendarview.CalendarView;
import com.lorretia.presentation.R;

public final class PresentationViewNimbusCalendarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalendarView exOneCalendar;

  @NonNull
  public final AppCompatImageView ivArrowBack;

  @NonNull
  public final AppCompatImageView ivArrowNext;

  /**
   * Nested binding; the legend's LinearLayout root is reached through its getRoot or its own
   * legendLayout field.
   */
  @NonNull
  public final PresentationViewNimbusCalendarLegendBinding legendLayout;

  @NonNull
  public final LinearLayout llDateContainer;

  @NonNull
  public final MaterialTextView tvMonthYearTitle;

  private PresentationViewNimbusCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull CalendarView exOneCalendar, @NonNull AppCompatImageView ivArrowBack,
      @NonNull AppCompatImageView ivArrowNext,
      @NonNull PresentationViewNimbusCalendarLegendBinding legendLayout,
      @NonNull LinearLayout llDateContainer, @NonNull MaterialTextView tvMonthYearTitle) {
    this.rootView = rootView;
    this.exOneCalendar = exOneCalendar;
    this.ivArrowBack = ivArrowBack;
    this.ivArrowNext = ivArrowNext;
    this.legendLayout = legendLayout;
    this.llDateContainer = llDateContainer;
    this.tvMonthYearTitle = tvMonthYearTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNimbusCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNimbusCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false; attachToParent true adds
    // the view and then needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_nimbus_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNimbusCalendarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.exOneCalendar;
      CalendarView exOneCalendar = ViewBindings.findChildViewById(rootView, id);
      if (exOneCalendar == null) {
        break missingId;
      }

      id = R.id.iv_arrow_back;
      AppCompatImageView ivArrowBack = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowBack == null) {
        break missingId;
      }

      id = R.id.iv_arrow_next;
      AppCompatImageView ivArrowNext = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowNext == null) {
        break missingId;
      }

      id = R.id.legendLayout;
      // Looked up as a plain View because the nested bind checks its type by casting it to
      // LinearLayout.
      View legendLayout = ViewBindings.findChildViewById(rootView, id);
      if (legendLayout == null) {
        break missingId;
      }
      // Runs before the date container and title lookups. A legend root of the wrong type
      // therefore throws ClassCastException even if a later child is also missing.
      PresentationViewNimbusCalendarLegendBinding binding_legendLayout = PresentationViewNimbusCalendarLegendBinding.bind(legendLayout);

      id = R.id.ll_date_container;
      LinearLayout llDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDateContainer == null) {
        break missingId;
      }

      id = R.id.tv_month_year_title;
      MaterialTextView tvMonthYearTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthYearTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // root of the wrong type.
      return new PresentationViewNimbusCalendarBinding((ConstraintLayout) rootView, exOneCalendar,
          ivArrowBack, ivArrowNext, binding_legendLayout, llDateContainer, tvMonthYearTitle);
    }
    // For example, with the calendar and both arrows found but legendLayout absent, id is
    // R.id.legendLayout, the nested bind never runs, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
