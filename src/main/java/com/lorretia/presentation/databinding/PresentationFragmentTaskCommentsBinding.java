/*
 * Binds the task comments screen layout to typed fields. Both inflate overloads build the view
 * tree from the layout resource and hand the root to bind, which finds seven required children by
 * id and passes them with the root to the private constructor. Four of those children are wrapped
 * in nested binding objects through their own bind methods; the other three are kept as the found
 * views. Lookup stops at the first missing id and throws, so a returned binding has every field
 * set.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.NimbusRecyclerView;
import com.lorretia.presentation.ui.view.NimbusSuggestionsView;
import com.lorretia.presentation.ui.view.NimbusToolBarView;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so a
 * binding never changes after creation.
 */
public final class PresentationFragmentTaskCommentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PresentationViewCommentListHeaderBinding containerHeader;

  @NonNull
  public final PresentationViewThreadsEmptyStateBinding emptyHolderView;

  @NonNull
  public final PresentationViewCommentInputPanelBinding inputContainer;

  /**
   * Found directly as a NimbusRecyclerView; the task detail binding uses the same rv_list id with
   * a plain RecyclerView type.
   */
  @NonNull
  public final NimbusRecyclerView rvList;

  @NonNull
  public final PresentationViewCommentStateHolderBinding stateContainer;

  @NonNull
  public final NimbusSuggestionsView svSuggestions;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  private PresentationFragmentTaskCommentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PresentationViewCommentListHeaderBinding containerHeader,
      @NonNull PresentationViewThreadsEmptyStateBinding emptyHolderView,
      @NonNull PresentationViewCommentInputPanelBinding inputContainer,
      @NonNull NimbusRecyclerView rvList, @NonNull PresentationViewCommentStateHolderBinding stateContainer,
      @NonNull NimbusSuggestionsView svSuggestions, @NonNull NimbusToolBarView toolbarContainer) {
    this.rootView = rootView;
    this.containerHeader = containerHeader;
    this.emptyHolderView = emptyHolderView;
    this.inputContainer = inputContainer;
    this.rvList = rvList;
    this.stateContainer = stateContainer;
    this.svSuggestions = svSuggestions;
    this.toolbarContainer = toolbarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentTaskCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentTaskCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; a non-null parent is still used to create layout
    // params for the root, and attaching is left to addView below.
    View root = inflater.inflate(R.layout.presentation_fragment_task_comments, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentTaskCommentsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    // Each failed lookup breaks out of this block with id still holding the failing id. The return
    // inside runs only when all seven lookups succeed, so code after the block handles only the
    // missing case.
    missingId: {
      id = R.id.container_header;
      // findChildViewById searches below rootView and yields null when no view has the id.
      View containerHeader = ViewBindings.findChildViewById(rootView, id);
      if (containerHeader == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining lookups
      // run.
      PresentationViewCommentListHeaderBinding binding_containerHeader = PresentationViewCommentListHeaderBinding.bind(containerHeader);

      id = R.id.empty_holder_view;
      View emptyHolderView = ViewBindings.findChildViewById(rootView, id);
      if (emptyHolderView == null) {
        break missingId;
      }
      PresentationViewThreadsEmptyStateBinding binding_emptyHolderView = PresentationViewThreadsEmptyStateBinding.bind(emptyHolderView);

      id = R.id.input_container;
      View inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }
      PresentationViewCommentInputPanelBinding binding_inputContainer = PresentationViewCommentInputPanelBinding.bind(inputContainer);

      id = R.id.rv_list;
      NimbusRecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.state_container;
      View stateContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateContainer == null) {
        break missingId;
      }
      PresentationViewCommentStateHolderBinding binding_stateContainer = PresentationViewCommentStateHolderBinding.bind(stateContainer);

      id = R.id.sv_suggestions;
      NimbusSuggestionsView svSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (svSuggestions == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, after all
      // lookups have passed.
      return new PresentationFragmentTaskCommentsBinding((ConstraintLayout) rootView,
          binding_containerHeader, binding_emptyHolderView, binding_inputContainer, rvList,
          binding_stateContainer, svSuggestions, toolbarContainer);
    }
    // Example: if rv_list is absent, the first three lookups pass, the fourth breaks out with id
    // set to R.id.rv_list, and the message carries that resource name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
