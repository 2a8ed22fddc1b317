/*
 * Wraps one inflated task-list body layout and exposes its views as final fields, so callers avoid
 * repeated lookups. Either inflate overload builds the view tree from the layout resource and
 * passes it to bind, or a caller hands an existing tree straight to bind. bind fetches twenty-four
 * descendants by id in a fixed order and stops at the first one that is absent, reporting that id
 * through a NullPointerException. Only when all are present does it call the private constructor.
 * The outline body binding calls bind on a nested view, so this class also serves as a component
 * of that layout.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;

/**
 * Instances hold only references to the views found at bind time, and the fields are final, so
 * each field points at the same view for the binding's whole lifetime.
 */
public final class PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout divider;

  @NonNull
  public final AppCompatImageView ivAssigneeIco;

  @NonNull
  public final AppCompatImageView ivCheck;

  @NonNull
  public final AppCompatImageView ivLabelsList;

  @NonNull
  public final AppCompatImageView ivLabelsShadow;

  @NonNull
  public final AppCompatImageView ivPerson1Avatar;

  @NonNull
  public final AppCompatImageView ivPerson1Bg;

  @NonNull
  public final AppCompatImageView ivPerson2Avatar;

  @NonNull
  public final AppCompatImageView ivPerson2Bg;

  @NonNull
  public final AppCompatImageView ivPerson3Avatar;

  @NonNull
  public final AppCompatImageView ivPerson3Bg;

  @NonNull
  public final AppCompatImageView ivReminderIco;

  @NonNull
  public final AppCompatImageView ivTagIco;

  @NonNull
  public final RelativeLayout llAssigneeContainer;

  @NonNull
  public final FrameLayout llContainer;

  @NonNull
  public final LinearLayout llReminderContainer;

  @NonNull
  public final RelativeLayout rlLabelsContainer;

  @NonNull
  public final RelativeLayout rvPerson1Container;

  @NonNull
  public final RelativeLayout rvPerson2Container;

  @NonNull
  public final RelativeLayout rvPerson3Container;

  @NonNull
  public final AppCompatTextView tvPerson1Title;

  @NonNull
  public final AppCompatTextView tvPerson2Title;

  @NonNull
  public final AppCompatTextView tvPerson3Title;

  @NonNull
  public final AppCompatTextView tvReminderLabel;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before this runs.
   */
  private PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout divider, @NonNull AppCompatImageView ivAssigneeIco,
      @NonNull AppCompatImageView ivCheck, @NonNull AppCompatImageView ivLabelsList,
      @NonNull AppCompatImageView ivLabelsShadow, @NonNull AppCompatImageView ivPerson1Avatar,
      @NonNull AppCompatImageView ivPerson1Bg, @NonNull AppCompatImageView ivPerson2Avatar,
      @NonNull AppCompatImageView ivPerson2Bg, @NonNull AppCompatImageView ivPerson3Avatar,
      @NonNull AppCompatImageView ivPerson3Bg, @NonNull AppCompatImageView ivReminderIco,
      @NonNull AppCompatImageView ivTagIco, @NonNull RelativeLayout llAssigneeContainer,
      @NonNull FrameLayout llContainer, @NonNull LinearLayout llReminderContainer,
      @NonNull RelativeLayout rlLabelsContainer, @NonNull RelativeLayout rvPerson1Container,
      @NonNull RelativeLayout rvPerson2Container, @NonNull RelativeLayout rvPerson3Container,
      @NonNull AppCompatTextView tvPerson1Title, @NonNull AppCompatTextView tvPerson2Title,
      @NonNull AppCompatTextView tvPerson3Title, @NonNull AppCompatTextView tvReminderLabel,
      @NonNull AppCompatTextView tvTitle) {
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

  /**
   * Returns the root held since bind. This is the view a caller must attach itself when it did not
   * ask inflate to attach it.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent. The inflater then has no parent to build layout
   * params from, so the caller must attach the root and give it params later.
   */
  @NonNull
  public static PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because parent.addView is
   * then called on it.
   */
  @NonNull
  public static PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is the layout's own root rather than the
    // parent. Passing parent still lets the inflater derive layout params for the root from it.
    View root = inflater.inflate(R.layout.presentation_layout_item_task_list_body_large_widget_demo, parent, false);
    // Attaching here, after inflation, keeps root as the value handed to bind. addView places it
    // as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view in the freshly inflated tree makes bind throw, so this method either returns
    // a fully filled binding or propagates that exception.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id. It throws ClassCastException if
   * rootView is not a FrameLayout, or if a view found under an id is not of the field's declared
   * type, since findChildViewById returns it through a generic cast.
   */
  @NonNull
  public static PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that just
    // failed. The order of lookups decides which id is reported when several are absent; for
    // example, with both iv_check and tv_title missing, the message names iv_check.
    missingId: {
      id = R.id.divider;
      // Searches the views under rootView for this id. A null result means the tree lacks that
      // view.
      LinearLayout divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_assignee_ico;
      AppCompatImageView ivAssigneeIco = ViewBindings.findChildViewById(rootView, id);
      if (ivAssigneeIco == null) {
        break missingId;
      }

      id = R.id.iv_check;
      AppCompatImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_labels_list;
      AppCompatImageView ivLabelsList = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelsList == null) {
        break missingId;
      }

      id = R.id.iv_labels_shadow;
      AppCompatImageView ivLabelsShadow = ViewBindings.findChildViewById(rootView, id);
      if (ivLabelsShadow == null) {
        break missingId;
      }

      id = R.id.iv_person_1_avatar;
      AppCompatImageView ivPerson1Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson1Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_1_bg;
      AppCompatImageView ivPerson1Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson1Bg == null) {
        break missingId;
      }

      id = R.id.iv_person_2_avatar;
      AppCompatImageView ivPerson2Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson2Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_2_bg;
      AppCompatImageView ivPerson2Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson2Bg == null) {
        break missingId;
      }

      id = R.id.iv_person_3_avatar;
      AppCompatImageView ivPerson3Avatar = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson3Avatar == null) {
        break missingId;
      }

      id = R.id.iv_person_3_bg;
      AppCompatImageView ivPerson3Bg = ViewBindings.findChildViewById(rootView, id);
      if (ivPerson3Bg == null) {
        break missingId;
      }

      id = R.id.iv_reminder_ico;
      AppCompatImageView ivReminderIco = ViewBindings.findChildViewById(rootView, id);
      if (ivReminderIco == null) {
        break missingId;
      }

      id = R.id.iv_tag_ico;
      AppCompatImageView ivTagIco = ViewBindings.findChildViewById(rootView, id);
      if (ivTagIco == null) {
        break missingId;
      }

      id = R.id.ll_assignee_container;
      RelativeLayout llAssigneeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llAssigneeContainer == null) {
        break missingId;
      }

      // Not looked up: the root itself fills llContainer, so this field and getRoot() return the
      // same object. The cast sits between lookups, so a root of the wrong type is only detected
      // after the first fourteen ids have been found.
      FrameLayout llContainer = (FrameLayout) rootView;

      id = R.id.ll_reminder_container;
      LinearLayout llReminderContainer = ViewBindings.findChildViewById(rootView, id);
      if (llReminderContainer == null) {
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
      AppCompatTextView tvPerson1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson1Title == null) {
        break missingId;
      }

      id = R.id.tv_person_2_title;
      AppCompatTextView tvPerson2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson2Title == null) {
        break missingId;
      }

      id = R.id.tv_person_3_title;
      AppCompatTextView tvPerson3Title = ViewBindings.findChildViewById(rootView, id);
      if (tvPerson3Title == null) {
        break missingId;
      }

      id = R.id.tv_reminder_label;
      AppCompatTextView tvReminderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvReminderLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each constructor argument is non-null, as the
      // field annotations state.
      return new PresentationLayoutItemTaskListBodyLargeWidgetDemoBinding((FrameLayout) rootView,
          divider, ivAssigneeIco, ivCheck, ivLabelsList, ivLabelsShadow, ivPerson1Avatar, ivPerson1Bg,
          ivPerson2Avatar, ivPerson2Bg, ivPerson3Avatar, ivPerson3Bg, ivReminderIco, ivTagIco,
          llAssigneeContainer, llContainer, llReminderContainer, rlLabelsContainer,
          rvPerson1Container, rvPerson2Container, rvPerson3Container, tvPerson1Title,
          tvPerson2Title, tvPerson3Title, tvReminderLabel, tvTitle);
    }
    // getResourceName turns the numeric id into its full name, in the form package:id/name, so the
    // message reads as an id name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding object exists, so a caller never receives a
    // partly filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
