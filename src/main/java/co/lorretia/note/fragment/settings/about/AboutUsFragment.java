/*
 * Shows the about screen as a list of tappable rows and turns each tapped row's item id into an
 * action: an email draft, a store page, a web page, the licences screen, a logs prompt or a
 * version dialog. onCreate builds the adapter and its click handler, initUI attaches that adapter
 * to the RecyclerView, and loadContentData asks the presenter for the rows, which come back
 * through onListDataLoaded. The version dialog shares two fields with its logo click handler: a
 * tap counter and the dialog itself. Ten taps on the logo unlock secret mode, or report that
 * develop mode is already on, and then close the dialog.
 */
package co.lorretia.note.fragment.settings.about;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.nimbusnote.activities.base.OneDialogActivity;
import co.lorretia.nimbusnote.managers.LogOverlayService;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.fragment.settings.about.licences.LicencesFragment;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.SecretModeManager;
import co.lorretia.note.utils.Utils;

import java.util.List;

public class AboutUsFragment extends BasePanelFragment<AboutUsView, AboutUsPresenter> implements AboutUsView {
	private CommonListAdapter adapter;
	/**
	 * Counts logo taps while a version dialog is open; the dialog's dismiss listener sets it back
	 * to 0, so taps never add up across openings.
	 */
	private int incr = 0;

	/**
	 * Keeps the most recent version dialog so the logo tap handler can close it after the tenth
	 * tap.
	 */
	private Dialog dialog = null;

	@Override
	public AboutUsPresenter createPresenter() {
		return new AboutUsPresenterImpl();
	}

	public static AboutUsFragment newInstance() {
		return new AboutUsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is built here, before initUI attaches it. Ids with no matching case are
		// ignored, so a new row from the presenter does nothing until a case is added.
		adapter = new CommonListAdapter(item -> {
			// Item ids match the ones created by AboutUsPresenterImpl.loadList()
			switch (item.getId()) {
				case 10:
					openContactUs();
					break;
				case 11:
					openGetNimbusClipper();
					break;
				case 19:
					openLicences();
					break;
				case 20:
					openNimbusNoteWebClient();
					break;
				case 17:
					showVersionDialog();
					break;
				case 28:
					showLogsDialog();
					break;
			}
		});
	}

