/*
 * Shows first-run onboarding. It records that the welcome screen was shown, locks portrait when
 * isSmartScreen is true, and fills a six-slide pager. The adapter makes one fragment per position
 * from parallel image and string arrays, and each fragment binds its content after its activity is
 * created. A page-indicator listener shares three flags across its callbacks to notice a further
 * swipe on the last slide, and that swipe opens StartupActivity. The skip button and back go
 * straight to StartupActivity and finish this screen.
 */
package co.lorretia.note.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lorretia.core.utils.Logger;
import co.lorretia.nimbusnote.activities.StartupActivity;
import co.lorretia.nimbusnote.activities.base.NimbusActivity;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.view.PageIndicatorView;

public class WelcomeActivity extends NimbusActivity {

    /**
     * In this file it is used only as the log tag.
     */
    public static final String TAG = "detailsFragment";

    /**
     * isLockedSwipe becomes true once the move to StartupActivity starts, which blocks later
     * callbacks. isLockedSwipe2 records that the first settled callback on the last page was
     * already consumed. onPageSelected sets isLastPage when the position is 5.
     */
    private boolean isLockedSwipe;
    private boolean isLockedSwipe2;
    private boolean isLastPage;

    /**
     * Last reported scroll values. When both are zero, the pager is sitting exactly on a page.
     */
    private float posOffset;
    private int posOffPix;

    public static Intent getStartIntent(Context context){
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bvblogic.nimbusnote.R.layout.activity_welcome);

        // The flag is recorded at creation, so the screen counts as shown even if the user leaves
        // right away.
        AppConf.get().setWelcomeScreenShowedState(true);

