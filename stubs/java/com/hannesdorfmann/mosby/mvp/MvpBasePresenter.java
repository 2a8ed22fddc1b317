// Stand-in: Mosby 2's MvpBasePresenter (see MvpView for why) in the form this app's code calls: the
// ViewAction callback, ifViewAttachedWithLockCheck and a no-argument detachView.
package com.hannesdorfmann.mosby.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly; a view action runs only while a view is attached.
 */
public class MvpBasePresenter<V extends MvpView> implements MvpPresenter<V> {

    /**
     * Work for the attached view.
     */
    public interface ViewAction<V> {
        void run(@NonNull V view);
    }

    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        synchronized (this) {
            viewRef = new WeakReference<>(view);
        }
    }

    @Nullable
    public V getView() {
        synchronized (this) {
            return viewRef == null ? null : viewRef.get();
        }
    }

    public boolean isViewAttached() {
        return getView() != null;
    }

    /**
     * Runs the action with the view read under the presenter's lock; nothing runs when no view is
     * attached.
     */
    public void ifViewAttachedWithLockCheck(@NonNull ViewAction<V> action) {
        V view = getView();
        if (view != null) {
            action.run(view);
        }
    }

    /**
     * Mosby's delegates call this one; it ends in {@link #detachView()}, which subclasses override.
     */
    @Override
    public void detachView(boolean retainInstance) {
        detachView();
    }

    public void detachView() {
        synchronized (this) {
            if (viewRef != null) {
                viewRef.clear();
                viewRef = null;
            }
        }
    }
}
