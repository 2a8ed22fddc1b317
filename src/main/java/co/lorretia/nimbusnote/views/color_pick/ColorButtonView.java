/*
 * Shows a tappable circle filled with the current color and opens a color palette popup below or
 * over it. Each constructor inflates the layout, finds the inner circle and button, and wires the
 * button's click to showPopup. showPopup hands the panel the current color and anchor and shows it
 * in a new PopupWindow. A palette choice updates currentColor, repaints the circle and notifies
 * the optional listener. The panel's dismiss callback closes the popup through hidePopupWindow.
 */
package co.lorretia.nimbusnote.views.color_pick;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ablack13.bulletor.android.format.ColorPanelView;
import co.lorretia.core.utils.DeviceUtils;

import com.bvblogic.nimbusnote.R;

/**
 * Mainly class for color interaction for user.
 */
public class ColorButtonView extends LinearLayout {
    /**
     * Shared state between getColor, setColor and the panel callback; it starts as black until a
     * color is set or picked.
     */
    private int currentColor = Color.BLACK;
    private View colorButtonView;
    private View innerCircle;
    private ColorPanelView colorPanelView;
    private PopupWindow popupWindow;
    private OnColorSelectListener selectListener;
    /**
     * Chooses the vertical offset used when the popup is shown; it defaults to TOP.
     */
    private SHOW_MODE showMode = SHOW_MODE.TOP;

    /**
     * Kept only through its getter and setter; showPopup builds and uses popupWindow instead.
     */
    private PopupWindow palleteWindow;

    public PopupWindow getPopupView() {
        return palleteWindow;
    }

    public void setPopupWindow(PopupWindow palleteWindow) {

        this.palleteWindow = palleteWindow;
    }

    public ColorButtonView(Context context) {
        super(context);
        setup();
    }

    public ColorButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ColorButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Setup main elements of view.
     */
    private void setup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout must be inflated into this view before initUI, because findViewById only
        // finds the inner circle and button once they are children here.
        inflater.inflate(R.layout.v4_view_color_button, this, true);
        colorPanelView = new ColorPanelView(getContext());
        initUI();
        initListeners();
    }

    /**
     * Initialize ui.
     */
    private void initUI() {
        innerCircle = findViewById(R.id.inner_circle);
        colorButtonView = findViewById(R.id.color_button);
        colorPanelView = new ColorPanelView(getContext());

        // The first paint uses currentColor, so a fresh view shows a black circle.
        innerCircle.setBackgroundDrawable(getShapeColorDrawable(currentColor));
    }

    /**
     * Initialize listeners. Add to important elements.
     */
    private void initListeners() {
        colorButtonView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * Get current color of selected items.
     *
     * @return color of inner circle.
     */
    public int getColor() {
        return currentColor;
    }

    public void setShowMode(SHOW_MODE showMode) {
        this.showMode = showMode;
    }

    /**
     * Get colorful circle drawable for inner circle.
     *
     * @param color value of color.
     * @return drawable of colorful circle.
     */
    private ShapeDrawable getShapeColorDrawable(int color) {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(color);
        d.setBounds(0, 0, 26, 26);
        return d;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
     * currentColor is then left unchanged.
     */
    public void setColor(String colorStr) {
        currentColor = Color.parseColor(colorStr);
        // currentColor changes at once, so getColor returns the new value even before the posted
        // repaint runs on the UI thread.
        innerCircle.post(new Runnable() {
            @Override
            public void run() {

                innerCircle.setBackgroundDrawable(getShapeColorDrawable(currentColor));
            }
        });
    }

    /**
     * Show popup window.
     */
    public void showPopup() {
        // The same panel instance is reused on every call, so it is refreshed with the current
        // color and anchor each time.
        colorPanelView.updatePaletteColor(currentColor);
        colorPanelView.setAnchor(ColorButtonView.this);
        colorPanelView.setOnColorSelectedListener(new ColorPanelView.OnColorSelectListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                // The color is stored before the listener runs, so a listener calling getColor
                // already sees the selection.
                currentColor = selectedColor;
                innerCircle.setBackgroundDrawable(getShapeColorDrawable(selectedColor));
                if (selectListener != null) {
                    selectListener.onColorSelected(selectedColor);
                }
            }
        });
        // A new PopupWindow is made on each call and replaces the earlier reference that
        // hidePopupWindow dismisses.
        popupWindow = new PopupWindow(colorPanelView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        colorPanelView.setCallback(new ColorPanelView.OnDismissPopupCallback() {
            @Override
            public void hidePopup() {
                hidePopupWindow();
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);
        // Being focusable and touchable outside, with a non-null background, the popup closes when
        // the user taps outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Each mode opens the popup as a drop-down from this view; only the y offset differs
        // between modes.
        switch (showMode) {
            case TOP:
                popupWindow.showAsDropDown(this, 0, showMode.getyOffset(getContext()));
                break;
            case BOTTOM:
                popupWindow.showAsDropDown(this, 0, showMode.getyOffset(getContext()));
                break;
            case CENTER:
                popupWindow.showAsDropDown(this, 0, showMode.getyOffset(getContext()));
                break;
        }

    }

    /**
     * Hide popup window. Remove from parent.
     */
    private void hidePopupWindow() {
        // Dismisses the popup only while it is on screen.
        final boolean isPopShowing = popupWindow.isShowing();
        if (popupWindow != null && isPopShowing) {
            popupWindow.dismiss();
        }
    }

    /**
     * Listener for color interaction. path to {@link ColorPanelView} and after it here.
     */
    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int selectedColor);
    }

    /**
     * Offsets are in density-independent units and are turned into pixels by getyOffset.
     */
    public enum SHOW_MODE {
        TOP(-96),
        CENTER(-48),
        BOTTOM(0);
        private int yOffset;

        SHOW_MODE(int modeType) {
            yOffset = modeType;
        }

        public int getyOffset(Context context) {
            // The cast drops the fraction before adding one: TOP at density 1.5 gives -144 + 1 =
            // -143 pixels, and BOTTOM always gives 1.
            return (int) (yOffset * DeviceUtils.getDensity(context)) + 1;
        }
    }
}
