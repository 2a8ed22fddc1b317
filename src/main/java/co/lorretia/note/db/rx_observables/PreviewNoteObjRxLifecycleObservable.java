/*
 * Adds a second, caller-supplied block condition to the note observable. An update is suppressed
 * when either the inherited check or the listener reports a block. The listener reference is
 * dropped in onDestroy, after the parent teardown.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.LifecycleOwner;

/**
 * {@link NoteObjRxLifecycleObservable} whose updates can additionally be blocked through an {@link UpdateBlockListener}.
 */
public class PreviewNoteObjRxLifecycleObservable extends NoteObjRxLifecycleObservable {

    private UpdateBlockListener blockListener;

    public PreviewNoteObjRxLifecycleObservable(LifecycleOwner lifecycleOwner, String globalId, UpdateBlockListener blockListener) {
        super(lifecycleOwner, globalId);
        this.blockListener = blockListener;
    }

    /**
     * Whether change notifications for this observable are currently blocked.
     */
    @Override
    protected boolean isInBlock() {
        // A null listener counts as not blocking, so only the inherited check decides.
        boolean isBlockedFromPreviewPresenter = false;
        if (blockListener != null)
            isBlockedFromPreviewPresenter = blockListener.isBlockForUpdate();

        return super.isInBlock() || isBlockedFromPreviewPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the reference stops this observable from holding the listener. isInBlock then
        // falls back to the inherited check alone.
        blockListener = null;
    }


    public interface UpdateBlockListener {
        boolean isBlockForUpdate();
    }
}
