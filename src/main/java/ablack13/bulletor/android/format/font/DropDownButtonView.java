/*
 * Shows a label button that opens a list popup of DropDownItem choices and displays the chosen
 * item's label. setAdapter hands the adapter to the shared DropDownPopupListView and registers
 * this view as its anchor. setOnItemClickListener then wraps the caller's listener, so a pick
 * closes the popup, updates the label and forwards the item. Each click on the text container
 * builds a new PopupWindow around the same list view, and hidePopupWindow dismisses it and drops
 * the reference.
 */
package ablack13.bulletor.android.format.font;

import ablack13.bulletor.android.R;
import ablack13.bulletor.android.widget.NimbusTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.KeyboardHelper;

public class DropDownButtonView<E extends DropDownItem, T extends DropDownAdapter> extends LinearLayout {

    /**
     * Read from the default_label XML attribute; it is null when the attribute is not set.
     */
    private String defaultLabel;

    private NimbusTextView tvText;
    private LinearLayout llTextContainer;

    private PopupWindow popupWindow;

    private DropDownPopupListView dropDownPopupListView;

    public DropDownButtonView(Context context) {
        super(context);
        setup(context, null);
    }

    public DropDownButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public DropDownButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs);
    }

    private void setup(Context context, @NonNull AttributeSet attributes) {

        setFocusable(false);
        setFocusableInTouchMode(false);

        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_spinner_button_view, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.DropDownButtonView, 0, 0);

        defaultLabel = typedArray.getString(R.styleable.DropDownButtonView_default_label);

        initUI();
        initListeners();

        setLabel(defaultLabel);

        // Recycled only after the label has been read, since a recycled TypedArray can no longer
        // be queried.
        typedArray.recycle();

        if (isInEditMode()) return;
    }

    private void initUI() {

        tvText = findViewById(R.id.tv_text);

        // Puts a length filter with a maximum of seven characters on the label view.
        int maxLength = 7;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        tvText.setFilters(fArray);

        llTextContainer = findViewById(R.id.ll_text_container);

        dropDownPopupListView = new DropDownPopupListView(getContext());
    }

    private void initListeners() {

        llTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopup();
            }
        });
    }

    public void setLabel(String text) {
        tvText.setText(text);
    }

    public void setAdapter(T adapter) {
        adapter.setAnchor(DropDownButtonView.this);
        dropDownPopupListView.setAdapter(adapter);
    }

    /**
     * Must come after setAdapter. With no adapter yet, the listener is stored nowhere and picks go
     * unreported. The method's own E type parameter shadows the class's E.
     */
    public <E extends  DropDownItem>void setOnItemClickListener(final OnItemClickListener<E> onItemClickListener) {

        if (dropDownPopupListView.getAdapter() != null) {

            dropDownPopupListView.getAdapter().setItemClickListener(new DropDownAdapter.OnItemClickListener<E>() {

                @Override
                public void onitemClick(E item) {

                    // The popup closes first, then the label changes, then the caller hears of the
                    // pick.
                    hidePopupWindow();

                    tvText.setText(item.getLabel());
                    onItemClickListener.onItemClick(item);
                }
            });
        }
    }

    public T getAdapter() {
        return  (T) dropDownPopupListView.getAdapter();
    }

    public View getView() {
        return this;
    }

    public NimbusTextView getLabelView() {
        return tvText;
    }

    public String getLabelText() {
        return tvText.getText().toString();
    }

    /**
     * A new PopupWindow is made on each call while the list view is reused. The callback is set
     * again because the list view clears it when it is detached.
     */
    public void showPopup() {

        popupWindow = new PopupWindow(
                dropDownPopupListView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        dropDownPopupListView.setCallback(new DropDownPopupListView.OnDismissPopupCallback() {
            @Override
            public void hidePopup() {
                hidePopupWindow();
            }
        });

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        popupWindow.setAnimationStyle(android.R.anim.fade_in);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Opens upward from the label: 96 dp when the soft keyboard is visible, 346 dp otherwise.
        // At density 3.0 that is -288 or -1038 pixels.
        boolean isKeyBoardOpened = KeyboardHelper.isVisible(getContext());

        // An IllegalStateException while showing is printed and swallowed, and the popup then does
        // not appear.
        try {
            popupWindow.showAsDropDown(tvText, 0, (int) -((isKeyBoardOpened ? 96 : 346) * DeviceUtils.getDensity(getContext())));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the reference after dismissal means a later call finds no popup to close.
     */
    private void hidePopupWindow() {

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    public interface OnItemClickListener<E> {

        void onItemClick(E item);
    }
}
