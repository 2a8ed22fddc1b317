package co.lorretia.nimbusnote.fragment.workspace.invite.chips;

import android.content.Context;

import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;

/**
 * Turns the invitation input's tokens into member chips made by NimbusChipSpanChipCreator, which
 * reports each new chip to the listener.
 */
public class NimbusSpanChipTokenizer extends SpanChipTokenizer<NimbusChipSpan> {

    public NimbusSpanChipTokenizer(Context context, NimbusChipSpanChipCreator.ChipChangeListener chipChangeListener) {
        super(context, new NimbusChipSpanChipCreator(chipChangeListener), NimbusChipSpan.class);
    }
}
