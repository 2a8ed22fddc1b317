/*
 * Hosts the ListView shown in the drop-down popup and keeps the adapter so the button can reach
 * it. A dismiss callback lets key input close the owning popup.
 */
package ablack13.bulletor.android.format.font;

import ablack13.bulletor.android.R;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

public class DropDownPopupListView<T extends DropDownAdapter> extends LinearLayout {

    private ListView listView;

    private T adapter;

    private OnDismissPopupCallback callback;

    /**
     * Focusable and requesting focus, so key events reach onKeyPreIme while it is shown.
     */
    public DropDownPopupListView(Context context) {

        super(context);
        setup();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.v4_view_drop_down_list, this, true);

        initUI();
    }

    private void initUI() {

        listView = findViewById(R.id.list_view);
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public T getAdapter() { return adapter; }

    public void setCallback(OnDismissPopupCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the callback on detach, so the owner has to set it again before each showing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        callback = null;
    }

    /**
     * Every key event seen here asks the owner to hide the popup and is consumed, even when no
     * callback is set.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (callback != null) {
            callback.hidePopup();
        }

        return true;
    }

    public interface OnDismissPopupCallback {
        void hidePopup();
    }
}
