/*
 * Shows a "what's new" screen: a changelog list, the app version and buttons for rating the app
 * and emailing a bug report. onCreate records that the screen was shown and builds the adapter.
 * onViewCreated then starts two Rx streams: one styles the host activity's toolbar, and the other
 * reads a locale-specific changelog asset on a new thread and hands the parsed rows to the adapter
 * on the main thread. onDestroyView disposes both subscriptions and clears the button listeners.
 * The nested Presenter and ToolbarPresenter hold static helpers that receive the context from the
 * fragment.
 */
package co.lorretia.note.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.lorretia.core.interaction.OneToolbarInteraction;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.BlackHoleV2_Fragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.WhatsNewListAdapter;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WhatsNewFragment extends BlackHoleV2_Fragment {
    private RecyclerView recyclerView;
    private TextView tvVersion;
    private Button btnRateUs;
    private Button btnReportBug;

    private WhatsNewListAdapter adapter;

    /**
     * Kept so onDestroyView can cancel the streams started in onViewCreated for the current view.
     */
    private Disposable loadListItemsSubscription;
    private Disposable initToolbarSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter belongs to the fragment, not the view, so every onCreateView attaches this
        // same instance and its loaded items to the new RecyclerView.
        adapter = new WhatsNewListAdapter(new ArrayList<WhatsNewListAdapter.ListItem>());
        // The screen is marked as shown as soon as the fragment is created, before the changelog
        // is loaded or displayed.
        AppConf.get().setWhatsNewShowed(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_whats_new, container, false);
        initUI(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the version label with the version name returned by DeviceUtils.getVersionName,
        // formatted through the version string resource.
        tvVersion.setText(getString(com.selvotro.cropper.R.string.version, Presenter.getVersionCode(getContext())));

        // The observable has no scheduler, so the toolbar styling in the map runs on this thread
        // before subscribe returns.
        initToolbarSubscription = ToolbarPresenter.init(getContext()).subscribe();

        loadListItemsSubscription =
                Presenter.getChangeLog(getContext())
                        .subscribe(mListItems -> {
                            // Runs on the main thread because of observeOn in getChangeLog, and
                            // replaces all adapter rows with the parsed list.
                            WhatsNewFragment.this.adapter.setItems(mListItems);
                        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here keeps a changelog read that is still running from delivering its list
        // after this view is gone.
        if(initToolbarSubscription != null && !initToolbarSubscription.isDisposed())
            initToolbarSubscription.dispose();

        if(loadListItemsSubscription != null && !loadListItemsSubscription.isDisposed())
            loadListItemsSubscription.dispose();

        // Clearing the listeners drops each button's reference to this fragment's clickListener.
        btnRateUs.setOnClickListener(null);
        btnReportBug.setOnClickListener(null);
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    private void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvVersion = rootView.findViewById(R.id.tv_version);
        btnRateUs = rootView.findViewById(R.id.btn_rate_us);
        btnReportBug = rootView.findViewById(R.id.btn_report_bug);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        btnRateUs.setOnClickListener(clickListener);
        btnReportBug.setOnClickListener(clickListener);
    }

    private void reportBug(){
        Presenter.sendBugReport(getContext());
    }

    private void rateUs(){
        Presenter.rateUs(getContext());
    }

    /**
     * Picks the action by view id; any id other than the two buttons does nothing.
     */
    private View.OnClickListener clickListener = (v)->{
        switch(v.getId()){
            case R.id.btn_rate_us:
                rateUs();
                break;

            case R.id.btn_report_bug:
                reportBug();
                break;
        }
    };

    private static class Presenter{
        static String getVersionCode(Context context){
            return DeviceUtils.getVersionName(context);
        }

        static void sendBugReport(Context context){
            String to_email = "support@mail.example";
            String suggestion = context.getString(com.selvotro.cropper.R.string.bugreport_suggerstion);
            try {
                // ACTION_SENDTO with a mailto URI is handled only by email apps, and the subject
                // line comes from a string resource.
                Uri uri = Uri.parse("mailto:" + to_email);
                Intent sendIntent = new Intent(
                        Intent.ACTION_SENDTO, uri);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, suggestion);
                context.startActivity(sendIntent);
            }
            catch (ActivityNotFoundException e) {
                // Reached when no installed app handles the mailto intent; a long toast tells the
                // user and nothing is sent.
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                com.selvotro.cropper.R.string.text_not_found_application_for_send_email_settings_activity),
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        static void rateUs(Context context){
            final String SAVE_APP_URL = "http://play.google.com/store/apps/details?id=com.selvotro.nimbus";
            final String THIS_APP_URL = "market://details?id=com.bvblogic.nimbusnote";
            // Tries the market: scheme first, which opens a store app; if no app handles it, the
            // catch opens the web URL instead.
            Uri uri = Uri.parse(THIS_APP_URL);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try
            {
                context.startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(SAVE_APP_URL)));
            }
        }
        
        public static Observable<List<WhatsNewListAdapter.ListItem>> getChangeLog(final Context context) {
            Observable<List<WhatsNewListAdapter.ListItem>> obs =
                    Observable.create(new ObservableOnSubscribe<List<WhatsNewListAdapter.ListItem>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<WhatsNewListAdapter.ListItem>> observableEmitter) throws Exception {
                            List<WhatsNewListAdapter.ListItem> items = new ArrayList<>();

                            InputStream in_s = null;
                            BufferedReader reader = null;

                            // getISO3Language gives three-letter codes such as "rus", "ukr" or
                            // "eng". A substring test picks the file: "rus" contains "ru" and
                            // selects the ru file, "ukr" selects the uk file, and "eng" matches
                            // neither and keeps English.
                            String locale = Locale.getDefault().getISO3Language();
                            Logger.d("getChangeLog", "locale::" + locale);

                            String filename = "whats_new_en.info";

                            if (locale != null) {
                                if (locale.contains("ru"))
                                    filename = "whats_new_ru.info";
                                else if (locale.contains("uk"))
                                    filename = "whats_new_uk.info";
                            }


                            try {
                                // AssetManager.open throws an IOException when the file is
                                // missing, which skips to the catch and leaves items empty.
                                in_s = context.getAssets().open(filename);

                                if(in_s == null)
                                    in_s = context.getAssets().open("whats_new_en.info");


                                // InputStreamReader without a charset decodes with the platform
                                // default.
                                reader = new BufferedReader(new InputStreamReader(in_s));
                                String line;

                                // "**" marks a header line, "-" lines are skipped
                                while ((line = reader.readLine()) != null) {

                                    // Each line becomes at most one row. "**Release notes" becomes
                                    // a header "Release notes", "- draft" is dropped, and every
                                    // other line, blank ones included, becomes an ITEM row with
                                    // its text unchanged.
                                    if (line.startsWith("**")) {
                                        items.add(new WhatsNewListAdapter.ListItem(WhatsNewListAdapter.ListItem.TYPE.HEADER, line.substring(2)));
                                    } else if (!line.startsWith("-")) {
                                        items.add(new WhatsNewListAdapter.ListItem(WhatsNewListAdapter.ListItem.TYPE.ITEM, line));
                                    }
                                }
                            } catch (IOException e) {
                                // After an IOException, whatever rows were parsed before the
                                // failure are still emitted below.
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (reader != null)
                                        reader.close();
                                    if (in_s != null)
                                        in_s.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // The whole changelog is emitted as one list, so the subscriber's
                            // setItems call runs once for each read.
                            observableEmitter.onNext(items);
                        }
                    });

            // Reading the asset happens on a fresh thread, and results are switched to the main
            // thread because the adapter may only be changed there.
            return obs
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    private static class ToolbarPresenter {
        /**
         * The context must be an Activity that also implements ToolbarShadowInteraction and
         * OneToolbarInteraction, because the map casts it to all three.
         */
        public static Observable<Boolean> init(final Context context) {
            return Observable.just(context)
                    .map((ctx) -> {
                        // The theme flag chooses the title colour, the toolbar background and the
                        // close icon below.
                        boolean isDarkTheme = ThemeUtils.isDarkTheme();

                        ((ToolbarShadowInteraction) ctx).getToolbarShadow().setVisibility(View.GONE);

                        // Tints the status bar with a fixed grey whatever the theme, unlike the
                        // toolbar settings.
                        DeviceUtils.setStatusBarColor(ctx, co.lorretia.core.R.color.grey_dark_primary_color_dark);

                        ToolbarLayoutView toolbar1 = ((OneToolbarInteraction) ctx).getToolbar1();

                        toolbar1.setTitle(ctx.getString(com.selvotro.cropper.R.string.whats_new));
                        toolbar1.setTitleColor(isDarkTheme ? com.selvotro.cropper.R.color.white : com.selvotro.cropper.R.color.black);
                        toolbar1.setBackgroundResource(isDarkTheme ? com.selvotro.cropper.R.color.bg_folders_list_item_dark : com.selvotro.cropper.R.color.bg_folders_list_item_light);

                        // The close icon calls the activity's onBackPressed, so tapping it leaves
                        // this screen the same way the back button does.
                        toolbar1.setNavigation(isDarkTheme ? co.lorretia.core.R.drawable.ic_close_light_24px : com.selvotro.cropper.R.drawable.ic_close_dark_24px, ((Activity) ctx)::onBackPressed);
                        // The emitted true only ends the map; the subscriber in onViewCreated
                        // ignores it.
                        return true;
                    });
        }
    }
}
