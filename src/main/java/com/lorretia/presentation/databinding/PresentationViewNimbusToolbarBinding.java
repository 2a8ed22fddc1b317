/*
 * Binds a layout whose root is a single MaterialToolbar, exposing it as both the root and the
 * toolbar field. bind rejects null and casts the root; there are no child lookups and no
 * missing-id error.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.lorretia.presentation.R;

public final class PresentationViewNimbusToolbarBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  /**
   * Same object as rootView, so menu, title or navigation set through it apply to the root.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private PresentationViewNimbusToolbarBinding(@NonNull MaterialToolbar rootView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewNimbusToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewNimbusToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params while attachToRoot stays false; attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.presentation_view_nimbus_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewNimbusToolbarBinding bind(@NonNull View rootView) {
    // Guards against null because casting null succeeds, which would otherwise store a null
    // toolbar.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    MaterialToolbar toolbar = (MaterialToolbar) rootView;

    return new PresentationViewNimbusToolbarBinding((MaterialToolbar) rootView, toolbar);
  }
}
