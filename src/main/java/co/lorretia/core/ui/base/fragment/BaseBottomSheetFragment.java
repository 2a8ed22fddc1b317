/*
 * Base for MVP bottom-sheet dialog fragments. It supplies a dialog whose window width depends on
 * the screen, and that dialog first offers dismiss and back press to the fragment's onBackPressed.
 * The host context is kept weakly from onAttach when it implements PermissionsAccessInteraction,
 * and the reference is dropped in onDetach. After the view is created, the toolbar and content
 * load hooks run in that order unless isBaseLoadContentBlocked returns true. Subclasses override
 * these hooks, which do nothing here.
 */
package co.lorretia.core.ui.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.PermissionsAccessInteraction;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.core.ui.BHv3DialogFragment;
import co.lorretia.core.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public abstract class BaseBottomSheetFragment<V extends BaseView, P extends BasePresenter<V>>
        extends BHv3DialogFragment<V, P>
        implements BaseView, OnBackPressedInteraction {

    /**
     * Weak so the fragment does not keep the host alive. It is null before attach, after detach,
     * or when the host does not implement the interface.
     */
    private WeakReference<PermissionsAccessInteraction> permissionsInteraction;
    private boolean isTablet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per creation as the negation of DeviceUtils.isSmartScreen, so isTablet reads
        // false until onCreate has run.
        isTablet = !DeviceUtils.isSmartScreen(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PermissionsAccessInteraction) {
            permissionsInteraction = new WeakReference<>((PermissionsAccessInteraction) getContext());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isPermissionsInteractionAttached()) {
            // Clearing and nulling the field makes isPermissionsInteractionAttached report false
            // until the next attach.
            permissionsInteraction.clear();
            permissionsInteraction = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isBaseLoadContentBlocked()) {
            loadToolbarsData();
            loadContentData();
        }
    }

    @Override
    public void onSpecialEventCatch(Class MClass) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Swaps in the custom dialog so width sizing and back or dismiss interception apply, using
        // the fragment's theme.
        return new CustomWidthBottomSheetDialog(getActivity(), getTheme());
    }

    /**
     * Precondition: call only when isPermissionsInteractionAttached is true, because the field is
     * null outside attach or for hosts without the interface.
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

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    /**
     * Updates toolbar data.
     */
    public void loadToolbarsData() {

    }

    /**
     * Updates content data.
     */
    public void loadContentData() {

    }

    /**
     * Determines if {@link #loadToolbarsData()} & {@link #loadContentData()} should be executed.
     *
     * @return true if blocked.
     */
    public boolean isBaseLoadContentBlocked() {
        return false;
    }

    public boolean isTablet() {
        return isTablet;
    }

    class CustomWidthBottomSheetDialog extends BottomSheetDialog {

        public CustomWidthBottomSheetDialog(@StyleRes Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void dismiss() {
            // A true result from the fragment's onBackPressed keeps the sheet open, so overriding
            // that one method vetoes both programmatic dismissal and back presses.
            if (BaseBottomSheetFragment.this.onBackPressed()) {
                return;
            }
            super.dismiss();
        }

        @Override
        public void onBackPressed() {
            if (BaseBottomSheetFragment.this.onBackPressed()) {
                return;
            }
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int width;
            // When DeviceUtils.isSmartScreen is false, the width is a fixed 360 dp converted to
            // pixels; otherwise the sheet fills the window width. The height always matches the
            // parent.
            if (!DeviceUtils.isSmartScreen(getOwnerActivity())) {
                width = DeviceUtils.getRealPixelsFromDp(360);
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
