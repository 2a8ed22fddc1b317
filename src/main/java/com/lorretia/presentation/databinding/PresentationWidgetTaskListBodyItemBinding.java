/*
 * Gives typed access to every view of the task list body item layout: a title, a check image,
 * reminder and tag icons, a labels area, dividers, an assignee container and three numbered person
 * slots. inflate builds the layout and hands it to bind. bind resolves each child by ID in a fixed
 * order and only then calls the private constructor, so every public field of an instance is
 * non-null. If a lookup fails, no instance is created and the first missing ID is reported. The
 * root FrameLayout is exposed twice, as getRoot and as llContainer.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

public final class PresentationWidgetTaskListBodyItemBinding implements ViewBinding {
  /**
   * The same object as llContainer. getRoot returns it typed as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * divider and preDivider are typed LinearLayout, so the layout must declare them with that class
   * or a subclass. Otherwise the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout divider;

  @NonNull
  public final ImageView ivAssigneeIco;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivLabelsList;

  @NonNull
  public final ImageView ivLabelsShadow;

  /**
   * The three person slots share one shape: a RelativeLayout container, a background ImageView, an
   * avatar ImageView and a title TextView. All twelve are required by bind.
   */
  @NonNull
  public final ImageView ivPerson1Avatar;

  @NonNull
  public final ImageView ivPerson1Bg;

  @NonNull
  public final ImageView ivPerson2Avatar;

  @NonNull
  public final ImageView ivPerson2Bg;

  @NonNull
  public final ImageView ivPerson3Avatar;

  @NonNull
  public final ImageView ivPerson3Bg;

  @NonNull
  public final ImageView ivReminderIco;

  @NonNull
  public final ImageView ivTagIco;

  /**
   * Typed RelativeLayout, so ll_assignee_container must be a RelativeLayout in the layout for bind
   * to succeed.
   */
  @NonNull
  public final RelativeLayout llAssigneeContainer;

  /**
   * Points at the root FrameLayout itself rather than at a child, which is why bind never searches
   * for it by ID.
   */
  @NonNull
  public final FrameLayout llContainer;

  @NonNull
  public final LinearLayout llReminderContainer;

  @NonNull
  public final LinearLayout preDivider;

  @NonNull
  public final RelativeLayout rlLabelsContainer;

  @NonNull
  public final RelativeLayout rvPerson1Container;

  @NonNull
  public final RelativeLayout rvPerson2Container;

  @NonNull
  public final RelativeLayout rvPerson3Container;

  @NonNull
  public final TextView tvPerson1Title;

  @NonNull
  public final TextView tvPerson2Title;

  @NonNull
  public final TextView tvPerson3Title;

  @NonNull
  public final TextView tvReminderLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after all 25 ID lookups have returned non-null
   * views.
   */
  private PresentationWidgetTaskListBodyItemBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout divider, @NonNull ImageView ivAssigneeIco,
      @NonNull ImageView ivCheck, @NonNull ImageView ivLabelsList,
      @NonNull ImageView ivLabelsShadow, @NonNull ImageView ivPerson1Avatar,
      @NonNull ImageView ivPerson1Bg, @NonNull ImageView ivPerson2Avatar,
      @NonNull ImageView ivPerson2Bg, @NonNull ImageView ivPerson3Avatar,
      @NonNull ImageView ivPerson3Bg, @NonNull ImageView ivReminderIco,
      @NonNull ImageView ivTagIco, @NonNull RelativeLayout llAssigneeContainer,
      @NonNull FrameLayout llContainer, @NonNull LinearLayout llReminderContainer,
      @NonNull LinearLayout preDivider, @NonNull RelativeLayout rlLabelsContainer,
      @NonNull RelativeLayout rvPerson1Container, @NonNull RelativeLayout rvPerson2Container,
      @NonNull RelativeLayout rvPerson3Container, @NonNull TextView tvPerson1Title,
      @NonNull TextView tvPerson2Title, @NonNull TextView tvPerson3Title,
      @NonNull TextView tvReminderLabel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivAssigneeIco = ivAssigneeIco;
    this.ivCheck = ivCheck;
    this.ivLabelsList = ivLabelsList;
    this.ivLabelsShadow = ivLabelsShadow;
    this.ivPerson1Avatar = ivPerson1Avatar;
    this.ivPerson1Bg = ivPerson1Bg;
    this.ivPerson2Avatar = ivPerson2Avatar;
    this.ivPerson2Bg = ivPerson2Bg;
    this.ivPerson3Avatar = ivPerson3Avatar;
    this.ivPerson3Bg = ivPerson3Bg;
    this.ivReminderIco = ivReminderIco;
    this.ivTagIco = ivTagIco;
    this.llAssigneeContainer = llAssigneeContainer;
    this.llContainer = llContainer;
    this.llReminderContainer = llReminderContainer;
    this.preDivider = preDivider;
    this.rlLabelsContainer = rlLabelsContainer;
    this.rvPerson1Container = rvPerson1Container;
    this.rvPerson2Container = rvPerson2Container;
    this.rvPerson3Container = rvPerson3Container;
    this.tvPerson1Title = tvPerson1Title;
    this.tvPerson2Title = tvPerson2Title;
    this.tvPerson3Title = tvPerson3Title;
    this.tvReminderLabel = tvReminderLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationWidgetTaskListBodyItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationWidgetTaskListBodyItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still applies the layout's layout_ attributes as the
    // parent's LayoutParams, and it keeps the returned view as the item root that bind expects.
    View root = inflater.inflate(R.layout.presentation_widget_task_list_body_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationWidgetTaskListBodyItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // The lookups run in the order written, and the first absent ID stops the search. For
      // example, with iv_check and tv_title both missing, the exception names iv_check and
      // tv_title is never searched for.
      id = R.id.divider;
      LinearLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_assignee_ico;
      ImageView ivAssigneeIco = ViewBindings.findChildViewById(rootView, id);
      if (ivAssigneeIco == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_labels_list;
      ImageView ivLabelsList = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelsList == null) {
        break missingId;
      }

      id = R.id.iv_labels_shadow;
      ImageView ivLabelsShadow = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelsShadow == null) {
        break missingId;
      }

      // Each person slot is resolved as avatar then background here, while its container and title
      // come later in the sequence.
      id = R.id.iv_person_1_avatar;
      ImageView ivPerson1Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson1Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_1_bg;
      ImageView ivPerson1Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson1Bg == null) {
        break missingId;
      }

      id = R.id.iv_person_2_avatar;
      ImageView ivPerson2Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson2Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_2_bg;
      ImageView ivPerson2Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson2Bg == null) {
        break missingId;
      }

      id = R.id.iv_person_3_avatar;
      ImageView ivPerson3Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson3Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_3_bg;
      ImageView ivPerson3Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson3Bg == null) {
        break missingId;
      }

      id = R.id.iv_reminder_ico;
      ImageView ivReminderIco = ViewBindings.findChildViewById(rootView, id);
      if (ivReminderIco == null) {
        break missingId;
      }

      id = R.id.iv_tag_ico;
      ImageView ivTagIco = ViewBindings.findChildViewById(rootView, id);
      if (ivTagIco == null) {
        break missingId;
      }

      id = R.id.ll_assignee_container;
      RelativeLayout llAssigneeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAssigneeContainer == null) {
        break missingId;
      }

      // The cast happens in the middle of the lookup sequence. A root that is not a FrameLayout
      // fails with ClassCastException only after the 14 preceding lookups have succeeded.
      FrameLayout llContainer = (FrameLayout) rootView;

      id = R.id.ll_reminder_container;
      LinearLayout llReminderContainer = ViewBindings.findChildViewById(rootView, id);
      if (llReminderContainer == null) {
        break missingId;
      }

      id = R.id.pre_divider;
      LinearLayout preDivider = ViewBindings.findChildViewById(rootView, id);
      if (preDivider == null) {
        break missingId;
      }

      id = R.id.rl_labels_container;
      RelativeLayout rlLabelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlLabelsContainer == null) {
        break missingId;
      }

      id = R.id.rv_person_1_container;
      RelativeLayout rvPerson1Container = ViewBindings.findChildViewById(rootView, id);
      if (rvPerson1Container == null) {
        break missingId;
      }

      id = R.id.rv_person_2_container;
      RelativeLayout rvPerson2Container = ViewBindings.findChildViewById(rootView, id);
      if (rvPerson2Container == null) {
        break missingId;
      }

      id = R.id.rv_person_3_container;
      RelativeLayout rvPerson3Container = ViewBindings.findChildViewById(rootView, id);
      if (rvPerson3Container == null) {
        break missingId;
      }

      id = R.id.tv_person_1_title;
      TextView tvPerson1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson1Title == null) {
        break missingId;
      }

      id = R.id.tv_person_2_title;
      TextView tvPerson2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson2Title == null) {
        break missingId;
      }

      id = R.id.tv_person_3_title;
      TextView tvPerson3Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson3Title == null) {
        break missingId;
      }

      id = R.id.tv_reminder_label;
      TextView tvReminderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvReminderLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast again for the rootView field. It is the same object already passed as
      // llContainer.
      return new PresentationWidgetTaskListBodyItemBinding((FrameLayout) rootView, divider,
          ivAssigneeIco, ivCheck, ivLabelsList, ivLabelsShadow, ivPerson1Avatar, ivPerson1Bg,
          ivPerson2Avatar, ivPerson2Bg, ivPerson3Avatar, ivPerson3Bg, ivReminderIco, ivTagIco,
          llAssigneeContainer, llContainer, llReminderContainer, preDivider, rlLabelsContainer,
          rvPerson1Container, rvPerson2Container, rvPerson3Container, tvPerson1Title,
          tvPerson2Title, tvPerson3Title, tvReminderLabel, tvTitle);
    }
    // id still holds the ID that failed, so the message names exactly the first view that could
    // not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
