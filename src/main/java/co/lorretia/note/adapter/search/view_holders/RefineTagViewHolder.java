package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

/**
 * Multi-select row of a tag: its title and its notes count, filled in by the caller.
 */
public class RefineTagViewHolder extends MultiSelectViewHolder {
    public TextView text1;
    public TextView text2;

    public RefineTagViewHolder(View itemView) {
        super(itemView);

        text1 = itemView.findViewById(R.id.text1);
        text2 = itemView.findViewById(R.id.text2);
    }
}
