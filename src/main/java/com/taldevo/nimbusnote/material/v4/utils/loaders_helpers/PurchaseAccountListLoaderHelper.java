/*
 * Builds a new, fixed list of four purchase items from app resources, each pairing a drawable with
 * a label and a description string. The caller passes its fragment, and the fragment's activity
 * supplies the Context for every string lookup.
 */
package com.taldevo.nimbusnote.material.v4.utils.loaders_helpers;

import ablack13.blackhole_core.BH_FragmentViewer;

import android.content.Context;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.utils.factories.PurchaseListItemFactory.PurchaseItem;

import java.util.ArrayList;

public class PurchaseAccountListLoaderHelper {

    /**
     * The fragment must be attached, because a null getActivity() would throw a
     * NullPointerException inside getString. Each call returns a fresh list in a fixed order:
     * notes, attachments, note size, support.
     */
    public static ArrayList<PurchaseItem> getListData(BH_FragmentViewer fragment) {

        ArrayList<PurchaseItem> data = new ArrayList<>();

        data.add(new PurchaseItem(
                R.drawable.traffic,
                getString(fragment.getActivity(), R.string.text_more_notes_label),
                getString(fragment.getActivity(), R.string.text_more_notes_text)));

        data.add(new PurchaseItem(
                R.drawable.attachments,
                getString(fragment.getActivity(), R.string.text_large_attachments_label),
                getString(fragment.getActivity(), R.string.text_large_attachments_text)));

        data.add(new PurchaseItem(
                R.drawable.note_size,
                getString(fragment.getActivity(), R.string.text_more_info_in_every_note_label),
                getString(fragment.getActivity(), R.string.text_more_info_in_every_note_text)));

        data.add(new PurchaseItem(
                R.drawable.support,
                getString(fragment.getActivity(), R.string.text_priority_support_label),
                getString(fragment.getActivity(), R.string.text_priority_support_text)));

        return data;
    }

    /**
     * Resolves the id through the context's Resources, which throw Resources.NotFoundException for
     * an unknown id.
     */
    private static String getString(Context context, int stringResId) {
        return context.getResources().getString(stringResId);
    }
}
