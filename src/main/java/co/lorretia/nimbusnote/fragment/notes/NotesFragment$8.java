/*
 * Opens a note's preview when a message carrying the note's global id arrives. It first makes the
 * scroll controls visible, hides the soft keyboard on a later pass, and records the note as the
 * fragment's current, manually opened one. The fragment's panel mode then picks the target: the
 * second panel beside this list, a fresh two-panel pair when this list already sits in panel 2, or
 * otherwise a standalone preview.
 */
package co.lorretia.nimbusnote.fragment.notes;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.fragment.preview.PreviewNoteFragment;

class NotesFragment$8 implements Handler.Callback {
    final NotesFragment fragment;

    NotesFragment$8(NotesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * message.obj must be a String holding the note's global id; any other type throws
     * ClassCastException before any state changes.
     */
    public boolean handleMessage(Message message) {
        String globalId = (String)message.obj;
        BasePanelFragment blankFragment;
        PreviewNoteFragment previewNoteFragment;
        if(this.fragment.scrollingListener != null) {
            this.fragment.scrollingListener.setControlsVisible(true);
        }

        if(KeyboardHelper.isVisible(this.fragment.getContext())) {
            HandlerUtils.post(() -> KeyboardHelper.hide(this.fragment.getActivity()));
        }

        this.fragment.setManualOpenNoteInPreview(true);
        this.fragment.isRestored = true;
        this.fragment.setCurrentNoteId(globalId);
        switch(this.fragment.getPanelMode()) {
            case PORTRAIT_TABLET_PANEL_1:
                OpenFragmentManager.openPreviewInPanel2(this.fragment, this.fragment.getCurrentNoteId(), true);
                break;
            case HORIZONTAL_TABLET_PANEL_1:
                try {
                    // Before the preview is shown, a multi-column staggered grid is cut to one
                    // column; a grid already at one column, or any other layout manager, is left
                    // untouched.
                    if(this.fragment.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager && ((StaggeredGridLayoutManager)this.fragment.recyclerView.getLayoutManager()).getSpanCount() != 1) {
                        ((StaggeredGridLayoutManager)this.fragment.recyclerView.getLayoutManager()).setSpanCount(1);
                    }

                    MultiPanelInteraction panelInteraction = this.fragment.getPanelInteraction();
                    if(panelInteraction != null) {
                        Fragment panel2 = panelInteraction.getPanel2();
                        if(panel2 != null && panel2.isAdded() && panel2 instanceof PreviewNoteFragment) {
                            ((PreviewNoteFragment)panel2).isTodoFragmentOpened = false;
                            ((PreviewNoteFragment)panel2).isOpenTodosAutomatically = true;
                            ((PreviewNoteFragment)panel2).updateNote(this.fragment.getCurrentNoteId());
                            Log.d("PreviewNoteFragment", "update - " + panel2.toString());
                        } else {
                            // The scroll-to-note request is raised only when a new preview is
                            // created, not when an existing one is updated.
                            this.fragment.needScrollToCurrentNote = true;
                            previewNoteFragment = PreviewNoteFragment.newInstance(this.fragment.getCurrentNoteId(), true);
                            this.fragment.getPanelInteraction().setPanel2(previewNoteFragment);
                            Log.d("PreviewNoteFragment", "create - " + previewNoteFragment.toString());
                        }

                        ((MultiPanelInteraction)this.fragment.getContext()).showPanel2();
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the layout or panel calls is printed and
                    // swallowed, so panel 2 may be left unshown.
                    e.printStackTrace();
                }
                break;
            case PORTRAIT_TABLET_PANEL_2:
            case HORIZONTAL_TABLET_PANEL_2:
                // A current tag takes priority: the new list is built for that tag, otherwise for
                // the current folder, keeping the favorites tab choice and the note to preview.
                if(this.fragment.getCurrentTagId() != null) {
                    blankFragment = NotesFragment.newTagNotesWithPreviewModeInstance(this.fragment.getCurrentTagId(), this.fragment.getCurrentNoteId(), this.fragment.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES);
                } else {
                    blankFragment = NotesFragment.newFolderNotesWithPreviewModeInstance(this.fragment.getCurrentFolderId(), this.fragment.getCurrentNoteId(), this.fragment.getCurrentTabMode() == NotesView.TAB_MODE.FAVORITES);
                }

                previewNoteFragment = PreviewNoteFragment.newInstance(this.fragment.getCurrentNoteId(), true);
                this.fragment.getPanelInteraction().setTwoPanels(blankFragment, previewNoteFragment);
                break;
            default:
                OpenFragmentManager.openPreviewStandalone(this.fragment, this.fragment.getCurrentNoteId());
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
