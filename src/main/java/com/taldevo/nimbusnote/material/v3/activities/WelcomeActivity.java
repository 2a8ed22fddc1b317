/*
 * Shows a five-slide welcome pager and then opens StartActivity. Each slide is a fragment built by
 * position from one drawable array and two string arrays. A PageIndicatorView listener watches the
 * last slide, index 4. The second scroll callback that lands there at exactly zero offset starts
 * StartActivity with a slide transition and finishes this activity. The start button and the back
 * key also lead to StartActivity. The flags isLastPage, isLockedSwipe and isLockedSwipe2 are
 * shared between onPageSelected and onPageScrolled, and selecting any other page resets all three.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.note.view.PageIndicatorView;

public class WelcomeActivity extends NimbusActivity {

	public static final String TAG = "detailsFragment";
	private PlaceSlidesFragmentAdapter mAdapter;
	private ViewPager mPager;

	private PageIndicatorView pageIndicatorView;
	/**
	 * Latest scroll values copied in onPageScrolled and read only within that same callback.
	 */
	private int posOffPix;
	private float posOffset;
	private LinearLayout dragPanel;

	/**
	 * isLastPage is true while index 4 is selected, isLockedSwipe2 records that one zero-offset
	 * callback was already seen there, and isLockedSwipe stays true once the launch branch runs so
	 * later callbacks skip the check.
	 */
	private boolean isLockedSwipe, isLastPage, isLockedSwipe2;
	private RelativeLayout.LayoutParams params;
	private Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_welcome_material);
		dragPanel = findViewById(R.id.view_drag_welcome_activity);
		btnStart = findViewById(R.id.btn_start);

		mAdapter = new PlaceSlidesFragmentAdapter(this, getSupportFragmentManager());
		mPager = findViewById(R.id.pager_welcome_activity);
		mPager.setAdapter(mAdapter);
		pageIndicatorView = findViewById(R.id.indicatorView);

		pageIndicatorView.setOnPageChangeListener(new PageIndicatorView.OnPageChangeListener() {

			@Override public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected " + position);
				// Index 4 is the last of the five slides, so it must agree with setPagesCount(5)
				// and the length of imagesArray.
				if (position == 4) {
					isLastPage = true;
				} else {
					// Leaving the last page clears both lock flags, so the two-callback count
					// restarts when the user comes back.
					isLockedSwipe = false;
					isLockedSwipe2 = false;
					isLastPage = false;
				}

			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, "onPageScrolled " + position + " posOff: " + positionOffset + " possOffPix: " + positionOffsetPixels);
				posOffPix = positionOffsetPixels;
				posOffset = positionOffset;
				if(!isLockedSwipe) {
					// Swiping past the last page twice opens the start screen
					if (isLastPage && posOffset == 0 && posOffPix == 0) {
						// Trace at index 4 with offset 0 and 0 pixels: the first callback sets
						// isLockedSwipe true, then back to false, and sets isLockedSwipe2 true.
						// The second callback finds isLockedSwipe2 already set and launches.
						isLockedSwipe = true;
						if (!isLockedSwipe2){
							isLockedSwipe = false;
							isLockedSwipe2 = true;
						}else {
							Intent i = new Intent(getApplicationContext(), StartActivity.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							finish();
						}
					}
				}
			}

			@Override public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged " + state);
			}
		});

		pageIndicatorView.setViewPager(mPager);
		// Five matches the adapter's five images.
		pageIndicatorView.setPagesCount(5);
		pageIndicatorView.init();


		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Posting on dragPanel delays the launch by 250 ms, and this activity finishes
				// only when the runnable runs.
				dragPanel.postDelayed(new Runnable() {
					@Override public void run() {

						Intent i = new Intent(getApplicationContext(), StartActivity.class);
						startActivity(i);
						finish();
					}
				}, 250);

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back never returns to a previous screen; it opens StartActivity the way the button does,
		// but with no delay or custom transition.
		Intent i = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(i);
		finish();
	}

	public static class PlaceSlidesFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * The slide count comes from this array, and both string arrays are read at the same
		 * positions, so each must hold at least five entries or getItem throws
		 * ArrayIndexOutOfBoundsException.
		 */
		private int[] imagesArray = {
				R.drawable.icon1,
				R.drawable.icon2,
				R.drawable.icon3,
				R.drawable.icon4,
				R.drawable.icon5
		};

		private String[] titlesArray;
		private String[] sutitlesArray;
		private int mCount = imagesArray.length;

		public PlaceSlidesFragmentAdapter(Context context, FragmentManager fm) {
			super(fm);
			titlesArray = context.getResources().getStringArray(R.array.welcome_string_arr_1);
			sutitlesArray = context.getResources().getStringArray(R.array.welcome_string_arr_2);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a slide for one position from the three parallel arrays.
			return new PlaceSlideFragment(imagesArray[position], titlesArray[position],
					sutitlesArray[position]);
		}

		@Override
		public int getCount() {
			return mCount;
		}
	}

	public static class PlaceSlideFragment extends Fragment {

		private int imageResourceId;
		private String title, subtitle;
		private ImageView imageView;
		private TextView tvTitle, tvSubtitle;

		/**
		 * The no-argument form leaves imageResourceId at 0, which onActivityCreated treats as a
		 * slide to leave unfilled.
		 */
		public PlaceSlideFragment() { }

		@SuppressLint("ValidFragment") public PlaceSlideFragment(int imageResourceId, String title,
				String subtitle) {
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
			// Inflating with a null parent means the root's XML layout params are not resolved
			// against the pager.
			View v = inflater.inflate(R.layout.welcome_item_fragment, null, false);
			initUI(v);

			return v;
		}

		private void initUI(View v) {
			imageView = v.findViewById(R.id.iv_welcome_item_fragment);
			tvTitle = v.findViewById(R.id.tv_text);
			tvSubtitle = v.findViewById(R.id.tv_subtitle);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// An imageResourceId of -9999 or 0 leaves the slide unfilled.
			if (!isDetached() && imageResourceId != -9999 && imageResourceId != 0) {
				try {
					// The image and texts are set in a runnable posted to imageView's queue, so
					// they are applied after onActivityCreated returns.
					imageView.post(new Runnable() {
						@Override
						public void run() {
								imageView.setImageDrawable(getResources().getDrawable(imageResourceId));
								tvTitle.setText(title);
							tvSubtitle.setText(subtitle);
						}
					});

				} catch (IllegalStateException ie) {
					ie.printStackTrace();
				} catch (Resources.NotFoundException ne) {
					ne.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