	@Override
	public void initUI(View view) {
		RecyclerView mRecyclerView = view.findViewById(R.id.recyclerView);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();
		// Only STANDALONE and PORTRAIT_TABLET_PANEL_2 get a title and back arrow; every other
		// panel mode keeps the toolbar as the base class left it.
		switch (getPanelMode()) {
			case STANDALONE:
			case PORTRAIT_TABLET_PANEL_2: {
				getCurrentToolbar().removeAllViews();
				getCurrentToolbar().setTitle(getString(R.string.text_about_us_about_us_activity));
				getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () ->
						getActivity().onBackPressed());
				getCurrentToolbar().clearMenu();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		// The rows arrive later, asynchronously, through onListDataLoaded.
		getPresenter().loadList();
	}

	@Override
	public int getLayoutRes() {
		return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
	}

	@Override
	public void onResume() {
		super.onResume();
		getPresenter().onPostResumeTrigger();
	}

	@Override
	public void onListDataLoaded(List<CommonListItem> data) {
		adapter.setItems(data);
	}

	private void openContactUs() {
		try {
			final String subject = getString(R.string.bugreport_suggerstion);
			final String email = "support@notes.example";
			try {
				// ACTION_SENDTO with a mailto URI offers only email apps; when no app can take it,
				// the inner catch shows a toast instead.
				Uri mailto = Uri.parse("mailto:" + email);
				Intent send_mail = new Intent(Intent.ACTION_SENDTO, mailto);
				send_mail.putExtra(Intent.EXTRA_SUBJECT, subject);
				startActivity(send_mail);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getContext(), getString(R.string.text_not_found_application_for_send_email_settings_activity),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
	}

	private void openNimbusNoteWebClient() {
		try {
			Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://client.notes.example/"));
			startActivity(browser_intent);
		} catch (Exception e) {

		}
	}

	private void openGetNimbusClipper() {
		try {
			Uri uri = Uri.parse("market://details?id=com.selvotro.nimbus");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// If no app handles the market scheme, the same details page is opened in a
				// browser instead.
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.selvotro.nimbus")));
			}
		} catch (Exception e) {

		}
	}

	public void openLicences() {
		try {
			startActivity(OneDialogActivity.Companion.getStartIntent(getContext(), LicencesFragment.class));
		} catch (Exception e) {

		}
	}

	public void showLogsDialog() {
		BaseDialogCompat.getInstance(getContext())
				.title(R.string.settings_logs_title)
				.content(R.string.settings_logs_message)
				.positiveText(getString(R.string.text_yes))
				.negativeText(getString(R.string.cancel))
				.onPositive((materialDialog, dialogAction) -> {
					// The callback can run after the fragment has detached, so the logs are read
					// only while a context is still available.
					if (getContext() != null) {
						LogOverlayService.Companion.readLogs(getContext());
					}
				})
				.show();
	}

	public void showVersionDialog() {
		final String uuid = AppConf.get().getDeviceUniqueID();
		View layout = LayoutInflater.from(getActivity()).inflate(com.bvblogic.nimbusnote.R.layout.version_dialog, null, false);
		StringBuilder informationText = new StringBuilder();

		final View iconApp = layout.findViewById(com.bvblogic.nimbusnote.R.id.iv_logo);
		iconApp.setOnClickListener(v -> {
			// The pre-increment makes the tenth tap the trigger; taps 11 and later skip this block
			// because incr only returns to 0 when the dialog is dismissed.
			if (++incr == 10) {
				if (Utils.isDevelopMode()) {
					SnackCompat.getInstance(getActivity(), "You're a developer.")
							.show();
				} else {
					// Unlocking happens only when develop mode is not already on; otherwise the
					// user just sees a snackbar.
					SecretModeManager.unlock();
					SnackCompat.getInstance(getActivity(), "Congratulation you have become a developer !!!.")
							.show();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		TextView tvVersion = layout.findViewById(com.bvblogic.nimbusnote.R.id.tv_version_code_version_dialog);
		TextView tvUuid = layout.findViewById(com.bvblogic.nimbusnote.R.id.tv_app_id);

		// Each info line ends with a newline except Build ID, which is why the WebView block
		// writes a newline before its own line.
		informationText.append("Nimbus Note v.").append("7.1.1.38a8ccad1").append("\n");

		if (Utils.isDevelopMode()) {
			informationText.append("Developed: true").append("\n");
		}

		tvUuid.setText(uuid);

		informationText.append("Device: " + getDeviceName()).append("\n");
		informationText.append("OS: " + Build.DISPLAY).append("\n");
		informationText.append("Api: " + Build.VERSION.SDK_INT).append("\n");
		informationText.append("Build ID: " + Build.ID);

		String webviewVersion = getWebviewVersionInfo();
		if (!TextUtils.isEmpty(webviewVersion)) {
			informationText.append("\n");
			informationText.append("WebView: ").append(webviewVersion).append("\n");
		}

		informationText.append("prod|release|false");

		tvVersion.setText(informationText.toString());

		// The dialog is stored so the logo handler can dismiss it, and its dismiss listener resets
		// the tap counter for the next opening.
		dialog = BaseDialogCompat.getInstance(getContext())
				.customView(layout, true)
				.positiveText(getString(R.string.text_ok_change_tags_activity))
				.dismissListener(dialog1 -> incr = 0)
				.neutralText("UUID")
				.onNeutral((dialog1, which) -> {
					// If copying the UUID fails, for example when getActivity returns null,
					// nothing is copied and no snackbar appears.
					try {
						// Gets a handle to the clipboard service.
						ClipboardManager clipboard =
								(ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						// Creates a new text clip to put on the clipboard
						ClipData clip = ClipData.newPlainText("UUID", uuid);
						// Set the clipboard's primary clip.
						clipboard.setPrimaryClip(clip);
						SnackCompat.getInstance(getActivity(), R.string.uuid_message).show();
					} catch (Exception ignore) {
					}
				}).show();
	}

	private String getWebviewVersionInfo() {
		// Creates a throwaway WebView on every call just to read the user agent string from its
		// settings.
		WebView webView = new WebView(getContext());
		WebSettings settings = webView.getSettings();
		return settings.getUserAgentString();
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check ignores case. With manufacturer "google" and model "Pixel 7" the result is
		// "Google Pixel 7"; with model "Google Pixel" only the model is returned, giving "Google
		// Pixel".
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		// Only the first character is changed: "pixel" becomes "Pixel", a string that already
		// starts with a capital comes back unchanged, and null or an empty string gives "".
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
}
