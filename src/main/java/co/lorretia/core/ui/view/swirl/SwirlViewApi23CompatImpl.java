/*
 * Shows a fingerprint state by delegating to the Swirl library's view. Both constructors inflate
 * the shared layout into this LinearLayout and keep its swirl_view child, and setState passes each
 * compat state on as the library's matching state.
 */
package co.lorretia.core.ui.view.swirl;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.lorretia.core.R;

import com.mattprecious.swirl.SwirlView;

class SwirlViewApi23CompatImpl extends LinearLayout implements SwirlViewCompat {

    private SwirlView swirlView;

    public SwirlViewApi23CompatImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public SwirlViewApi23CompatImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup(context);
    }

    /**
     * The layout is inflated with attach set to true, so swirl_view is a child of this view and
     * can be found immediately.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v4_swirl_view_api_compat, this, true);

        swirlView = findViewById(R.id.swirl_view);
    }

    @Override
    public void setState(State state) {
        // A null state throws NullPointerException at this switch, as any switch on an enum does.
        switch (state) {
            case ON:
                swirlView.setState(SwirlView.State.ON);
                break;
            case OFF:
                swirlView.setState(SwirlView.State.OFF);
                break;
            case ERROR:
                swirlView.setState(SwirlView.State.ERROR);
                break;
        }
    }

}
