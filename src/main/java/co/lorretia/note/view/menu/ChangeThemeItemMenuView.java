/*
 * Inflates a menu row holding a theme switch and reports each change of the switch to a
 * caller-supplied callback as a dark-mode flag. The layout is inflated in every constructor, so
 * init can look up the switch any time after construction.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bvblogic.nimbusnote.R;

public class ChangeThemeItemMenuView extends LinearLayout {

    public ChangeThemeItemMenuView(Context context) {
        super(context);
        setup();
    }

    public ChangeThemeItemMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ChangeThemeItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater       inflater         = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.toolbar_item_change_theme,this,true);
    }


    /**
     * The switch is checked before the change listener is attached, so the initial value is not
     * reported back through it. Later toggles pass the switch's current checked state, with true
     * meaning dark.
     */
    public void init( boolean isDark, OnClickListener listener) {
        SwitchCompat switchView = findViewById(R.id.switch_view);
        switchView.setChecked(isDark);
        switchView.setHighlightColor(getResources().getColor(com.selvotro.cropper.R.color.white));
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onClick(switchView.isChecked());
            }
        });


    }

    public interface OnClickListener {
        void onClick(boolean isDark);
    }

}
