/*
 * Inflates a menu row with a two-image toggle button, keeps the on/off state in a field and
 * redraws the button image from it. init seeds the state and wires the button. Each tap flips the
 * state, redraws the image, then notifies the listener stored by setOnClickListener.
 */
package co.lorretia.note.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bvblogic.nimbusnote.R;

public class SwitchItemMenuView extends LinearLayout {


    private boolean            state;
    private OnClickListener    onClickListener;

    public SwitchItemMenuView(Context context) {
        super(context);
        setup();
    }

    public SwitchItemMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SwitchItemMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        LayoutInflater       inflater         = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.menu_item_switch,this,true);


    }

    private void invalidateIco(){
        ImageButton btn = findViewById(R.id.menu_button);
        btn.setImageResource(state ? com.selvotro.cropper.R.drawable.todo_switch_on : com.selvotro.cropper.R.drawable.todo_switch_off);
    }
    
    /**
     * Taps do nothing until this runs, since the button handler is attached here. The listener
     * field is read at tap time, so setOnClickListener may be called before or after init.
     */
    public void init(boolean state) {
        this.state =state;
        invalidateIco();
        findViewById(R.id.menu_button).setOnClickListener(view -> {
            this.state = !this.state;
            invalidateIco();
            if (onClickListener != null) {
                onClickListener.onClick();
            }
        });
    }

    /**
     * This takes the class's own no-argument interface, so it overloads View.setOnClickListener
     * rather than replacing it.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public interface OnClickListener {
        void onClick();
    }

}
