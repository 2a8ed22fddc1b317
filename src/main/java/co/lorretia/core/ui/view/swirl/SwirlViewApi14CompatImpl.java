/*
 * Shows a fingerprint state with a plain ImageView. Both constructors inflate a shared layout into
 * this LinearLayout and keep its swirl_view child, and setState maps each state to a visibility
 * and a drawable.
 */
package co.lorretia.core.ui.view.swirl;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.lorretia.core.R;

class SwirlViewApi14CompatImpl extends LinearLayout implements SwirlViewCompat {

    private ImageView swirlView;

    public SwirlViewApi14CompatImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public SwirlViewApi14CompatImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup(context);
    }

    /**
     * The layout is inflated with attach set to true, so its children become children of this view
     * and swirl_view can be looked up right after.
     */
    private void setup(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v4_swirl_view_api_compat, this, true);

        swirlView = findViewById(R.id.swirl_view);
    }

    @Override
    public void setState(State state) {
        switch (state) {
            case ON:
                swirlView.setVisibility(VISIBLE);
                swirlView.setImageResource(R.drawable.ic_fingerprint_white_48dp);
                break;
            case OFF:
                swirlView.setVisibility(INVISIBLE);
                break;
            // ERROR only swaps the drawable and leaves visibility as it is, so after OFF the error
            // icon stays invisible until ON is set.
            case ERROR:
                swirlView.setImageResource(R.drawable.ic_error_outline_24dp);
                break;
        }
    }

}
