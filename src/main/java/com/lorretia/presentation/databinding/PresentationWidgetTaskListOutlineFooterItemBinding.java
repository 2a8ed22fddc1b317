/*
 * Binds the outline footer item layout to typed view references. inflate builds the layout from
 * its resource and passes the root to bind, or a caller may hand an already inflated root to bind
 * directly. bind needs the root to be a LinearLayout that contains a child with ID
 * iv_outline_container. If that child is absent, it throws with the child's resource name.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListOutlineFooterItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout ivOutlineContainer;

  /**
   * Same object as rootView, since bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout llContainer;

  private PresentationWidgetTaskListOutlineFooterItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout ivOutlineContainer, @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.ivOutlineContainer = ivOutlineContainer;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineFooterItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineFooterItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and attaching happens below; with attachToParent
    // true, parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_outline_footer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListOutlineFooterItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block to report its resource ID.
    int id;
    missingId: {
      id = R.id.iv_outline_container;
      LinearLayout ivOutlineContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivOutlineContainer == null) {
        break missingId;
      }

      // The root itself is the container, so this cast throws ClassCastException when the root is
      // not a LinearLayout.
      LinearLayout llContainer = (LinearLayout) rootView;

      return new PresentationWidgetTaskListOutlineFooterItemBinding((LinearLayout) rootView,
          ivOutlineContainer, llContainer);
    }
    // id still holds the last ID looked up, which here can only be iv_outline_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
