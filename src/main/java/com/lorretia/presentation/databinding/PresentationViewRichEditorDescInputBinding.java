/*
 * Binds the rich editor's description input layout: a ConstraintLayout root holding a counter
 * TextView and a MentionsEditText. The inflate overloads load the layout and delegate to bind.
 * bind looks up the counter first and the editor second, and returns a holder only when both
 * exist.
 */
package com.lorretia.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorretia.presentation.R;
import com.lorretia.presentation.ui.view.spyglass.ui.MentionsEditText;

public final class PresentationViewRichEditorDescInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The counter and the editor are independent views here; this holder sets the content of
   * neither.
   */
  @NonNull
  public final TextView textCounter;

  @NonNull
  public final MentionsEditText textEditor;

  private PresentationViewRichEditorDescInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView textCounter, @NonNull MentionsEditText textEditor) {
    this.rootView = rootView;
    this.textCounter = textCounter;
    this.textEditor = textEditor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationViewRichEditorDescInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationViewRichEditorDescInputBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // This call ignores attachToParent so the inflater still sizes the root from parent; the
    // optional addView below does the attaching.
    View root = inflater.inflate(R.layout.presentation_view_rich_editor_desc_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationViewRichEditorDescInputBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    missingId: {
      // The counter is checked first, so when both views are missing the exception names
      // text_counter.
      id = R.id.text_counter;
      TextView textCounter = ViewBindings.findChildViewById(rootView, id);
      if (textCounter == null) {
        break missingId;
      }

      id = R.id.text_editor;
      // findChildViewById is generic, so a view with this id but of another class fails with
      // ClassCastException on assignment rather than yielding null.
      MentionsEditText textEditor = ViewBindings.findChildViewById(rootView, id);
      if (textEditor == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; the cast requires a ConstraintLayout root.
      return new PresentationViewRichEditorDescInputBinding((ConstraintLayout) rootView,
          textCounter, textEditor);
    }
    // The resource name of the failing id becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
