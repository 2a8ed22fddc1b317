/*
 * Ties a Mosby presenter to the dialog fragment's view lifecycle: onViewCreated makes the
 * presenter once and attaches this fragment as its view, and onDestroyView detaches it again.
 */
package co.lorretia.core.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * DialogFragment counterpart of Mosby's MvpFragment: the presenter is created with the first view
 * and is attached while the fragment's view exists.
 */
public abstract class MvpDialogFragment<V extends MvpView, P extends MvpPresenter<V>> extends DialogFragment
        implements MvpView {

    protected P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @SuppressWarnings("unchecked")
    public V getMvpView() {
        return (V) this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A presenter given through setPresenter, or kept from an earlier view, is reused, so a
        // recreated view reattaches to the same presenter.
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter == null) {
                throw new NullPointerException("Presenter is null! Do you return null in createPresenter()?");
            }
        }
        presenter.attachView(getMvpView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Passing getRetainInstance tells the presenter whether the fragment instance
            // survives, so it can keep its state rather than treat the detach as final.
            presenter.detachView(getRetainInstance());
        }
    }
}
