/*
 * Inflates a create-tag menu row and forwards taps on its inner button to an optional listener set
 * in init.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;

public class CreateTagItemMenuView extends LinearLayout {

    public CreateTagItemMenuView(Context context) {
        super(context);

        setup();
    }

    public CreateTagItemMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public CreateTagItemMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    /**
     * Each constructor attaches the layout to this view, so menu_button exists before init runs.
     */
    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.menu_item_create_tag, this, true);
    }

    public void init(@Nullable OnClickListener listener) {

        // The handler sits on the inner menu_button, not on the row, and is installed at once. A
        // null listener makes taps do nothing.
        findViewById(R.id.menu_button).setOnClickListener((view) -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    public interface OnClickListener {
        void onClick();
    }
}
