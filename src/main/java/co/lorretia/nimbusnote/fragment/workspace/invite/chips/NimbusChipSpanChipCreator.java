/*
 * Turns typed text or a picked member into chip spans for an invite field, built on the nachos
 * chip library. Creating from text builds or reuses a member, asks the ChipChangeListener whether
 * the value may be added, and produces either a normal chip with a cancel icon or a
 * NimbusErrorChipSpan. The listener then hears of each chip made this way. configureChip copies
 * layout sizes from the library's ChipConfiguration, and the copy overload clones an existing
 * chip.
 */
package co.lorretia.nimbusnote.fragment.workspace.invite.chips;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import co.lorretia.nimbusnote.extensions.ContextExtKtKt;

import com.bvblogic.nimbusnote.R;
import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;
import com.norneno.nimbussdk.net.response.entities.Member;
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember;

public class NimbusChipSpanChipCreator implements ChipCreator<NimbusChipSpan> {

    /**
     * Asked before and told after each chip made from text; onBeforeChipAdding is called without a
     * null check, so a non-null listener is needed whenever the member's email-or-user-id is
     * non-empty.
     */
    private ChipChangeListener chipChangeListener;

    public NimbusChipSpanChipCreator(ChipChangeListener chipChangeListener){
        this.chipChangeListener = chipChangeListener;
    }

    @Override
    public NimbusChipSpan createChip(@NonNull Context context, @NonNull CharSequence text, @Nullable Object data) {
        NimbusChipSpan chip;

        // Supplied data must be an IMember; without data a Member is built from the text, passing
        // the text as email only when it fully matches the email pattern, so a plain word gets an
        // empty email.
        IMember member = data != null ? (IMember) data : new Member(null,text.toString(), isEmailAddress(text)? text.toString() : "");
        // A normal chip needs a non-empty email-or-user-id and the listener's approval; && stops
        // at the empty check, so the listener is never asked about an empty value.
        if(!TextUtils.isEmpty(member.getEmailOrUserID()) && chipChangeListener.onBeforeChipAdding(member.getEmailOrUserID())) {
            // The normal chip shows the member's email-or-user-id rather than the raw typed text,
            // with text and background colors taken from the current theme.
            chip = new NimbusChipSpan(context, member.getEmailOrUserID(), context.getDrawable(R.drawable.ic_cancel_chips_styled),
                    member, ContextExtKtKt.getThemeColor(context, com.selvotro.cropper.R.attr.title_text_color), 0, ContextExtKtKt.getThemeColor(context, com.selvotro.cropper.R.attr.chip_color));
            chip.setShowIconOnLeft(false);
        } else {
            // Rejected or empty entries keep the original text, have no icon, use the error text
            // color and pass 0 for both icon-background and background colors.
            chip = new NimbusErrorChipSpan(context, text, null,
                    member, context.getResources().getColor(com.selvotro.cropper.R.color.chip_text_error_color), 0,0);
        }
        // Reached for both branches, so the listener is told of error chips as well as accepted
        // ones.
        if(chipChangeListener != null){
            chipChangeListener.onAddChip(chip);
        }
        return chip;
    }

    @Override
    public NimbusChipSpan createChip(@NonNull Context context, @NonNull NimbusChipSpan existingChip) {
        return new NimbusChipSpan(context, existingChip);
    }

    /**
     * Configure a chip that has already been created.
     * This method should only be used to update chips to match changes in the {@link ChipConfiguration}.
     * To create a new chip, use {@link #createChip(Context, CharSequence, Object)}
     *
     * @param chip               chip to configure.
     * @param chipConfiguration  configuration object from which certain attributes should be applied to the chip
     */
    @Override
    public void configureChip(@NonNull NimbusChipSpan chip, @NonNull ChipConfiguration chipConfiguration) {

        // A value of -1 means the configuration leaves that attribute unset; each attribute is
        // applied only when set, otherwise the chip keeps what it already has.
        int chipSpacing = chipConfiguration.getChipSpacing();
        int chipTextSize = chipConfiguration.getChipTextSize();
        int chipHeight = chipConfiguration.getChipHeight();
        int chipVerticalSpacing = chipConfiguration.getChipVerticalSpacing();
        int maxAvailableWidth = chipConfiguration.getMaxAvailableWidth();

        if (chipSpacing != -1) {
            // Spacing is split across both sides so neighbouring chips end up spacing apart;
            // integer division rounds down, so a spacing of 7 gives 3 on each side, 6 in total.
            chip.setLeftMargin(chipSpacing / 2);
            chip.setRightMargin(chipSpacing / 2);
        }
        if (chipTextSize != -1) {
            chip.setTextSize(chipTextSize);
        }
        if (chipHeight != -1) {
            chip.setChipHeight(chipHeight);
        }
        if (chipVerticalSpacing != -1) {
            chip.setChipVerticalSpacing(chipVerticalSpacing);
        }
        if (maxAvailableWidth != -1) {
            chip.setMaxAvailableWidth(maxAvailableWidth);
        }
    }

    /**
     * Requires the whole text to match Android's Patterns.EMAIL_ADDRESS (matches, not find), so an
     * address with extra words around it fails; empty or null text returns false before matching.
     */
    public static boolean isEmailAddress(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * onBeforeChipAdding returning false turns the entry into an error chip; onAddChip receives
     * every chip built from text.
     */
    public interface ChipChangeListener {
        void onAddChip(Chip chip);
        boolean onBeforeChipAdding(String newChipText);
    }
}
