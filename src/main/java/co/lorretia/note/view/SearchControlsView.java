/*
 * A search navigation bar that shows "current/total" for a list of matches, with next and previous
 * arrows. setListToSearch resets the position to the first match, refreshes the label and reports
 * that position to the SearchCallback. Each arrow tap moves the position within bounds and then
 * does the same. The whole view is GONE while the list is null or empty.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class SearchControlsView extends LinearLayout {

    // SearchCallback
    public interface SearchCallback {

        void onChoiceItem(int position);

    }

    // data
    private List<String> paths;
    /**
     * Zero-based index into paths; the arrows keep it between 0 and size - 1.
     */
    private int currentSearchPosition;

    // listener
    private SearchCallback searchListener;

    // views
    private TextView tvSearchPositionLabel;
    private View ivSearchNext;
    private View ivSearchPrevious;

    public SearchControlsView(Context context) {
        super(context);

        iniUI();
    }

    public SearchControlsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        iniUI();
    }

    public SearchControlsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iniUI();
    }

    // private methods
    private void iniUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search_controls, this, true);

        // In the layout editor, view lookup and listeners are skipped, so those fields stay null
        // there.
        if (isInEditMode()) {
            return;
        }

        tvSearchPositionLabel = findViewById(R.id.tv_search_position_label);
        ivSearchNext = findViewById(R.id.iv_arrow_next);
        ivSearchPrevious = findViewById(R.id.iv_arrow_back);

        setSearchControlsListeners();
    }

    private void setSearchControlsListeners() {
        ivSearchNext.setOnClickListener(v -> incrementSearch());

        ivSearchPrevious.setOnClickListener(v -> decrementSearch());
    }

    private void updateSearchLabel() {
        int searchMatches = paths == null ? 0 : paths.size();
        setVisibility(searchMatches == 0 ? GONE : VISIBLE);
        if (searchMatches > 0) {
            // The label is one-based: position 0 of 5 matches shows "1/5".
            tvSearchPositionLabel.setText(String.format("%s/%s", currentSearchPosition + 1, searchMatches));
        }
    }

    private void incrementSearch() {
        // At the last match the position stays put, but the label refresh and callback still run,
        // so the listener receives the same index again.
        if (paths != null && currentSearchPosition + 1 <= paths.size() - 1) {
            currentSearchPosition++;
        }

        updateSearchLabel();

        notifySearchListener();
    }

    private void decrementSearch() {
        // At the first match the position stays at 0, and the listener is still called again with
        // 0.
        if (paths != null && currentSearchPosition - 1 >= 0) {
            currentSearchPosition--;
        }

        updateSearchLabel();

        notifySearchListener();
    }

    private void notifySearchListener() {
        // The upper-bound check matters because the caller's list reference is kept as passed, so
        // the list may have shrunk since the position was set.
        if (searchListener != null && paths != null && paths.size() > 0 && currentSearchPosition < paths.size()) {
            searchListener.onChoiceItem(currentSearchPosition);
        }
    }

    // public methods
    public void setListToSearch(List<String> paths) {
        this.paths = paths;
        this.currentSearchPosition = 0;

        updateSearchLabel();

        notifySearchListener();
    }

    /**
     * Set this before setListToSearch, or the callback for the first match is missed.
     */
    public void setSearchListener(SearchCallback searchListener) {
        this.searchListener = searchListener;
    }
}
