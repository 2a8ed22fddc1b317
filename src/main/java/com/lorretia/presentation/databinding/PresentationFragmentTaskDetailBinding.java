/*
 * Binds the task detail screen layout, whose root is a RelativeLayout, to typed fields. Both
 * inflate overloads build the tree from the layout resource and call bind, which looks up
 * twenty-three required views by id in a fixed order and passes them to the private constructor.
 * Only input_container is wrapped in a nested binding; the rest are stored as the views
 * themselves. The first id not found ends the lookups with a NullPointerException naming it, so a
 * returned binding has all fields set.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.DisabledChildClickFrameLayout;
import com.lorretia.presentation.ui.view.NimbusRecyclerView;
import com.lorretia.presentation.ui.view.NimbusSuggestionsView;
import com.lorretia.presentation.ui.view.NimbusToolBarView;
import com.lorretia.presentation.ui.view.spyglass.ui.RichEditorView;

/**
 * Every field is final and set once in the private constructor, so a binding reflects exactly the
 * views found by one bind call.
 */
public final class PresentationFragmentTaskDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as DisabledChildClickFrameLayout, so the view under add_comment_container must be of
   * that class or bind throws ClassCastException.
   */
  @NonNull
  public final DisabledChildClickFrameLayout addCommentContainer;

  @NonNull
  public final TextInputEditText etTitle;

  /**
   * Both barriers are required like every other view; bind fails if either is absent from the
   * layout.
   */
  @NonNull
  public final Barrier footerBarrier;

  @NonNull
  public final Barrier headerBarrier;

  /**
   * The only field held as a nested binding; the comments screen binding uses the same id and
   * binding type.
   */
  @NonNull
  public final PresentationViewCommentInputPanelBinding inputContainer;

  @NonNull
  public final AppCompatImageView ivCommentPremium;

  @NonNull
  public final AppCompatImageView ivDescPremium;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final RichEditorView reDesc;

  /**
   * rvComments is a NimbusRecyclerView, while rvList below is a plain RecyclerView, so they offer
   * different APIs.
   */
  @NonNull
  public final NimbusRecyclerView rvComments;

  @NonNull
  public final RecyclerView rvList;

  /**
   * The three sv fields have three different types: HorizontalScrollView, NestedScrollView and
   * NimbusSuggestionsView.
   */
  @NonNull
  public final HorizontalScrollView svBtnContainer;

  @NonNull
  public final NestedScrollView svContainer;

  @NonNull
  public final NimbusSuggestionsView svSuggestions;

  @NonNull
  public final SwitchMaterial swCheck;

  @NonNull
  public final NimbusToolBarView toolbarContainer;

  /**
   * Five of the six tv fields are MaterialButton, not text views; only tvSubtitle is a
   * MaterialTextView.
   */
  @NonNull
  public final MaterialButton tvCommentLabel;

  @NonNull
  public final MaterialButton tvCommentsCount;

  @NonNull
  public final MaterialButton tvDescLabel;

  @NonNull
  public final MaterialButton tvPickAssignee;

  @NonNull
  public final MaterialButton tvPickDate;

  @NonNull
  public final MaterialButton tvPickLabel;

  @NonNull
  public final MaterialTextView tvSubtitle;

  /**
   * Many parameters share a type (six MaterialButton, two Barrier, two AppCompatImageView), so
   * swapping two arguments in the call from bind would compile and store the wrong view.
   */
  private PresentationFragmentTaskDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull DisabledChildClickFrameLayout addCommentContainer,
      @NonNull TextInputEditText etTitle, @NonNull Barrier footerBarrier,
      @NonNull Barrier headerBarrier,
      @NonNull PresentationViewCommentInputPanelBinding inputContainer,
      @NonNull AppCompatImageView ivCommentPremium, @NonNull AppCompatImageView ivDescPremium,
      @NonNull LinearLayout llContainer, @NonNull RichEditorView reDesc,
      @NonNull NimbusRecyclerView rvComments, @NonNull RecyclerView rvList,
      @NonNull HorizontalScrollView svBtnContainer, @NonNull NestedScrollView svContainer,
      @NonNull NimbusSuggestionsView svSuggestions, @NonNull SwitchMaterial swCheck,
      @NonNull NimbusToolBarView toolbarContainer, @NonNull MaterialButton tvCommentLabel,
      @NonNull MaterialButton tvCommentsCount, @NonNull MaterialButton tvDescLabel,
      @NonNull MaterialButton tvPickAssignee, @NonNull MaterialButton tvPickDate,
      @NonNull MaterialButton tvPickLabel, @NonNull MaterialTextView tvSubtitle) {
    this.rootView = rootView;
    this.addCommentContainer = addCommentContainer;
    this.etTitle = etTitle;
    this.footerBarrier = footerBarrier;
    this.headerBarrier = headerBarrier;
    this.inputContainer = inputContainer;
    this.ivCommentPremium = ivCommentPremium;
    this.ivDescPremium = ivDescPremium;
    this.llContainer = llContainer;
    this.reDesc = reDesc;
    this.rvComments = rvComments;
    this.rvList = rvList;
    this.svBtnContainer = svBtnContainer;
    this.svContainer = svContainer;
    this.svSuggestions = svSuggestions;
    this.swCheck = swCheck;
    this.toolbarContainer = toolbarContainer;
    this.tvCommentLabel = tvCommentLabel;
    this.tvCommentsCount = tvCommentsCount;
    this.tvDescLabel = tvDescLabel;
    this.tvPickAssignee = tvPickAssignee;
    this.tvPickDate = tvPickDate;
    this.tvPickLabel = tvPickLabel;
    this.tvSubtitle = tvSubtitle;
  }

  /**
   * Returns the root as a RelativeLayout, narrowing the View type that ViewBinding declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationFragmentTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationFragmentTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent still supplies layout params, and
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.presentation_fragment_task_detail, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationFragmentTaskDetailBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block with id still set to that lookup's id; the
    // constructor call inside is reached only after all twenty-three succeed.
    missingId: {
      id = R.id.add_comment_container;
      // findChildViewById is generic, so its result is assigned straight to the declared type; a
      // view of another class under this id throws ClassCastException here instead of yielding
      // null.
      DisabledChildClickFrameLayout addCommentContainer = ViewBindings.findChildViewById(rootView, id);
      if (addCommentContainer == null) {
        break missingId;
      }

      id = R.id.et_title;
      TextInputEditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.footer_barrier;
      Barrier footerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (footerBarrier == null) {
        break missingId;
      }

      id = R.id.header_barrier;
      Barrier headerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (headerBarrier == null) {
        break missingId;
      }

      id = R.id.input_container;
      View inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }
      // The nested binding is created immediately, before the lookups that follow.
      PresentationViewCommentInputPanelBinding binding_inputContainer = PresentationViewCommentInputPanelBinding.bind(inputContainer);

      id = R.id.iv_comment_premium;
      AppCompatImageView ivCommentPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivCommentPremium == null) {
        break missingId;
      }

      id = R.id.iv_desc_premium;
      AppCompatImageView ivDescPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivDescPremium == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.re_desc;
      RichEditorView reDesc = ViewBindings.findChildViewById(rootView, id);
      if (reDesc == null) {
        break missingId;
      }

      id = R.id.rv_comments;
      NimbusRecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }

      id = R.id.rv_list;
      // Same rv_list id as the comments screen, but typed here as a plain RecyclerView.
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.sv_btn_container;
      HorizontalScrollView svBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (svBtnContainer == null) {
        break missingId;
      }

      id = R.id.sv_container;
      NestedScrollView svContainer = ViewBindings.findChildViewById(rootView, id);
      if (svContainer == null) {
        break missingId;
      }

      id = R.id.sv_suggestions;
      NimbusSuggestionsView svSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (svSuggestions == null) {
        break missingId;
      }

      id = R.id.sw_check;
      SwitchMaterial swCheck = ViewBindings.findChildViewById(rootView, id);
      if (swCheck == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      NimbusToolBarView toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.tv_comment_label;
      MaterialButton tvCommentLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentLabel == null) {
        break missingId;
      }

      id = R.id.tv_comments_count;
      MaterialButton tvCommentsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentsCount == null) {
        break missingId;
      }

      id = R.id.tv_desc_label;
      MaterialButton tvDescLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDescLabel == null) {
        break missingId;
      }

      id = R.id.tv_pick_assignee;
      MaterialButton tvPickAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tvPickAssignee == null) {
        break missingId;
      }

      id = R.id.tv_pick_date;
      MaterialButton tvPickDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPickDate == null) {
        break missingId;
      }

      id = R.id.tv_pick_label;
      MaterialButton tvPickLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPickLabel == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      MaterialTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after every lookup has
      // passed.
      return new PresentationFragmentTaskDetailBinding((RelativeLayout) rootView,
          addCommentContainer, etTitle, footerBarrier, headerBarrier, binding_inputContainer,
          ivCommentPremium, ivDescPremium, llContainer, reDesc, rvComments, rvList, svBtnContainer,
          svContainer, svSuggestions, swCheck, toolbarContainer, tvCommentLabel, tvCommentsCount,
          tvDescLabel, tvPickAssignee, tvPickDate, tvPickLabel, tvSubtitle);
    }
    // Example: if tv_pick_date is absent, lookups stop right after tv_pick_assignee succeeds and
    // the message names tv_pick_date; tv_pick_label and tv_subtitle are never checked, so several
    // missing views show up one per run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
