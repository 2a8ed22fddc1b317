/*
 * Note observable that can also be held back by a listener the caller supplies, in addition to the
 * notes flag that the base class checks.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;

public class PreviewNoteObjRxLifecycleObservable extends NoteObjRxLifecycleObservable {

    private UpdateBlockListener blockListener;

    public PreviewNoteObjRxLifecycleObservable(LifecycleOwner lifecycleOwner, String noteGlobalId, UpdateBlockListener blockListener) {
        super(lifecycleOwner, noteGlobalId);
        // The listener is stored only after the base constructor has already emitted its first
        // value.
        this.blockListener = blockListener;
    }

    @Override
    protected boolean isInBlock() {
        boolean isBlockedFromPreviewPresenter = false;
        // With a null listener, only the notes flag decides.
        if(blockListener != null) isBlockedFromPreviewPresenter = blockListener.isBlockForUpdate();
        return super.isInBlock() || isBlockedFromPreviewPresenter;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The listener reference is dropped after the base teardown has closed the Realm.
        blockListener = null;
    }

    public interface UpdateBlockListener {
        boolean isBlockForUpdate();
    }

}
