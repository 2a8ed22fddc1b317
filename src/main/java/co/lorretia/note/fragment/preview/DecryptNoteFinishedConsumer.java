/*
 * Runs when a note decryption stream emits: it ignores the emitted value and, after a 20 ms delay,
 * tells the view, if still attached, that decryption of its current note finished.
 */
package co.lorretia.note.fragment.preview;

import co.lorretia.core.utils.HandlerUtils;

import io.reactivex.functions.Consumer;

class DecryptNoteFinishedConsumer implements Consumer<Boolean> {

    final PreviewNotePresenterImpl presenter;

    DecryptNoteFinishedConsumer(PreviewNotePresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(Boolean integer) throws Exception {
        HandlerUtils.postDelayed(() -> presenter.ifViewAttachedWithLockCheck(view
                -> view.onDecryptNoteFinish(view.getCurrentNoteId())), 20L);
    }
}
