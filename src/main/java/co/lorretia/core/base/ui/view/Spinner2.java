package co.lorretia.core.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * Spinner whose adapter and selection can be set by code without the selection listener hearing
 * of it: the listener gets the user's choices (and the code's changes made with notify = true).
 */
public class Spinner2 extends Spinner {

    public interface OnItemSelectedSpinner2Listener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemSelectedSpinner2Listener listener;
    /** A selection of this position that the code made silently; its callback is swallowed. */
    private int silentPosition = AdapterView.INVALID_POSITION;

    public Spinner2(Context context) {
        super(context);
        init();
    }

    public Spinner2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Spinner2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner may report one silent selection more than once (a notice posted
                // before the selection settled, then again after), so each report of it is swallowed.
                if (position == silentPosition) {
                    return;
                }
                silentPosition = AdapterView.INVALID_POSITION;
                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnItemSelectedSpinner2Listener(OnItemSelectedSpinner2Listener listener) {
        this.listener = listener;
    }

    /**
     * The spinner selects the first item of a new adapter on its next layout; with notify false
     * that first selection is not reported.
     */
    public void setAdapter(SpinnerAdapter adapter, boolean notify) {
        super.setAdapter(adapter);
        silentPosition = (!notify && adapter != null && adapter.getCount() > 0) ? 0 : AdapterView.INVALID_POSITION;
    }

    public void setSelection(boolean notify, int position) {
        if (!notify) {
            // Selecting the position already pending or shown reports nothing anyway.
            if (position != getSelectedItemPosition() || silentPosition == position) {
                silentPosition = position;
            }
        } else {
            silentPosition = AdapterView.INVALID_POSITION;
        }
        super.setSelection(position);
    }
}
