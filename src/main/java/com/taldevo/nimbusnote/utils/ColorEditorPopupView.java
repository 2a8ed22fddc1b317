/*
 * Popup view for choosing a colour. Each of the five preset swatches sends a fixed ARGB colour to
 * OnColorPopupStateListener and fades the popup out, while the palette row opens a
 * ColorPickerDialog seeded with the current colour. The layout is inflated into this view, and
 * every clickable child routes through one onClick switch keyed on view ids. showColorPopup and
 * hideColorPopup fade the rlDismiss container in and out, and GONE is applied only when the
 * fade-out finishes.
 */
package com.taldevo.nimbusnote.utils;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bvblogic.nimbusnote.R;

public class ColorEditorPopupView extends RelativeLayout implements View.OnClickListener {

    /**
     * Opaque ARGB ints: the top byte 0xFF is full alpha, and the remaining bytes are red, green
     * and blue.
     */
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_BLUE = 0xFF3841B3;
    private static final int COLOR_RED = 0xFFBD0000;
    private static final int COLOR_GREEN = 0xFF54AE58;


    /**
     * Starts as black and seeds the picker dialog. Only setPaletteIcoColor updates it; colours
     * chosen in the picker do not.
     */
    private int color = COLOR_BLACK;

    private Context context;

    private View ivGreen;
    private View ivRed;
    private View ivBlue;
    private View ivWhite;
    private View ivBlack;
    private View viewColorPallete;
    private LinearLayout llColorPallete;

    private RelativeLayout rlDismiss;


    private LayoutInflater inflater;
    private Animation animation;

    private OnColorPopupStateListener popupStateListener;

    private ShapeDrawable shapeColorDrawable;

    public ColorEditorPopupView(Context context) {
        super(context, null);
        init(context);
        initListeners();
    }

    public ColorEditorPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initListeners();
    }

    private void init(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's children are added to this view and the call
        // returns this view, so the lookups below search inside it.
        View view = inflater.inflate(R.layout.popup_color_editor_activity,
                this, true);

        this.context = context;
        /* Ищем вьюхи */
        ivGreen = view.findViewById(R.id.iv_ic_green_editor_activity);
        ivRed = view.findViewById(R.id.iv_ic_red_editor_activity);
        ivBlue = view.findViewById(R.id.iv_ic_blue_editor_activity);
        ivWhite = view.findViewById(R.id.iv_ic_white_editor_activity);
        ivBlack = view.findViewById(R.id.iv_ic_black_editor_activity);
        llColorPallete = view.findViewById(R.id.ll_check_color_in_palette_editor_activity);
        viewColorPallete = view.findViewById(R.id.view_check_color_in_palette_editor_activity);
    }

    /**
     * Must run after init because it uses the views found there. Each listener is this view, so
     * every click lands in onClick.
     */
    private void initListeners() {
        ivGreen.setOnClickListener(this);
        ivRed.setOnClickListener(this);
        ivBlue.setOnClickListener(this);
        ivWhite.setOnClickListener(this);
        ivBlack.setOnClickListener(this);
        llColorPallete.setOnClickListener(this);
        rlDismiss.setOnClickListener(this);
    }

    public void setColorPopupStateListener(OnColorPopupStateListener popupStateListener) {
       this.popupStateListener = popupStateListener;
    }

    @Override
    public void onClick(View view) {
        // Preset swatches report their colour and close the popup. The palette row opens the
        // picker, reports a dismiss and closes, and its colour arrives later through the dialog
        // callback. Clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.iv_ic_green_editor_activity:
                popupStateListener.onSelectColor(COLOR_GREEN);
                hideColorPopup();
                break;
            case R.id.iv_ic_red_editor_activity:
                popupStateListener.onSelectColor(COLOR_RED);
                hideColorPopup();
                break;
            case R.id.iv_ic_blue_editor_activity:
                popupStateListener.onSelectColor(COLOR_BLUE);
                hideColorPopup();
                break;
            case R.id.iv_ic_white_editor_activity:
                popupStateListener.onSelectColor(COLOR_WHITE);
                hideColorPopup();
                break;
            case R.id.iv_ic_black_editor_activity:
                popupStateListener.onSelectColor(COLOR_BLACK);
                hideColorPopup();
                break;
            case R.id.ll_check_color_in_palette_editor_activity:
                selectColorInPalette();
                popupStateListener.onDismiss();
                hideColorPopup();
                break;
        }
    }

    public void showColorPopup() {
        // The fade-in is loaded again on each call, and the container is made visible before the
        // animation starts so the fade can be seen.
        animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        rlDismiss.setVisibility(View.VISIBLE);
        rlDismiss.startAnimation(animation);
    }

    public void hideColorPopup() {
        animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        // The container becomes GONE only when the fade-out ends; setting it earlier would cut the
        // animation short.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlDismiss.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rlDismiss.startAnimation(animation);
    }

    private ColorPickerDialog colorPickerDialog;

    private void selectColorInPalette(){
        // The picker's starting colour is read back from the drawable's paint, which gives the
        // same int as the color field.
        shapeColorDrawable =  getShapeColorDrawable(color);
        colorPickerDialog = new ColorPickerDialog(context, shapeColorDrawable.getPaint().getColor());
        colorPickerDialog.setAlphaSliderVisible(false);
        // Each colour the dialog reports repaints the preview and goes to the listener. This
        // happens after onClick has already started hiding the popup.
        colorPickerDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {

            @Override
            public void onColorChanged(int selectedColor) {
                shapeColorDrawable = getShapeColorDrawable(selectedColor);
                viewColorPallete.setBackgroundDrawable(shapeColorDrawable);
                popupStateListener.onSelectColor(selectedColor);
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Builds a new rectangle filled with the colour on each call, so previews never share a paint.
     * Its bounds are fixed at 26 by 26 pixels.
     */
    private ShapeDrawable getShapeColorDrawable(int color){

        ShapeDrawable drw = new ShapeDrawable(new RectShape());

        drw.getPaint().setColor(color);

        drw.setBounds(0, 0, 26, 26);

        return drw;
    }

    /**
     * Updates the preview and remembers the colour so the next picker opens with it.
     */
    public void setPaletteIcoColor(int color){
        viewColorPallete.setBackgroundDrawable(getShapeColorDrawable(color));
        this.color = color;
    }

    /**
     * onDismiss fires only for the palette row; preset choices call only onSelectColor.
     */
    public interface OnColorPopupStateListener{
        void onDismiss();
        void onSelectColor(int color);
    }
}
