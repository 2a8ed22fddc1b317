/*
 * Shows a "what's new" screen: a changelog list parsed from a language-specific asset file, the
 * app version, and buttons to rate the app or email a bug report. onCreate makes an empty adapter
 * and marks the screen as seen; onCreateView binds the views through initUI, and onViewCreated
 * then fills the version text, styles the host toolbar and starts the changelog load. The file is
 * read on a new thread, and the parsed items go to the adapter on the main thread. onDestroyView
 * disposes both subscriptions and detaches the click listeners, so each new view gets fresh ones.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments;

import ablack13.blackhole_core.ui.BlackHoleV2_Fragment;
import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.adapters.WhatsNewListAdapter;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.utils.AppConf;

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

public class WhatsNewFragment extends BlackHoleV2_Fragment{

    /**
     * Created once in onCreate with an empty list and attached to each new RecyclerView in initUI,
     * so the loaded items belong to the fragment instance rather than to any one view.
     */
    private WhatsNewListAdapter adapter;

    /**
     * Members
     */
    private RecyclerView recyclerView;
    private Button btnRateUs;
    private Button btnReportBug;
    private TextView tvVersion;

    /**
     * Disposables
     */
    private Disposable initToolbarSubscription;
    /**
     * Both are assigned in onViewCreated and disposed in onDestroyView, so a load still running
     * cannot deliver after its view is gone.
     */
    private Disposable loadListItemsSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new WhatsNewListAdapter(new ArrayList<>());
        // The flag is set when the fragment is created, even if the user leaves before the list
        // has loaded.
        AppConf.get().setWhatsNewShowed(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whats_new, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvVersion must already be bound, which holds because initUI runs in onCreateView before
        // this callback; the version name is formatted into R.string.version.
        tvVersion.setText(getString(R.string.version, Presenter.getVersionCode(getContext())));
        // No scheduler is applied in ToolbarPresenter.init, so this subscribe runs the toolbar
        // changes at once on the main thread.
        initToolbarSubscription = ToolbarPresenter.init(getContext()).subscribe();
        // The replacement list arrives on the main thread in a single emission and replaces
        // whatever the adapter held.
        loadListItemsSubscription = Presenter.getChangeLog(getContext()).subscribe(items -> adapter.setItems(items));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (initToolbarSubscription != null && !initToolbarSubscription.isDisposed())
            initToolbarSubscription.dispose();
        if (loadListItemsSubscription != null && !loadListItemsSubscription.isDisposed())
            loadListItemsSubscription.dispose();
        // Clears the fragment's listener from the detached buttons; initUI sets it again on the
        // next view.
        btnRateUs.setOnClickListener(null);
        btnReportBug.setOnClickListener(null);
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // Returns true to the base class's retain-instance hook.
        return  true;
    }

    /**
     * Must run before onViewCreated, which reads tvVersion, and after onCreate, which creates the
     * adapter attached here.
     */
    private void initUI(View rootView){
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvVersion = rootView.findViewById(R.id.tv_version);
        btnRateUs = rootView.findViewById(R.id.btn_rate_us);
        btnReportBug = rootView.findViewById(R.id.btn_report_bug);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        btnRateUs.setOnClickListener(clickListener);
        btnReportBug.setOnClickListener(clickListener);
    }

    private void reportBug() {
        Presenter.sendBugReport(getContext());
    }

    private void rateUs() {
        Presenter.rateUs(getContext());
    }

    /**
     * Listeners
     */
    private View.OnClickListener clickListener = view -> {
        // One listener serves both buttons, so it dispatches on the clicked view's id; any other
        // id does nothing.
        switch (view.getId()){
            case R.id.btn_rate_us:
                rateUs();
                break;
            case R.id.btn_report_bug:
                reportBug();
                break;
        }
    };

    /**
     * Reactive presenter
     */
    private static class Presenter{
        static String getVersionCode(Context context){
            return DeviceUtils.getVersionName(context);
        }

        static void sendBugReport(Context context){
            String address = "feedback@support.example";
            String subject = context.getString(R.string.bugreport_suggerstion);

            try {
                // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme; if
                // none exists, startActivity throws and a long toast is shown instead.
                Uri uri = Uri.parse("mailto:" + address);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                context.startActivity(emailIntent);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getResources().getString(R.string.text_not_found_application_for_send_email_settings_activity), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        static void rateUs(Context context){
            String nimbusNoteLink = "market://details?id=com.bvblogic.nimbusnote";
            String nimbusClipperLink = "http://play.google.com/store/apps/details?id=com.selvotro.nimbus";

            // Tries the store app's URI first; if no activity handles it, the catch opens the web
            // page form with a plain ACTION_VIEW.
            Uri uri = Uri.parse(nimbusNoteLink);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nimbusClipperLink)));
            }
        }

        /**
         * Builds a lazy stream: nothing is read until subscribe, the work runs on a new thread,
         * and results come back on the main thread.
         */
        public static Observable<List<WhatsNewListAdapter.ListItem>> getChangeLog(Context context) {
            return Observable.create(new ObservableOnSubscribe<List<WhatsNewListAdapter.ListItem>>() {
                @Override
                public void subscribe(ObservableEmitter<List<WhatsNewListAdapter.ListItem>> e) throws Exception {
                    List<WhatsNewListAdapter.ListItem> result = new ArrayList<>();
                    InputStream is = null;
                    BufferedReader reader = null;
                    // The three-letter language code of the default locale selects the asset; a
                    // code containing "ru" or "uk" picks that file.
                    String locale = Locale.getDefault().getISO3Language();
                    Logger.d("getChangeLog", "locale::" + locale);
                    try {
                        if (locale != null) {
                            if (locale.contains("ru")) {
                                is = context.getAssets().open("whats_new_ru.info");
                            } else if (locale.contains("uk")) {
                                is = context.getAssets().open("whats_new_uk.info");
                            }
                        }
                        // Falls back to the English file when the locale is null or neither check
                        // matched.
                        if (is == null)
                            is = context.getAssets().open("whats_new_en.info");

                        reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        // "**" starts a header, "-" lines are skipped, anything else is an item
                        while ((line = reader.readLine()) != null) {
                            // For example, "**Release notes" becomes a header "Release notes", "-
                            // draft" is dropped, and "Faster sync" becomes an item; an empty line
                            // matches neither prefix, so it becomes an item with empty text.
                            if (line.startsWith("**")) {
                                result.add(new WhatsNewListAdapter.ListItem(WhatsNewListAdapter.ListItem.TYPE.HEADER, line.substring(2)));
                            } else if (!line.startsWith("-")) {
                                result.add(new WhatsNewListAdapter.ListItem(WhatsNewListAdapter.ListItem.TYPE.ITEM, line));
                            }
                        }
                    } catch (IOException e1) {
                        // Errors are only logged, and whatever was parsed before the failure is
                        // still emitted; if even the English file cannot be opened, an empty list
                        // is emitted.
                        e1.printStackTrace();
                    } finally {
                        try {
                            // The reader and the raw stream are each closed only if they were
                            // opened, and a failure while closing is logged, not thrown.
                            if (reader != null) reader.close();
                            if (is != null) is.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    e.onNext(result);
                }
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    private static class ToolbarPresenter {

        /**
         * map runs on the subscribing thread, which is the main thread in onViewCreated, as the
         * view changes require.
         */
        public static Observable<Boolean> init(Context context){
            return Observable.just(context).map(ctx -> {
                boolean darkTheme = ThemeUtils.isDarkTheme();
                // The context must be the host Activity and implement both
                // ToolbarShadowInteraction and OneToolbarInteraction, otherwise these casts throw.
                ToolbarShadowInteraction ti = (ToolbarShadowInteraction) ctx;
                ti.getToolbarShadow().setVisibility(View.GONE);
                DeviceUtils.setStatusBarColor(ctx, R.color.grey_dark_primary_color_dark);
                ToolbarLayoutView toolbar = ((OneToolbarInteraction) ctx).getToolbar1();
                toolbar.setTitle(ctx.getString(R.string.whats_new));
                // With a dark theme the title is white on the dark list-item color; otherwise it
                // is black on the light one.
                toolbar.setTitleColor(darkTheme ? R.color.white : R.color.black);
                toolbar.setBackgroundResource(darkTheme ? R.color.bg_folders_list_item_dark : R.color.bg_folders_list_item_light);
                // The close icon is matched to the theme, and tapping it calls onBackPressed on
                // the host activity.
                toolbar.setNavigation(darkTheme ? R.drawable.ic_close_light_24px : R.drawable.ic_close_dark_24px, ((Activity) ctx)::onBackPressed);
                return true;
            });
        }

    }

}
