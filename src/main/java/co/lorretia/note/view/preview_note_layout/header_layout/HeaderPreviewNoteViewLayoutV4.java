package co.lorretia.note.view.preview_note_layout.header_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.lorretia.core.base.ui.activity.base.BaseOnePanelActivity;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.view.SearchControlsView;

import com.selvotro.cropper.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderPreviewNoteViewLayoutV4 extends LinearLayout {

    public enum TYPE {
        CHANGE_FOLDER,
        CHANGE_TAGS,
        OPEN_TODOS,
        NOTE_INFO
    }

    /**
     * Set by setNote and read by invalidateView, so it must be set before invalidateView is called
     * directly.
     */
    private String noteGlobalId;

    private TextView  tvTitle;
    private TextView  tvCurrentFolder;
    private TextView  tvTagsCount;
    private TextView  tvTodoCount;
    private LinearLayout llFolderContainer;
    private LinearLayout llTagsContainer;
    private LinearLayout llTodosContainer;
    private LinearLayout llInfoContainer;
    private View        llTopPanelContainer;

    private View colorView;
    private View noteInfoHolderContainer;
    private SearchControlsView noteSearchView;

    /**
     * The DAOs are taken from DaoProvider in each constructor before setup runs.
     */
    private FolderObjDao folderObjDao;
    private TodoObjDao todoObjDao;
    private NoteObjDao noteObjDao;

    // Action bar height added to the hide offset when the panel overlays the toolbar
    private float overlayTopMargin;

    private OnItemClickListener onItemClickListener;

    public HeaderPreviewNoteViewLayoutV4(Context context) {
        super(context);
        folderObjDao = DaoProvider.getFolderObjDao();
        todoObjDao = DaoProvider.getTodoObjDao();
        noteObjDao = DaoProvider.getNoteObjDao();
        setup();
    }

    public HeaderPreviewNoteViewLayoutV4(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        folderObjDao = DaoProvider.getFolderObjDao();
        todoObjDao = DaoProvider.getTodoObjDao();
        noteObjDao = DaoProvider.getNoteObjDao();
        setup();
    }

    private void setup() {

        // The action bar height is added only for one-panel activities and smart screens, and only
        // when the theme resolves the attribute. Otherwise it stays 0, and hiding moves the panel
        // by its own height alone.
        if (getContext() instanceof BaseOnePanelActivity ||
                DeviceUtils.isSmartScreen(getContext())) {
            TypedValue actionbarSizeTypedValue = new TypedValue();
            if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, actionbarSizeTypedValue, true)) {
                // complexToDimensionPixelSize turns the theme's dimension into whole pixels for
                // this display, so 56dp at density 3 becomes 168.
                overlayTopMargin = TypedValue.complexToDimensionPixelSize(actionbarSizeTypedValue.data, getResources().getDisplayMetrics());
            }
        }

        initUI();
    }

    private void initUI() {


        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(com.bvblogic.nimbusnote.R.layout.v4_header_preview_note_view, this, true);
        tvCurrentFolder = findViewById(com.bvblogic.nimbusnote.R.id.tv_nimbus_label_action);
        tvTagsCount = findViewById(com.bvblogic.nimbusnote.R.id.tv_tags_count);
        tvTodoCount = findViewById(com.bvblogic.nimbusnote.R.id.tv_todo_count);
        tvTitle = findViewById(com.bvblogic.nimbusnote.R.id.tv_title);
        colorView = findViewById(com.bvblogic.nimbusnote.R.id.color_view);
        llTopPanelContainer = findViewById(com.bvblogic.nimbusnote.R.id.top_panel_container);
        llFolderContainer = findViewById(com.bvblogic.nimbusnote.R.id.ll_change_folder_container);
        llTagsContainer = findViewById(com.bvblogic.nimbusnote.R.id.ll_change_tag_container);
        llTodosContainer = findViewById(com.bvblogic.nimbusnote.R.id.ll_todo_container);
        llInfoContainer = findViewById(com.bvblogic.nimbusnote.R.id.ll_info_container);

        noteInfoHolderContainer = findViewById(com.bvblogic.nimbusnote.R.id.ll_note_info_holder);
        noteSearchView = findViewById(com.bvblogic.nimbusnote.R.id.search_controls_holder);

        if(DeviceUtils.isSmartScreen(getContext())){
            llTodosContainer.setVisibility(GONE);
        }

        if (isInEditMode()) {
            return;
        }
    }

    public void setNote(String globalId) {
        this.noteGlobalId = globalId;
        invalidateView();
    }

    /**
     * If no note matches the id, nothing is updated and no click handlers are attached. Handlers
     * read onItemClickListener when tapped, so setOnItemClickListener works whether it is called
     * before or after this.
     */
    public void invalidateView() {

        NoteObj objNote = this.noteObjDao.getUserModel( this.noteGlobalId);
        if (objNote != null) {
            fillFolderContainer(objNote);
            fillTagsCountContainer(objNote);
            fillTodosCountContainer(objNote);
            fillTitleContainer(objNote);

            llFolderContainer.setOnClickListener(view1 -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(TYPE.CHANGE_FOLDER);
                }
            });

            llTagsContainer.setOnClickListener(view1 -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(TYPE.CHANGE_TAGS);
                }
            });

            llTodosContainer.setOnClickListener(view1 -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(TYPE.OPEN_TODOS);
                }
            });

            llInfoContainer.setOnClickListener(view1 -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(TYPE.NOTE_INFO);
                }
            });
        }
    }

    private void fillFolderContainer(NoteObj noteObject) {
        FolderObj folderObject;
        if (noteObject != null) {
            // The folder is looked up by the note's parent id. If none is found, the folder label
            // keeps its previous text.
            folderObject = this.folderObjDao.getUserModel( noteObject.getParentId());
            if (folderObject != null) {
                tvCurrentFolder.setText(folderObject.getTitle());
            }
        }
    }

    private void fillTagsCountContainer(NoteObj noteObject) {
        int tagCount = noteObject.getTags().size();
        tvTagsCount.setText(String.valueOf(tagCount));
    }

    private void fillTodosCountContainer(NoteObj noteObject) {
        long activeTaskCount = this.todoObjDao.getNoteActiveTodoCount( noteObject.getGlobalId());
        tvTodoCount.setText(String.valueOf(activeTaskCount));
    }

    private void fillTitleContainer(NoteObj noteObject) {
        tvTitle.setText(noteObject.getTitle());
        colorView.setBackgroundColor(noteObject.getColorInt());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * The measured height is read 10 ms later on the UI thread, which gives layout a chance to
     * run. The pixel height is divided by the density to give dp, so 336 px at density 3 reports
     * 112. The callback null check happens inside the delayed task.
     */
    public void calculatePanelHeight(OnHeightCallback callback){
        postDelayed(()->{
            if(callback != null){
                int height = (int) (llTopPanelContainer.getMeasuredHeight()/DeviceUtils.getDensity());
                callback.onPanelHeightReady(height);
            }
        }, 10);
    }

    /**
     * Posted so the animation starts after pending layout work, which lets hidePanel read a
     * measured height.
     */
    public void changeVisibility(boolean isVisible) {
        post(() -> {
            if (isVisible) {
                showPanel();
            } else {
                hidePanel();
            }
        });
    }

    private void showPanel() {
        // On KitKat the panel fades over 100 ms instead of sliding. On newer versions it slides
        // back to its resting position with the default duration.
        if (DeviceUtils.isKitKatOnly()) {
            this.animate()
                    .alpha(1.f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(2f));
        } else {
            this.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2f));
        }
    }

    private void hidePanel() {
        if (DeviceUtils.isKitKatOnly()) {
            this.animate()
                    .alpha(0f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(2f));
        } else {
            // The panel slides up by its own height plus the overlay margin. For example, a 120 px
            // panel plus a 168 px action bar gives translationY -288, so the panel also clears the
            // toolbar area.
            float toolbarHeight = getHeight() + overlayTopMargin;
            this.animate()
                    .translationY(-toolbarHeight)
                    .setInterpolator(new AccelerateInterpolator(2f));
        }
    }

    /**
     * Swaps the note info area for the search controls and clears the word list. Because
     * setListToSearch hides the controls for an empty list, they stay hidden until a non-empty
     * list is passed.
     */
    public void setSearchMode(boolean b) {

        noteInfoHolderContainer.setVisibility(b ? GONE: VISIBLE);
        noteSearchView.setVisibility(b ? VISIBLE: GONE);
        setListToSearch(new ArrayList<>());
        requestLayout();

    }

    /**
     * The controls are visible only for a non-null, non-empty list; a null or empty list hides
     * them.
     */
    public void setListToSearch(List<String> words){
        noteSearchView.setListToSearch(words);

        if(words != null && words.size() != 0){
            noteSearchView.setVisibility(VISIBLE);
        } else {
            noteSearchView.setVisibility(GONE);
        }
    }

    public void setSearchListener(SearchControlsView.SearchCallback listener){
        noteSearchView.setSearchListener(listener);
    }

    public interface OnItemClickListener {
        void onClick(TYPE type);
    }

    public interface OnHeightCallback {
        void onPanelHeightReady(int height);
    }

}
