/*
 * Chip validator for the invite field that keeps ChipifyingNachoValidator's behaviour as is, since
 * isValid only delegates to the parent.
 */
package co.lorretia.nimbusnote.fragment.workspace.invite.chips;

import android.support.annotation.NonNull;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;
import com.hootsuite.nachos.validator.ChipifyingNachoValidator;

public class NimbusChipsValidator extends ChipifyingNachoValidator {

    @Override
    public boolean isValid(@NonNull ChipTokenizer chipTokenizer, CharSequence text) {
        return super.isValid(chipTokenizer, text);
    }
}
