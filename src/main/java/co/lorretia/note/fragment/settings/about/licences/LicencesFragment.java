/*
 * Shows a markdown licences file from the app's assets in a MarkdownView, with a progress dialog
 * while it loads. initUI registers the content-load listener, and loadContentData then opens the
 * dialog and starts the load. The listener closes the dialog when the content is loaded, and
 * onDestroyView also closes it so it does not outlive the view.
 */
package co.lorretia.note.fragment.settings.about.licences;

import android.view.View;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.IToolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.mukesh.MarkdownView;

public class LicencesFragment extends BaseFragment<LicencesView, LicencesPresenter> implements LicencesView {
	private MarkdownView markdownView;
	private MaterialDialog progressDialog;

	@Override
	public LicencesPresenter createPresenter() {
		return new LicencesPresenterImpl();
	}

	@Override
	public void initUI(View rootView) {
		markdownView = rootView.findViewById(R.id.markdown_view);
		// Links in the licences text open in the device browser.
		markdownView.setOpenUrlInBrowser(true);
		// The listener is set here, before loadContentData starts loading, so the end of loading
		// is always caught and the dialog is closed.
		markdownView.setOnContentLoadListener(this::onFinishLoading);
	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();
		IToolbar currentToolbar = getCurrentToolbar();
		currentToolbar.removeAllViews();
		currentToolbar.setTitle(getString(co.lorretia.core.R.string.text_licences_about_us_activity));
		currentToolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow_styled, () ->
				getActivity().onBackPressed());
		currentToolbar.clearMenu();
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		onStartLoading();
		markdownView.loadMarkdownFromAssets(getLicencesFileName());
	}

	@Override
	public void onStartLoading() {
		// The guard stops a second progress dialog from being stacked on top of one that is
		// already showing.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = BaseDialogCompat.getInstance(getContext())
					.title(co.lorretia.core.R.string.text_loading_licences)
					.progress(true, 0)
					.show();
		}
	}

	@Override
	public void onFinishLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog is closed before the view is torn down so it does not stay on screen without
		// its fragment.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.v4_fragment_licences;
	}

	@Override
	public String getLicencesFileName() {
		return "licences.md";
	}
}
