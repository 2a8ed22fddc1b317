/*
 * Shows a round color swatch button that opens a palette popup below itself and remembers the
 * chosen color. A click runs showPopup. That seeds the ColorPanelView with currentColor, anchors
 * it and wraps it in a new PopupWindow each time. Picking a color updates currentColor, repaints
 * the inner circle and forwards the value to the optional listener. The panel closes the popup
 * through its dismiss callback, which leads to hidePopupWindow. setPopupWindow and getPopupView
 * only store and return a separate window reference that this class never shows.
 */
package ablack13.bulletor.android.format.color;

import ablack13.bulletor.android.R;
import ablack13.bulletor.android.common.PopupInteraction;
import ablack13.bulletor.android.format.ColorPanelView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import co.lorretia.core.utils.DeviceUtils;

public class ColorButtonView extends LinearLayout implements PopupInteraction {

    private View innerCircle;
    private View colorButtonView;
    private PopupWindow popupWindow;
    private PopupWindow palleteWindow;
    private ColorPanelView colorPanelView;
    /**
     * Starts as black, so the swatch has a color before setColor or a pick.
     */
    private int currentColor = Color.BLACK;
    private OnColorSelectListener selectListener;
    /**
     * Chooses the vertical offset used when the palette opens. It stays TOP unless setShowMode
     * changes it.
     */
    private SHOW_MODE showMode = SHOW_MODE.TOP;

    public ColorButtonView(Context context) {
        super(context);
        setup();
    }

    public PopupWindow getPopupView() {
        return palleteWindow;
    }

    @Override
    public void setPopupWindow(PopupWindow popupWindow) {
        palleteWindow = popupWindow;
    }

    public ColorButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ColorButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {

        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById calls in initUI can find the circle and the button.
        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_color_button, this, true);

        colorPanelView = new ColorPanelView(getContext());

        initUI();
        initListeners();
    }

    private void initUI() {

        innerCircle = findViewById(R.id.inner_circle);
        colorButtonView = findViewById(R.id.color_button);
        colorPanelView = new ColorPanelView(getContext());

        this.innerCircle.setBackgroundDrawable(getShapeColorDrawable(currentColor));
    }

    private void initListeners() {

        colorButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopup();
            }
        });
    }

    public int getColor() {
        return currentColor;
    }

    public void setShowMode(SHOW_MODE mode) {
        this.showMode = mode;
    }

    @SuppressWarnings("deprecation")
    private ShapeDrawable getShapeColorDrawable(int color) {

        ShapeDrawable shapeColorDrawable = new ShapeDrawable(new OvalShape());
        shapeColorDrawable.getPaint().setColor(color);
        shapeColorDrawable.setBounds(0, 0, 26, 26);
        return shapeColorDrawable;
    }


    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, e.g. "#FF0000"
     * is accepted. The repaint is posted to the circle so it runs on that view's UI thread.
     */
    public void setColor(String color) {

        currentColor = Color.parseColor(color);

        innerCircle.post(new Runnable() {
            @Override
            public void run() {
                innerCircle.setBackgroundDrawable(getShapeColorDrawable(currentColor));
            }
        });
    }


    public void showPopup() {

        // The same panel is reused across popups, so it is reset to the current color and given a
        // fresh listener and anchor on every opening.
        colorPanelView.updatePaletteColor(currentColor);
        colorPanelView.setAnchor(ColorButtonView.this);
        colorPanelView.setOnColorSelectedListener(new ColorPanelView.OnColorSelectListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onColorSelected(int color) {

                currentColor = color;
                innerCircle.setBackgroundDrawable(getShapeColorDrawable(color));

                if (selectListener != null)
                    selectListener.onColorSelected(color);
            }
        });

        // WRAP_CONTENT sizes the popup to the panel. Being focusable and outside-touchable with a
        // transparent background lets a touch outside close it.
        popupWindow = new PopupWindow(colorPanelView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        colorPanelView.setCallback(new ColorPanelView.OnDismissPopupCallback() {
            @Override
            public void hidePopup() {
                hidePopupWindow();
            }
        });
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every mode calls showAsDropDown in the same way; only the mode's y offset differs.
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

    private void hidePopupWindow() {

        boolean isPopupShowing =  popupWindow.isShowing();

        if (popupWindow != null && isPopupShowing == true) {
            popupWindow.dismiss();
        }
    }



    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    /**
     * Negative offsets lift the popup over the button. At density 2.0, TOP gives (int)(-96 × 2.0)
     * + 1 = -191 pixels, CENTER gives -95 and BOTTOM gives 1.
     */
    public enum SHOW_MODE {

        TOP(-96),
        CENTER(-48),
        BOTTOM(0);

        private int yOffset;

        SHOW_MODE(int offset) {
            this.yOffset = offset;
        }

        public int getyOffset(Context context) {
            return (int) (yOffset * DeviceUtils.getDensity(context)) + 1;
        }
    }
}
