package co.lorretia.nimbusnote.fragment.workspace.invite.chips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hootsuite.nachos.chip.ChipSpan;

/**
 * A member's chip in the invitation input, drawn in the given text, icon and background colours.
 */
public class NimbusChipSpan extends ChipSpan {

    public NimbusChipSpan(@NonNull Context context, @NonNull CharSequence text, @Nullable Drawable icon, Object data, int textColor, int iconBackgroundColor, int backgroundColor) {
        super(context, text, icon, data);
        setTextColor(textColor);
        setIconBackgroundColor(iconBackgroundColor);
        setBackgroundColor(backgroundColor);
    }

    /**
     * A copy of the chip, colours included.
     */
    public NimbusChipSpan(@NonNull Context context, @NonNull NimbusChipSpan chip) {
        super(context, chip);
    }
}
