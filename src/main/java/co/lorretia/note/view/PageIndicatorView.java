/*
 * Draws a horizontal row of page dots for a ViewPager, one ImageView per page, with a distinct
 * drawable on the selected page. Configuration goes through chained setters, and then init()
 * builds the dots and takes over the pager's page-change listener. Pager events are forwarded to
 * this view's own OnPageChangeListener, and selection changes repaint the dots. setViewPager,
 * setPagesCount and setOnPageChangeListener must all be called before init().
 */
package co.lorretia.note.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class PageIndicatorView extends LinearLayout {

    private Context context;
    private ViewPager viewPager;
    private int currentPagePosition;
    private int pagesCount;
    private OnPageChangeListener onPageChangeListener;
    private Drawable currentPageDrawable, normalPageDrawable;
    /**
     * Sizes start in dp and are converted to pixels once, in setDefaultInit.
     */
    private int defaultIndicatorHeight = 12;
    private int defaultIndicatorWidth = 12;
    private LinearLayout rootView;

    public PageIndicatorView(Context context) {
        super(context);
        setup(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * setContext must run first, because setDefaultInit and createPanel both read the context
     * field rather than the parameter.
     */
    private void setup(final Context context){
        setContext(context);
        setDefaultInit();

        addView(createPanel());
    }

    private void setDefaultInit() {
        // The density scale adds 1.0 before truncation. For example, 12 dp at density 2.0 gives
        // (int)(24 + 1.0) = 25 px.
        defaultIndicatorWidth = (int) (defaultIndicatorWidth * context.getResources().getDisplayMetrics().density + 1.0f);
        defaultIndicatorHeight = (int) (defaultIndicatorHeight * context.getResources().getDisplayMetrics().density + 1.0f);

        currentPageDrawable = context.getResources().getDrawable(R.drawable.welcome_page_indicatior_current);
        normalPageDrawable = context.getResources().getDrawable(R.drawable.welcome_page_indicatior_normal);
    }

    /**
     * Replacing a drawable after init does not repaint existing dots until the next page selection
     * calls invalidatePanel.
     */
    public PageIndicatorView setCurrentIndicator(final Drawable currentIndicatorImage){
        this.currentPageDrawable = currentIndicatorImage;
        return this;
    }

    public PageIndicatorView setCurrentIndicator(final int drawableResId){
        return setCurrentIndicator(context.getResources().getDrawable(drawableResId));
    }

    public PageIndicatorView setNormalIndicator(final Drawable normalIndicatorImage){
        this.normalPageDrawable = normalIndicatorImage;
        return this;
    }

    public PageIndicatorView setContext(final Context context){
        this.context = context;
        return this;
    }

    public PageIndicatorView setViewPager(final ViewPager viewPager){
        this.viewPager = viewPager;
        return this;
    }

    public PageIndicatorView setOnPageChangeListener(final OnPageChangeListener onPageChangeListener){
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    /**
     * fillPanel and invalidatePanel both read pagesCount, so it must be set before init and not
     * changed afterwards.
     */
    public PageIndicatorView setPagesCount(final int pagesCount){
        this.pagesCount = pagesCount;
        return this;
    }

    private ImageView addCircleView(final Drawable drawable) {
        final ImageView imageView = new ImageView(context);
        final LayoutParams layoutParams = new LayoutParams(defaultIndicatorWidth, defaultIndicatorHeight);
        // These margins are raw pixels and are not scaled by density like the dot size.
        layoutParams.setMargins(3, 0, 3, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(drawable);
        return imageView;
    }

    private LinearLayout createPanel(){
        rootView = new LinearLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        return rootView;
    }

    /**
     * Appends pagesCount new dots each time it runs, highlighting index currentPagePosition, which
     * is 0 until a page is selected.
     */
    private LinearLayout fillPanel(){
        for (int i = 0; i < pagesCount; i++) {
            Drawable drawable = normalPageDrawable;
            if(i == currentPagePosition){
                drawable = currentPageDrawable;
            }
            rootView.addView(addCircleView(drawable));
        }
        return rootView;
    }

    /**
     * Assumes child i exists for every i below pagesCount, that is, that fillPanel already ran
     * with the same count.
     */
    private void invalidatePanel(){
        for (int i = 0; i < pagesCount; i++) {
            if(i == currentPagePosition) {
                ((ImageView)rootView.getChildAt(i)).setImageDrawable(currentPageDrawable);
            } else {
                ((ImageView)rootView.getChildAt(i)).setImageDrawable(normalPageDrawable);
            }
        }
    }

    /**
     * Each pager callback calls onPageChangeListener without a null check, so a listener must be
     * set. Calling init again would append a second row of dots.
     */
    public PageIndicatorView init(){
        fillPanel();
        // Replaces whatever listener the ViewPager had, so the pager reports only to this view.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored before invalidatePanel so the repaint highlights the
                // newly selected dot, and only then is the outside listener told.
                currentPagePosition = position;
                invalidatePanel();
                onPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        });
        return this;
    }

    public interface OnPageChangeListener{
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

}
