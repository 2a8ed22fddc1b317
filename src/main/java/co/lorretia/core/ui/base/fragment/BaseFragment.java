/*
 * Base for MVP screen fragments that wires common host interactions and a fixed startup order. The
 * permissions host is held weakly between onAttach and onDetach, screen-size flags are cached from
 * deviceInfoInteraction when the view is created, and isRestored records whether onViewCreated got
 * saved state. In onActivityCreated the toolbar shadow is shown unless isUiBlockedForUpdates is
 * true. Then loadToolbarsData and loadContentData run unless isBaseLoadContentBlocked is true. It
 * also resolves the host's current panel toolbar and sets the status bar icon tint on request.
 */
package co.lorretia.core.ui.base.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.PermissionsAccessInteraction;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.core.ui.BHv3Fragment;
import co.lorretia.core.ui.view.IToolbar;
import co.lorretia.core.ui.view.PanelToolbar;
import co.lorretia.core.ui.view.ToolbarLayoutView;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<V extends BaseView, P extends BasePresenter<V>> extends BHv3Fragment<V, P>
        implements BaseView, OnBackPressedInteraction {

    /**
     * Set only when the attached context implements PermissionsAccessInteraction; it is null
     * otherwise and after detach.
     */
    private WeakReference<PermissionsAccessInteraction> permissionsInteraction;
    protected boolean isRestored;
    private boolean isTablet;
    private boolean isLargeScreen;
    private boolean isExtraLargeScreen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PermissionsAccessInteraction) {
            permissionsInteraction = new WeakReference<>((PermissionsAccessInteraction) getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // These values are copied once rather than read live, so isTablet, isLargeScreen and
        // isExtraLargeScreen return false until onCreateView has run.
        isTablet = deviceInfoInteraction.isTablet();
        isLargeScreen = deviceInfoInteraction.isLargeScreen();
        isExtraLargeScreen = deviceInfoInteraction.isExtraLargeScreen();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isPermissionsInteractionAttached()) {
            permissionsInteraction.clear();
            permissionsInteraction = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // True on recreation from saved state and false on a first creation; subclasses read it
        // through isRestored().
        isRestored = savedInstanceState != null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inflateToolbar runs before the load hooks. Skipping it leaves the toolbar shadow as the
        // host last set it.
        if (!isUiBlockedForUpdates()) {
            inflateToolbar();
        }
        if (!isBaseLoadContentBlocked()) {
            loadToolbarsData();
            loadContentData();
        }
    }

    public PermissionsAccessInteraction getPermissionsInteraction() {
        // Precondition: check isPermissionsInteractionAttached first, because the field is null
        // outside attach or for hosts without the interface.
        return permissionsInteraction.get();
    }

    public boolean isPermissionsInteractionAttached() {
        return permissionsInteraction != null && permissionsInteraction.get() != null;
    }

    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public void onSpecialEventCatch(Class MClass) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The toolbar the host activity gives this screen's panel (the first of its actual toolbars),
     * driven through IToolbar; null when the host has no toolbars.
     */
    public IToolbar getCurrentToolbar() {
        if (!(getActivity() instanceof ActualToolbarsInteraction)) return null;
        // The host picks its toolbars by the panel mode that RxPanelHelper reports for this
        // fragment.
        ToolbarLayoutView[] toolbars = ((ActualToolbarsInteraction) getActivity())
                .getActualToolbarsByPanelMode(RxPanelHelper.getPanelMode(this));
        return toolbars == null || toolbars.length == 0 || toolbars[0] == null ? null : new PanelToolbar(toolbars[0]);
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    @Override
    public void inflateToolbar() {
        // Only a context implementing ToolbarShadowInteraction has a shadow to show; a null or
        // other context is skipped.
        if (getContext() != null && getContext() instanceof ToolbarShadowInteraction) {
            (((ToolbarShadowInteraction) getContext()).getToolbarShadow()).setVisibility(View.VISIBLE);
        }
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

    public boolean isLargeScreen() {
        return isLargeScreen;
    }

    public boolean isExtraLargeScreen() {
        return isExtraLargeScreen;
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // Answers true to the superclass's retain-instance hook for every subclass that does not
        // override it.
        return true;
    }

    protected boolean isRestored() {
        return isRestored;
    }

    /**
     * True for a screen with a light background under the status bar, which then needs dark
     * status bar icons.
     */
    public boolean shouldChangeStatusBarTintToDark() {
        return false;
    }

    /**
     * Makes the status bar icons dark or light as {@link #shouldChangeStatusBarTintToDark()} says
     * (Android 6 and newer).
     */
    public void refreshStatusBarIconsColor() {
        // The light-status-bar flag exists only from API 23, and without an activity there is no
        // window to change.
        if (getActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decorView = getActivity().getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only that one bit changes and every other visibility flag is kept. Example: flags 0 with
        // a dark tint wanted become SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and clearing the bit from
        // that value gives 0 again.
        if (shouldChangeStatusBarTintToDark()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
