/*
 * Provides a base for MVP dialog fragments shown as bottom sheets. Between onAttach and onDetach
 * it keeps a weak handle to a host context that implements PermissionsAccessInteraction. In
 * onCreate it records whether the screen is not a smart screen. When the view is created it loads
 * toolbar data, then content data, unless a subclass blocks that. Its dialog sends both dismiss
 * and the back key through the fragment's onBackPressed, which can veto closing, and it sizes its
 * window when created.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.mvp.BaseView;
import ablack13.blackhole_core.ui.BHv3DialogFragment;
import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.core.PermissionsAccessInteraction;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

import java.lang.ref.WeakReference;

public abstract class BaseBottomSheetFragment<V extends BaseView, P extends BasePanelPresenter<V>>
        extends BHv3DialogFragment<V, P>
        implements BaseView, OnBackPressedInteraction {

    /**
     * Weak so the fragment does not keep its host alive; null until onAttach finds a matching
     * context.
     */
    private WeakReference<PermissionsAccessInteraction> permissionsInteraction;
    private boolean isTablet;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed once per onCreate and read back through isTablet().
        isTablet = !DeviceUtils.isSmartScreen(getContext());
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts that implement the interaction are stored; for any other host the field stays
        // null and isPermissionsInteractionAttached returns false.
        if (context instanceof PermissionsAccessInteraction) {
            permissionsInteraction = new WeakReference<>((PermissionsAccessInteraction) getContext());
        }
    }

    @Override public void onDetach() {
        super.onDetach();

        // Clears only while the referent is live; a reference already emptied stays in the field,
        // and the attached check still reports false for it.
        if (isPermissionsInteractionAttached()) {
            permissionsInteraction.clear();
            permissionsInteraction = null;
        }
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A subclass returns true from isBaseLoadContentBlocked to take over loading.
        if (!isBaseLoadContentBlocked()) {
            loadToolbarsData();
            loadContentData();
        }
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new CustomWidthBottomSheetDialog(getActivity(), getTheme());
    }

    class
    CustomWidthBottomSheetDialog extends BottomSheetDialog {

        public CustomWidthBottomSheetDialog(@NonNull Context context, @StyleRes int theme) {
            super(context, theme);
        }

        /**
         * Dismiss is vetoed when the fragment's onBackPressed returns true, so a subclass that
         * consumes back presses also keeps the sheet open on dismiss calls.
         */
        @Override public void dismiss() {
            if (!BaseBottomSheetFragment.this.onBackPressed()) {
                super.dismiss();
            }
        }

        /**
         * Same veto for the system back key; with the default false, both close normally.
         */
        @Override public void onBackPressed() {
            if (!BaseBottomSheetFragment.this.onBackPressed()) {
                super.onBackPressed();
            }
        }

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Smart screens get full width; other screens get 360 dp converted to pixels, and
            // height always fills the window.
            int width = DeviceUtils.isSmartScreen(getOwnerActivity()) ? ViewGroup.LayoutParams.MATCH_PARENT : DeviceUtils.getRealPixelsFromDp(360);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setLayout(width, height);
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

    /**
     * Return true to consume a back press and keep the sheet open.
     */
    @Override public boolean onBackPressed() {
        return false;
    }

    @Override public boolean isUiBlockedForUpdates() {
        return false;
    }

    @Override public void onSpecialEventCatch(Class mClass) {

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
}
