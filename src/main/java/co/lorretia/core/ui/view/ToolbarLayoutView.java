/*
 * Wraps an inflated AppCompat Toolbar in a LinearLayout so screens can set its navigation icon,
 * menu, title and background through one view. Construction inflates the layout, reads the styled
 * attributes, finds the toolbar in setup() and then applies a background. Background setters and
 * removeAllViews are redirected to the inner toolbar and its container, so the public methods rely
 * on setup() having run. In the layout editor, init returns before setup(), which leaves toolbar
 * null. Titles and custom views go into R.id.ll_toolbar_container inside the toolbar.
 */
package co.lorretia.core.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.R;

public class ToolbarLayoutView extends LinearLayout {
    private Toolbar toolbar;
    private int titleColor;
    private int bgColor;

    public ToolbarLayoutView(Context context) {
        super(context);
        init(context, null);
    }

    public ToolbarLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToolbarLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @NonNull AttributeSet attributes){

        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_toolbar_layout, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.ToolbarLayoutView, 0, 0);

        bgColor = typedArray.getColor(R.styleable.ToolbarLayoutView_toolbarColor, getResources().getColor(R.color.primary));
        boolean transparent = typedArray.getBoolean(R.styleable.ToolbarLayoutView_toolbarTransparent, false);
        int backResId = typedArray.getResourceId(R.styleable.ToolbarLayoutView_toolbarColorAttr, -1);
        typedArray.getResourceId(R.styleable.ToolbarLayoutView_toolbarTitleColorAttr, -1);
        typedArray.recycle();

        if (isInEditMode()) return;

        // setup() has to run before the background calls below, because the overridden setters
        // dereference toolbar.
        setup();

        // Background priority: a resource from toolbarColorAttr wins, then the transparent flag,
        // then toolbarColor, which defaults to R.color.primary.
        if(backResId != -1){
            setBackgroundResource(backResId);
        }
        else if(transparent) {
            setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        else {
            setBackgroundColor(bgColor);
        }
    }

    private void setup(){
        toolbar = findViewById(R.id.toolbar);
    }

    public void setNavigation(int icoResId){
        toolbar.setNavigationIcon(icoResId);
    }

    public void setNavigation(Drawable ico){
        toolbar.setNavigationIcon(ico);
    }

    /**
     * A null listener still replaces any earlier navigation click listener, so clicks then do
     * nothing.
     */
    public void setNavigation(int icoResId, OnIcoClickListener onIcoClickListener){
        toolbar.setNavigationIcon(icoResId);
        toolbar.setNavigationOnClickListener((View view) -> {
            if(onIcoClickListener != null)
                onIcoClickListener.onClick();
        });
    }

    public void setNavigation(Drawable ico, OnIcoClickListener onIcoClickListener){
        toolbar.setNavigationIcon(ico);
        toolbar.setNavigationOnClickListener((View v) -> {
            if(onIcoClickListener != null)
                onIcoClickListener.onClick();
        });
    }

    public void setNavigationOnIcoClickListener(OnIcoClickListener onIcoClickListener){
        toolbar.setNavigationOnClickListener((View view) -> {
            if(onIcoClickListener != null)
                onIcoClickListener.onClick();
        });
    }

    public int getBasicIco(){
        return 0;
    }

    /**
     * The menu is cleared first because inflateMenu adds to the existing menu, so repeated calls
     * would otherwise stack duplicate items.
     */
    public Menu setMenu(int menu){
        clearMenu();
        toolbar.inflateMenu(menu);
        return toolbar.getMenu();
    }

    public Menu setMenu(int menu, OnMenuItemClick menuItemClick){
        clearMenu();
        toolbar.inflateMenu(menu);
        // The handler returns true for every item, so the click counts as consumed even when
        // menuItemClick is null.
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {

            if(menuItemClick != null)
                menuItemClick.onMenuItemClick(item);

            return true;
        });
        return toolbar.getMenu();
    }

    public void setOnMenuItemClick(OnMenuItemClick menuItemClick){
        toolbar.setOnMenuItemClickListener((MenuItem item) -> {

            if(menuItemClick != null)
                menuItemClick.onMenuItemClick(item);

            return true;
        });
    }

    public Menu getMenu(){
        return toolbar.getMenu();
    }

    public void clearMenu(){
        toolbar.getMenu().clear();
    }

    /**
     * The argument order is the reverse of ViewGroup.addView, and the view goes into the toolbar's
     * container rather than into this layout.
     */
    public void addView(ViewGroup.LayoutParams layoutParams, View view){
        ((LinearLayout)toolbar.findViewById(R.id.ll_toolbar_container)).addView(view, layoutParams);
    }

    /**
     * Reuses the existing title TextView when there is one, so repeated calls change the text
     * instead of stacking titles. Otherwise it inflates toolbar_title_material with this as parent
     * only for layout params, and appends it to the container.
     */
    public void setTitle(String title){
        LinearLayout llContainer = toolbar.findViewById(R.id.ll_toolbar_container);
        if(llContainer.findViewById(R.id.toolbar_title) != null){
            ((TextView)llContainer.findViewById(R.id.toolbar_title)).setText(title);
        }
        else {
            View toolbarTitleContainer = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_title_material, this, false);
            TextView tvTitle = toolbarTitleContainer.findViewById(R.id.toolbar_title);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);

            tvTitle.setText(title);
            llContainer.addView(toolbarTitleContainer);
        }
    }

    public void setTitle(int titleResId){
        setTitle(getContext().getString(titleResId));
    }

    /**
     * color is a color resource id that is resolved through getColor. If setTitle has not run yet
     * there is no title view, and the call does nothing.
     */
    public void setTitleColor(int color){
        LinearLayout llContainer = toolbar.findViewById(R.id.ll_toolbar_container);
        if(llContainer.findViewById(R.id.toolbar_title) != null){
            ((TextView)llContainer.findViewById(R.id.toolbar_title)).setTextColor(getContext().getResources().getColor(color));
        }
    }

    /**
     * Clears only the toolbar's container, removing the title and any added views, while the
     * toolbar itself stays in place.
     */
    @Override
    public void removeAllViews() {
        ((LinearLayout)toolbar.findViewById(R.id.ll_toolbar_container)).removeAllViews();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Redirected to the toolbar, so these setters never change this LinearLayout's own background,
     * including the calls made from init.
     */
    @Override
    public void setBackgroundColor(int color) {
        getToolbar().setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        getToolbar().setBackgroundResource(resid);
    }

    /**
     * Valid only when the view was inflated with an Activity context; otherwise the cast throws
     * ClassCastException.
     */
    public Activity getActivity(){
        return (Activity)getContext();
    }

    public interface OnIcoClickListener{
        void onClick();
    }

    public interface OnMenuItemClick{
        void onMenuItemClick(MenuItem menuItem);
    }
}
