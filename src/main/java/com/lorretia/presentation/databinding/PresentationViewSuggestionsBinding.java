/*
 * Binds the suggestions panel: a ConstraintLayout root with a header image, a back arrow, two
 * RecyclerViews and a ViewSwitcher. bind looks up five children in order. The sixth field,
 * llBottomSheet, is not looked up; it is the root view cast to ConstraintLayout, so getRoot and
 * llBottomSheet return the same object. Any missing child stops construction and throws with that
 * child's resource name.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationViewSuggestionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView header;

  @NonNull
  public final AppCompatImageView ivArrowBack;

  /**
   * This is the same object as rootView, set in bind from the root rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout llBottomSheet;

  @NonNull
  public final RecyclerView rvAllMentions;

  @NonNull
  public final RecyclerView rvMentions;

  /**
   * The ViewSwitcher is exposed as found; this class never switches it.
   */
  @NonNull
  public final ViewSwitcher vsSuggestions;

  private PresentationViewSuggestionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView header, @NonNull AppCompatImageView ivArrowBack,
      @NonNull ConstraintLayout llBottomSheet, @NonNull RecyclerView rvAllMentions,
      @NonNull RecyclerView rvMentions, @NonNull ViewSwitcher vsSuggestions) {
    this.rootView = rootView;
    this.header = header;
    this.ivArrowBack = ivArrowBack;
    this.llBottomSheet = llBottomSheet;
    this.rvAllMentions = rvAllMentions;
    this.rvMentions = rvMentions;
    this.vsSuggestions = vsSuggestions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewSuggestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewSuggestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against the parent for layout params only; the optional attach
    // follows.
    View root = inflater.inflate(R.layout.presentation_view_suggestions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewSuggestionsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.header;
      AppCompatImageView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // If only the back arrow is missing, the header lookup has already succeeded and the message
      // names iv_arrow_back.
      id = R.id.iv_arrow_back;
      AppCompatImageView ivArrowBack = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowBack == null) {
        break missingId;
      }

      // There is no lookup and no null check here, because the root itself fills this field. If
      // the root is not a ConstraintLayout, this cast throws ClassCastException before the later
      // lookups run.
      ConstraintLayout llBottomSheet = (ConstraintLayout) rootView;

      id = R.id.rv_all_mentions;
      RecyclerView rvAllMentions = ViewBindings.findChildViewById(rootView, id);
      if (rvAllMentions == null) {
        break missingId;
      }

      // rv_mentions and rv_all_mentions are separate ids, so both RecyclerViews must be present.
      id = R.id.rv_mentions;
      RecyclerView rvMentions = ViewBindings.findChildViewById(rootView, id);
      if (rvMentions == null) {
        break missingId;
      }

      id = R.id.vs_suggestions;
      // This is the last lookup. If only vs_suggestions is missing, every earlier view was found,
      // and the exception names the vs_suggestions id.
      ViewSwitcher vsSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (vsSuggestions == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as llBottomSheet.
      return new PresentationViewSuggestionsBinding((ConstraintLayout) rootView, header, ivArrowBack,
          llBottomSheet, rvAllMentions, rvMentions, vsSuggestions);
    }
    // id still holds the last value assigned before the break, so the message names exactly the
    // first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
