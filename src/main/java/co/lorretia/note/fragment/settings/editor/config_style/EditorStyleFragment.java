/*
 * Lists two settings, font and font size, each with its stored value or a default label beneath.
 * Tapping a row opens a single-choice dialog whose preselected entry matches the stored value.
 * Picking an entry writes it to AppConf and reloads the list so the new value appears. No
 * presenter logic is needed, so createPresenter returns an empty anonymous BasePresenter.
 */
package co.lorretia.note.fragment.settings.editor.config_style;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ablack13.bulletor.android.widget.NimbusTextView;

import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The default text style of new notes: the font and the size, from the choices the editor's
 * format panel offers. Both are kept in AppConf.
 */
public class EditorStyleFragment extends BasePanelFragment<BaseView, BasePresenter<BaseView>> implements BaseView {

    /**
     * Row ids; the click handler built in onCreate switches on them.
     */
    private static final int FONT = 1;
    private static final int SIZE = 2;
    /**
     * Array order is the dialog's order: the index the dialog returns selects the typeface from
     * this array.
     */
    private static final NimbusTextView.TYPEFACE[] FONTS = {
            NimbusTextView.TYPEFACE.ARIAL, NimbusTextView.TYPEFACE.CALIBRI, NimbusTextView.TYPEFACE.COMIC_SANS_MS,
            NimbusTextView.TYPEFACE.OPEN_SANS_CONDENSED, NimbusTextView.TYPEFACE.COURIER_NEW, NimbusTextView.TYPEFACE.GEORGIA,
            NimbusTextView.TYPEFACE.IBM_PLEX_SANS, NimbusTextView.TYPEFACE.TAHOMA, NimbusTextView.TYPEFACE.TIMES_NEW_ROMAN,
            NimbusTextView.TYPEFACE.TREBUCHET, NimbusTextView.TYPEFACE.VERDANA};
    /**
     * Kept as strings because AppConf reads and writes the size as text and matching uses equals.
     */
    private static final String[] SIZES = {"8", "10", "12", "14", "18", "24", "36"};

    private CommonListAdapter adapter;

    @Override
    public BasePresenter<BaseView> createPresenter() {
        return new BasePresenter<BaseView>() {
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is made here, before initUI attaches it to the list. Ids other than FONT and
        // SIZE are ignored.
        adapter = new CommonListAdapter(item -> {
            switch (item.getId()) {
                case FONT:
                    showFontDialog();
                    break;
                case SIZE:
                    showSizeDialog();
                    break;
            }
        });
    }

    @Override
    public void initUI(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 1));
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Without a first toolbar, neither title nor back button is set.
        if (getToolbar1() != null) {
            getToolbar1().setTitle(getString(R.string.new_editor_def_style_menu_item_title));
            getToolbar1().setNavigation(R.drawable.ic_back_arrow_styled, () -> getActivity().onBackPressed());
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        List<CommonListItem> items = new ArrayList<>();
        items.add(new CommonListItem(FONT, R.string.text_editor_font, CommonListItem.TWO_LINE)
                .setSubText(orDefault(AppConf.get().getDefaultEditorFontStyle())));
        items.add(new CommonListItem(SIZE, R.string.text_editor_font_size, CommonListItem.TWO_LINE)
                .setSubText(orDefault(AppConf.get().getDefaultEditorFontSize())));
        adapter.setItems(items);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either shows the default label; a stored
     * "14" shows as 14.
     */
    private String orDefault(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.text_editor_style_default) : value;
    }

    private void showFontDialog() {
        String current = AppConf.get().getDefaultEditorFontStyle();
        List<String> names = new ArrayList<>();
        // -1 preselects nothing; it stays so when the stored font is empty or not in FONTS.
        int selected = -1;
        for (int i = 0; i < FONTS.length; i++) {
            names.add(FONTS[i].getTypeFaceName());
            // Matches by typeface name, the same string written on selection, so a saved font maps
            // back to its index.
            if (FONTS[i].getTypeFaceName().equals(current)) {
                selected = i;
            }
        }
        BaseDialogCompat.getInstance(getContext())
                .title(R.string.text_editor_font)
                .items(names)
                .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> {
                    // names was filled in FONTS order, so which indexes FONTS directly; picking
                    // the third entry stores the name of FONTS[2].
                    AppConf.get().setDefaultEditorFontStyle(FONTS[which].getTypeFaceName());
                    // Reloading rebuilds the rows so the new choice appears as the subtext.
                    loadContentData();
                    // Returning true accepts the selection.
                    return true;
                })
                .negativeText(R.string.text_cancel)
                .show();
    }

    private void showSizeDialog() {
        String current = AppConf.get().getDefaultEditorFontSize();
        int selected = -1;
        for (int i = 0; i < SIZES.length; i++) {
            // A stored "14" selects index 3; a size not in SIZES, such as "16", leaves -1 and
            // nothing is preselected.
            if (SIZES[i].equals(current)) {
                selected = i;
            }
        }
        BaseDialogCompat.getInstance(getContext())
                .title(R.string.text_editor_font_size)
                .items(SIZES)
                .itemsCallbackSingleChoice(selected, (dialog, view, which, text) -> {
                    // The dialog lists SIZES as given, so which indexes the array directly.
                    AppConf.get().setDefaultEditorFontSize(SIZES[which]);
                    loadContentData();
                    return true;
                })
                .negativeText(R.string.text_cancel)
                .show();
    }
}
