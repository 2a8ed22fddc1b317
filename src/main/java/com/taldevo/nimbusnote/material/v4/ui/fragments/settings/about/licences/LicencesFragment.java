/*
 * Shows the licences markdown from assets in a MarkdownView, with a progress dialog up from the
 * start of loading until MarkdownView reports the content loaded. loadContentData opens the dialog
 * and starts the load. The content-load listener set in initUI calls onFinishLoading, and
 * onDestroyView closes the dialog if the view goes away first.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.about.licences;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.mukesh.MarkdownView;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public class LicencesFragment extends BaseFragment<LicencesView, LicencesPresenter> implements LicencesView {

    private MarkdownView markdownView;
    private MaterialDialog progressDialog;

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_licences;
    }

    @Override
    public LicencesPresenter createPresenter() {
        return new LicencesPresenterImpl();
    }

    @Override
    public void initUI(View rootView) {
        markdownView = rootView.findViewById(R.id.markdown_view);
        // Links in the licences open in the browser.
        markdownView.setOpenUrlInBrowser(true);
        // Must be set before loadContentData starts the load, or the dialog would stay open until
        // onDestroyView. loadContentData also dereferences markdownView, so initUI must run first.
        markdownView.setOnContentLoadListener(this::onFinishLoading);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // The toolbar is always taken from STANDALONE mode, whatever the current panel mode. The
        // host context must implement ActualToolbarsInteraction, or the cast throws.
        ToolbarLayoutView toolbar1 = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar1.removeAllViews();
        toolbar1.setTitle(getString(R.string.text_licences_about_us_activity));
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
        toolbar1.clearMenu();
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        onStartLoading();
        markdownView.loadMarkdownFromAssets(getLicencesFileName());
    }

    @Override
    public String getLicencesFileName() {
        return "licences.md";
    }

    @Override
    public void onStartLoading() {
        // A new indeterminate dialog opens only when none is showing. This stops a repeated load
        // from stacking two dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = BaseDialogCompat.getIntance(getContext()).title(R.string.text_loading_licences).progress(true, 0).show();
        }
    }

    @Override
    public void onFinishLoading() {
        // Does nothing if no dialog exists or it is already closed, so a late content callback has
        // no effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed before super.onDestroyView so it does not outlive the fragment's
        // view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