        if (isSmartScreen()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The adapter takes its count from this array and indexes both string arrays by the same
        // position. Each string array therefore needs at least six entries to match, as do the
        // fixed values 6 and 5 below.
        int[] imagesRes = {
                com.selvotro.cropper.R.drawable.icon1,
                com.selvotro.cropper.R.drawable.icon2,
                com.selvotro.cropper.R.drawable.icon3,
                com.selvotro.cropper.R.drawable.icon4,
                com.selvotro.cropper.R.drawable.icon5,
                com.selvotro.cropper.R.drawable.icon6};

        String[] arr1 = getResources().getStringArray(com.selvotro.cropper.R.array.welcome_string_arr_1);
        String[] arr2 = getResources().getStringArray(com.selvotro.cropper.R.array.welcome_string_arr_2);

        Button btnSkip = findViewById(com.bvblogic.nimbusnote.R.id.btn_start);

        PlaceSlidesFragmentAdapter adapter = new PlaceSlidesFragmentAdapter(getSupportFragmentManager(), imagesRes, arr1, arr2);

        ViewPager vPager = findViewById(com.bvblogic.nimbusnote.R.id.pager_welcome_activity);
        vPager.setAdapter(adapter);

        PageIndicatorView pageIndicatorView = findViewById(com.bvblogic.nimbusnote.R.id.pageIndicator);

        pageIndicatorView.setOnPageChangeListener(new PageIndicatorView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                Logger.d(TAG, "onPageScrolled " + position + " posOff: " + positionOffset
                        + " possOffPix: " + positionOffsetPixels);

                posOffPix = positionOffsetPixels;
                posOffset = positionOffset;

                // Trace: selecting page 5 sets isLastPage. The first (0, 0) callback finds
                // isLockedSwipe2 false, so it sets isLockedSwipe2, clears isLockedSwipe and
                // returns. The next (0, 0) callback while still on page 5 keeps isLockedSwipe true
                // and launches StartupActivity.
                if (!isLockedSwipe && isLastPage) {
                    if (posOffset == 0 && posOffPix == 0) {
                        isLockedSwipe = true;
                        if (!isLockedSwipe2) {
                            isLockedSwipe = false;
                            isLockedSwipe2 = true;
                            return;
                        }

                        Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
                        startActivity(intent);
                        // The slide animation replaces the default transition while this screen
                        // finishes.
                        overridePendingTransition(com.selvotro.cropper.R.anim.slide_in_right, com.selvotro.cropper.R.anim.slide_out_left);
                        finish();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(TAG, "onPageSelected " + position);

                // Page 5 is the last of the six slides. Selecting any other page resets all three
                // flags, so the two-callback count starts again.
                if (position == 5) {
                    isLastPage = true;
                } else {
                    isLockedSwipe = false;
                    isLockedSwipe2 = false;
                    isLastPage = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(TAG, "onPageScrollStateChanged " + state);
            }
        });

        pageIndicatorView.setViewPager(vPager);
        // This fixed count matches the six entries of imagesRes.
        pageIndicatorView.setPagesCount(6);
        pageIndicatorView.init();

        // Skips the remaining slides.
        btnSkip.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), StartupActivity.class));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never returns to the previous screen. It always opens
        // StartupActivity and finishes.
        startActivity(new Intent(getApplicationContext(), StartupActivity.class));
        finish();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    /**
     * Its count comes from imagesArray. titlesArray and sutitlesArray are read at the same index,
     * so they must be at least as long.
     */
    static class PlaceSlidesFragmentAdapter extends FragmentPagerAdapter {
        private int[] imagesArray;
        private String[] titlesArray;
        private String[] sutitlesArray;
        private int mCount;

        public PlaceSlidesFragmentAdapter(FragmentManager fm, int[] imagesArray, String[] titlesArray, String[] sutitlesArray) {
            super(fm);
            this.imagesArray = imagesArray;
            this.titlesArray = titlesArray;
            this.sutitlesArray = sutitlesArray;
            mCount = imagesArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for that position exists
            // yet, so slide data reaches only newly made fragments.
            return new PlaceSlideFragment(imagesArray[position], titlesArray[position], sutitlesArray[position]);
        }

        @Override
        public int getCount() {
            return mCount;
        }
    }

    public static class PlaceSlideFragment extends Fragment {
        private int imageResourceId;
        private String title;
        private String subtitle;
        private ImageView imageView;
        private TextView tvTitle;
        private TextView tvSubtitle;

        /**
         * The framework uses this constructor when it recreates the fragment. Fields then keep
         * their defaults (id 0, null texts), and onActivityCreated skips binding.
         */
        public PlaceSlideFragment() {
        }

        public PlaceSlideFragment(int imageResourceId, String title, String subtitle) {
            this.imageResourceId = imageResourceId;
            this.title = title;
            this.subtitle = subtitle;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // Inflating with a null parent means the container's layout parameters are not applied
            // to the root view.
            View v = inflater.inflate(com.bvblogic.nimbusnote.R.layout.welcome_item_fragment, null, false);
            initUI(v);
            return v;
        }

        private void initUI(View v) {
            imageView = v.findViewById(com.bvblogic.nimbusnote.R.id.iv_welcome_item_fragment);
            tvTitle = v.findViewById(com.bvblogic.nimbusnote.R.id.tv_text);
            tvSubtitle = v.findViewById(com.bvblogic.nimbusnote.R.id.tv_subtitle);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Retaining the instance keeps the constructor-set fields across configuration
            // changes.
            setRetainInstance(true);
            // Binding runs only while attached and when the resource id is neither 0 nor -9999. An
            // id of 0 is what a fragment made with the empty constructor holds.
            if (!isDetached() && imageResourceId != -9999 && imageResourceId != 0) {
                try {
                    if (imageView != null) {
                        // The binding is posted to the view's queue, so it runs later. The
                        // surrounding catch blocks only cover scheduling the post.
                        imageView.post(() -> {
                            imageView.setImageDrawable(getResources().getDrawable(imageResourceId));
                            tvTitle.setText(title);
                            tvSubtitle.setText(subtitle);
                        });
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
