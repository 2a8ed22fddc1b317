/*
 * Provides a base for MVP content fragments that the base class is asked to retain. It keeps a
 * weak handle to a host implementing PermissionsAccessInteraction. On every view creation it
 * copies the device size flags and notes whether the view was restored from saved state. Once the
 * activity exists it shows the host's toolbar shadow unless UI updates are blocked, then loads
 * toolbar and content data unless loading is blocked. The calls run in order: onCreateView sets
 * the size flags, onViewCreated sets isRestored, and onActivityCreated runs the loaders, so the
 * loaders can read all of them.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.mvp.BaseView;
import ablack13.blackhole_core.ui.BHv3Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.core.PermissionsAccessInteraction;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<V extends BaseView, P extends BasePanelPresenter<V>>
        extends BHv3Fragment<V, P>
        implements BaseView, OnBackPressedInteraction {

    private WeakReference<PermissionsAccessInteraction> permissionsInteraction;

    protected boolean isRestored;
    private boolean isTablet;
    private boolean isLargeScreen;
    private boolean isExtraLargeScreen;

    @Override protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts that implement the interaction are stored; for any other host the field stays
        // null.
        if (context instanceof PermissionsAccessInteraction) {
            permissionsInteraction = new WeakReference<>((PermissionsAccessInteraction) getContext());
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Read on each view creation from deviceInfoInteraction, inherited from the base class, so
        // a retained instance follows the current configuration; all three are false before the
        // first onCreateView.
        isTablet = deviceInfoInteraction.isTablet();
        isLargeScreen = deviceInfoInteraction.isLargeScreen();
        isExtraLargeScreen = deviceInfoInteraction.isExtraLargeScreen();

        return v;
    }

    @Override public void onDetach() {
        super.onDetach();

        // Clears only while the referent is live; an emptied reference stays, and the attached
        // check still reports false.
        if (isPermissionsInteractionAttached()) {
            permissionsInteraction.clear();
            permissionsInteraction = null;
        }
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // True when the view is rebuilt from saved state, such as after a configuration change; a
        // fresh show gives false.
        isRestored = savedInstanceState != null;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Blocking UI updates only skips the toolbar shadow; the data loading below is gated
        // separately.
        if (!isUiBlockedForUpdates()) {
            inflateToolbar();
        }

        if (!isBaseLoadContentBlocked()) {
            // Toolbar data loads before content, both after the shadow step.
            loadToolbarsData();
            loadContentData();
        }
    }

    /**
     * Callers check isPermissionsInteractionAttached first, because the field is null outside
     * attach.
     */
    public PermissionsAccessInteraction getPermissionsInteraction() {
        return permissionsInteraction.get();
    }

    public boolean isPermissionsInteractionAttached() {
        return permissionsInteraction != null && permissionsInteraction.get() != null;
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override public boolean onBackPressed() {
        return false;
    }

    @Override public boolean isUiBlockedForUpdates() {
        return false;
    }

    @Override public void onSpecialEventCatch(Class mClass) {

    }

    @Override public void inflateToolbar() {
        // Hosts that lack ToolbarShadowInteraction, and a detached fragment with no context, are
        // left alone.
        if (getContext() != null && getContext() instanceof ToolbarShadowInteraction) {
            ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.VISIBLE);
        }
    }

    public void loadToolbarsData() {
    }

    public void loadContentData() {
    }

    public boolean isBaseLoadContentBlocked() {
        return false;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public boolean isLargeScreen() {
        return isLargeScreen;
    }

    public boolean isExtraLargeScreen() {
        return isExtraLargeScreen;
    }

    protected boolean needExternalStoragePermissionsOnStart() {
        return true;
    }

    /**
     * Valid only after onViewCreated; before that it holds the previous view's value or false.
     */
    protected boolean isRestored() {
        return isRestored;
    }
}
