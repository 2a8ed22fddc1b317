/*
 * Base for screens shown in a one- or two-panel layout. onCreateView takes the panel and toolbar
 * interactions from the host context, asks RxPanelHelper for this fragment's panel mode and picks
 * the two toolbars for that mode. onActivityCreated then decides whether to inflate the toolbar
 * and load toolbar and content data, based on the mode and on whether panel 2 is shown. Resume and
 * pause reach the onPanelResume and onPanelPause hooks under the same panel condition;
 * onDestroyView drops every host and toolbar reference.
 */
package co.lorretia.core.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.OnBackPressedInteraction;
import co.lorretia.core.interaction.PreloadContentInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.core.ui.view.ToolbarLayoutView;

public abstract class BasePanelFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseFragment<V, P> implements BaseView, OnBackPressedInteraction {

    /**
     * Stays null when the host context does not implement the interface, and is cleared again in
     * onDestroyView.
     */
    private MultiPanelInteraction panelInteraction;
    private ActualToolbarsInteraction actualToolbarsInteraction;
    private RxPanelHelper.MODE currentPanelMode;
    protected ToolbarLayoutView toolbar1;
    public ToolbarLayoutView toolbar2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = this.getContext();
        if (context instanceof MultiPanelInteraction) {
            panelInteraction = (MultiPanelInteraction) context;
        }
        if (context instanceof ActualToolbarsInteraction) {
            actualToolbarsInteraction = (ActualToolbarsInteraction) context;
        }

        // If any step here throws, the trace is printed and the remaining fields keep their old
        // values; currentPanelMode is assigned first, so it survives a failed toolbar lookup.
        try {
            currentPanelMode = RxPanelHelper.getPanelMode(this);
            ToolbarLayoutView[] toolbars = actualToolbarsInteraction.getActualToolbarsByPanelMode(getPanelMode());
            toolbar1 = toolbars[0];
            toolbar2 = toolbars[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onViewCreated();
    }

    private void onViewCreated() {

        // In portrait panel 1 with panel 2 shown, toolbar work is skipped and content loads only
        // if the fragment opts in through PreloadContentInteraction; other modes load toolbar data
        // without calling inflateToolbar.
        if (getPanelMode() == RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1) {
            if (!getPanelInteraction().isPanel2Shown()) {
                inflateToolbar();
                loadToolbarsData();
                loadContentData();
            }
            else {
                if (this instanceof PreloadContentInteraction && ((PreloadContentInteraction) this).isPreloadContent()) {
                    loadContentData();
                }
            }
        } else {
            loadToolbarsData();
            loadContentData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The hook is skipped only while the fragment sits in portrait panel 1 with panel 2 shown.
        if (currentPanelMode != RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1 || !getPanelInteraction().isPanel2Shown()) {
            onPanelResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // onPanelPause is skipped only in portrait panel 1 while panel 2 is shown.
        if (currentPanelMode != RxPanelHelper.MODE.PORTRAIT_TABLET_PANEL_1 || !getPanelInteraction().isPanel2Shown()) {
            onPanelPause();
        }
    }

    public void onPanelResume() {

    }

    public void onPanelPause() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        panelInteraction = null;
        actualToolbarsInteraction = null;
        toolbar1 = null;
        toolbar2 = null;
    }

    public RxPanelHelper.MODE getPanelMode() {
        return currentPanelMode;
    }

    /**
     * Rebuilds the toolbar and then reloads its data; invalidateContent reloads content alone.
     */
    public void invalidateToolbar() {
        inflateToolbar();
        loadToolbarsData();
    }

    public void invalidateContent() {
        loadContentData();
    }

    @Override
    public boolean isBaseLoadContentBlocked() {
        return true;
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        try {
            if (getPanelInteraction() != null) {
                // True only when panel 2 is shown and not running, this fragment is in panel 1,
                // and the mode is not HORIZONTAL_TABLET_PANEL_1; with no panel interaction, or if
                // a call throws, the result is false.
                boolean panel2Visible = getPanelInteraction().isPanel2Shown() && !getPanelInteraction().isPanel2Running();
                boolean fragmentInPanel1 = getPanelInteraction().isFragmentInPanel1(this);
                return panel2Visible && fragmentInPanel1 && getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public MultiPanelInteraction getPanelInteraction() {
        return panelInteraction;
    }

    protected ToolbarLayoutView getToolbar1() {
        return toolbar1;
    }

    protected ToolbarLayoutView getToolbar2() {
        return toolbar2;
    }

    /**
     * Back pressed in the host activity; a screen returns true when it consumed it.
     */
    public boolean onActivityBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Forwards to onActivityBackPressed, which subclasses override to consume the press.
        return onActivityBackPressed();
    }
}
