/*
 * Shows a six-slide onboarding pager and leaves for the startup screen through the Start button,
 * the back key or a swipe past the last slide. onCreate builds the slides from one drawable list
 * and two string arrays, then wires the pager to a page indicator. The indicator's listener drives
 * a small state machine made of isLastPage, isLockedSwipe and isLockedSwipe2.
 * PlaceSlidesFragmentAdapter creates one PlaceSlideFragment per drawable, and each fragment fills
 * its image and texts after its view exists.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.utils.DeviceUtils;
import ablack13.blackhole_core.utils.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorretia.nimbusnote.activities.StartupActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.utils.AppConf;
import co.lorretia.note.view.PageIndicatorView;

public class WelcomeActivity extends NimbusActivity {

    public static final String TAG = "detailsFragment";

    private int[] imagesArray;
    private String[] titlesArray;
    private String[] sutitlesArray;
    private Button btnStart;
    private ViewPager mPager;
    private PlaceSlidesFragmentAdapter mAdapter;
    private PageIndicatorView pageIndicatorView;
    /**
     * Latest scroll offset fraction and pixels from onPageScrolled; both are 0 when the pager
     * rests exactly on a page.
     */
    private float posOffset;
    private int posOffPix;
    /**
     * isLastPage is set when page 5 is selected. isLockedSwipe2 marks that the first resting
     * callback on that page was consumed. isLockedSwipe blocks any further launch once the startup
     * screen has been started.
     */
    private boolean isLockedSwipe2;
    private boolean isLockedSwipe;
    private boolean isLastPage;
    private RelativeLayout.LayoutParams params;

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    public static Intent getStartIntent(Context context){
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The welcome screen is marked as shown right after the layout is set, before any slide is
        // seen, so leaving by any path still counts.
        setContentView(R.layout.activity_welcome);
        // mark as showed
        AppConf.get().setWelcomeScreenShowedState(true);
        if(DeviceUtils.isSmartScreen(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // fill array
        imagesArray = new int[]{
                R.drawable.icon1,
                R.drawable.icon2,
                R.drawable.icon3,
                R.drawable.icon4,
                R.drawable.icon5,
                R.drawable.icon6,
        };
        // Both arrays are indexed by slide position, so each needs at least as many entries as
        // imagesArray, which sets the page count.
        titlesArray = getResources().getStringArray(R.array.welcome_string_arr_1);
        sutitlesArray = getResources().getStringArray(R.array.welcome_string_arr_2);
        // get Views instance
        btnStart = findViewById(R.id.btn_start);
        // init Adapter
        mAdapter = new PlaceSlidesFragmentAdapter(getSupportFragmentManager(), imagesArray, titlesArray, sutitlesArray);


        // init ViewPager
        mPager = findViewById(R.id.pager_welcome_activity);
        mPager.setAdapter(mAdapter);
        pageIndicatorView = findViewById(R.id.pageIndicator_welcome);
        pageIndicatorView.setOnPageChangeListener(new PageIndicatorView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(TAG, "onPageScrolled "+position+" posOff: "+positionOffset+" possOffPix: "+positionOffsetPixels);
                posOffPix = positionOffsetPixels;
                posOffset = positionOffset;
                // A launch needs two resting callbacks on the last page: the first only arms
                // isLockedSwipe2 and releases isLockedSwipe, and the second opens StartupActivity.
                // Trace: page 5 is selected, so isLastPage is true; callback (5, 0.0, 0) sets
                // isLockedSwipe2 true; another (5, 0.0, 0) starts StartupActivity and leaves
                // isLockedSwipe true, so no second launch follows.
                if(isLockedSwipe == false && isLastPage){
                    if (posOffset == 0 && posOffPix == 0){
                        isLockedSwipe = true;
                        if(isLockedSwipe2 == false){
                            isLockedSwipe = false;
                            isLockedSwipe2 = true;
                        }else{
                            Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            finish();
                        }

                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected "+position);

                // Index 5 is the last of the six slides. Selecting any other page clears all three
                // flags, so returning to the last page restarts the two-step count.
                if (position  == 5 ){
                    isLastPage = true;
                }else{
                    isLockedSwipe = false;
                    isLockedSwipe2 = false;
                    isLastPage = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "onPageScrollStateChanged "+state);
            }
        });
        pageIndicatorView.setViewPager(mPager);
        // Kept equal to the six entries of imagesArray, which the adapter uses as its count.
        pageIndicatorView.setPagesCount(6);
        pageIndicatorView.init();


        btnStart.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
            startActivity(intent);
            finish();
        });
    }

    // On BackPressed open StartUpActivity
    @Override
    public void onBackPressed() {
        // Back goes to the same target as the Start button, without the slide animation used after
        // swiping past the end.
        Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
        startActivity(intent);
        finish();
    }

    // The ViewPager Adapter Class
    static class PlaceSlidesFragmentAdapter extends FragmentPagerAdapter {
        private int[] imagesArray;
        private String[] titlesArray;
        private String[] sutitlesArray;

        private int mCount;

        public PlaceSlidesFragmentAdapter(FragmentManager fm, int[] imagesArr, String[] titlesArr, String[] subtitlesArr) {
            super(fm);

            imagesArray = imagesArr;
            titlesArray = titlesArr;
            sutitlesArray = subtitlesArr;

            // The count comes from the image array alone, while getItem also indexes both string
            // arrays at the same position.
            mCount = imagesArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment on each call. Its values reach it only through the
            // constructor's fields, not through fragment arguments.
            return new PlaceSlideFragment(imagesArray[position], titlesArray[position], sutitlesArray[position]);
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }



    // Fragment Class
    public static class PlaceSlideFragment extends Fragment {

        private int imageResourceId;
        private String title;
        private String subtitle;
        private ImageView imageView;
        private TextView tvTitle;
        private TextView tvSubtitle;

        /**
         * Used when the framework re-creates the fragment. It leaves imageResourceId at 0, which
         * onViewCreated treats as nothing to show.
         */
        public PlaceSlideFragment(){

        }

        @SuppressLint("ValidFragment")
        public PlaceSlideFragment(int imageResourceId, String title, String subtitle) {
            this.imageResourceId = imageResourceId;
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflate the layout
            View view = inflater.inflate(R.layout.welcome_item_fragment, null, false);
            initUI(view);
            return view;
        }

        /**
         * Only looks up the three views; their content is set later in onViewCreated.
         */
        private void initUI(View view){
            imageView = view.findViewById(R.id.iv_welcome_item_fragment);
            tvTitle = view.findViewById(R.id.tv_text);
            tvSubtitle = view.findViewById(R.id.tv_subtitle);

        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // If an image hasn't been selected or isDetached, return.
            if ((isDetached()) || (imageResourceId == -9999) || (imageResourceId == 0))
                return;

            // The image and both texts are set in a Runnable posted to the image view, so they
            // apply on a later pass of the main thread's message queue rather than inside this
            // call.
            try {
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageDrawable(getResources().getDrawable(imageResourceId));
                        tvTitle.setText(title);
                        tvSubtitle.setText(subtitle);
                    }
                });

            } catch (IllegalStateException e){
                e.printStackTrace();
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Retaining the instance keeps the constructor-set fields across configuration changes
            // such as rotation.
            setRetainInstance(true);
        }
    }
}
