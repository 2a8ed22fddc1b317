package co.lorretia.nimbusnote.fragment.workspace.invite.chips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Chip span used for entries that could not be accepted as a member.
 */
public class NimbusErrorChipSpan extends NimbusChipSpan {


    /**
     * Same arguments as NimbusChipSpan. The subclass only adds a distinct type and no behaviour of
     * its own.
     */
    public NimbusErrorChipSpan(@NonNull Context context, @NonNull CharSequence text, @Nullable Drawable icon, Object data, int textColor, int iconBackgroundColor, int backgroundColor) {
        super(context, text, icon, data, textColor, iconBackgroundColor, backgroundColor);
    }
}
