/*
 * Binds a legend layout whose root is a single LinearLayout, exposing it as both the root and the
 * legendLayout field. bind rejects null and casts the root, with no child lookups.
 * PresentationViewNimbusCalendarBinding calls this bind on the included legend view, so the same
 * cast applies there.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorretia.presentation.R;

public final class PresentationViewNimbusCalendarLegendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; children added or removed through it change the root itself.
   */
  @NonNull
  public final LinearLayout legendLayout;

  private PresentationViewNimbusCalendarLegendBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout legendLayout) {
    this.rootView = rootView;
    this.legendLayout = legendLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNimbusCalendarLegendBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNimbusCalendarLegendBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attachToParent true adds the view and then
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_nimbus_calendar_legend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNimbusCalendarLegendBinding bind(@NonNull View rootView) {
    // Required because a null cast succeeds in Java. Without it a null root would be stored
    // silently and fail later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout, which also surfaces from the
    // calendar binding's bind.
    LinearLayout legendLayout = (LinearLayout) rootView;

    return new PresentationViewNimbusCalendarLegendBinding((LinearLayout) rootView, legendLayout);
  }
}
