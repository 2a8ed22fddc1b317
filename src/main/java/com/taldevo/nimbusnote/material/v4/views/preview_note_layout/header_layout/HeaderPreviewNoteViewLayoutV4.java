package com.taldevo.nimbusnote.material.v4.views.preview_note_layout.header_layout;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.facebook.R;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

public class HeaderPreviewNoteViewLayoutV4 extends LinearLayout {

    private FolderObjDao folderObjDao;
    private TodoObjDao todoObjDao;
    private NoteObjDao noteObjDao;
    private TagObjDao tagObjDao;

    private LinearLayout llFolderContainer;
    private LinearLayout llTagsContainer;
    private LinearLayout llTodosContainer;
    private LinearLayout llInfoContainer;
    private TextView tvCurrentFolder;
    private TextView tvTagsCount;
    private TextView tvTodoCount;
    private TextView tvTitle;
    private View colorView;
    private LinearLayout llTopPanelContainer;

    /**
     * Extra upward distance used when hiding, so the panel also clears the action bar; stays 0
     * unless setup resolves the action bar size.
     */
    private float overlayTopMargin;

    /**
     * Null until setNote is called; invalidate looks the note up by this id on every call.
     */
    private String noteGlobalId;
    private OnItemClickListener onItemClickListener;

    /**
     * The DAOs are fetched before setup because setup inflates the layout, and invalidate can run
     * after that.
     */
    public HeaderPreviewNoteViewLayoutV4(Context context) {
        super(context);
        this.folderObjDao = DaoProvider.getFolderObjDao();
        this.todoObjDao = DaoProvider.getTodoObjDao();
        this.noteObjDao = DaoProvider.getNoteObjDao();
        this.tagObjDao = DaoProvider.getTagObjDao();
        setup();
    }

    public HeaderPreviewNoteViewLayoutV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.folderObjDao = DaoProvider.getFolderObjDao();
        this.todoObjDao = DaoProvider.getTodoObjDao();
        this.noteObjDao = DaoProvider.getNoteObjDao();
        this.tagObjDao = DaoProvider.getTagObjDao();
        setup();
    }

    private void setup() {
        // The action bar height is only added for the one-panel activity or a smart screen, and
        // only if the theme resolves the attribute; otherwise hiding moves the panel by its own
        // height alone.
        if (getContext() instanceof OnePanelActivity || DeviceUtils.isSmartScreen(getContext())) {
            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                overlayTopMargin = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        initUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(com.bvblogic.nimbusnote.R.layout.v4_header_preview_note_view, this, true);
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
        if (DeviceUtils.isSmartScreen(getContext())) {
            llTodosContainer.setVisibility(View.GONE);
        }
    }

    public void setNote(String globalId) {
        noteGlobalId = globalId;
        invalidate();
    }

    /**
     * Re-queries the note, so each call reflects current database counts; if no note matches the
     * id, the fields and listeners keep their previous values.
     */
    @Override
    public void invalidate() {
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        if (noteObj != null) {
            fillFolderContainer(noteObj);
            fillTagsCountContainer(noteObj);
            fillTodosCountContainer(noteObj);
            fillTitleContainer(noteObj);
            // Each listener reads onItemClickListener when tapped, so a listener set after
            // invalidate still receives clicks; repeated invalidate calls just replace these click
            // listeners.
            llFolderContainer.setOnClickListener(view -> {
                if (onItemClickListener != null) onItemClickListener.onClick(TYPE.CHANGE_FOLDER);
            });
            llTagsContainer.setOnClickListener(view -> {
                if (onItemClickListener != null) onItemClickListener.onClick(TYPE.CHANGE_TAGS);
            });
            llTodosContainer.setOnClickListener(view -> {
                if (onItemClickListener != null) onItemClickListener.onClick(TYPE.OPEN_TODOS);
            });
            llInfoContainer.setOnClickListener(view -> {
                if (onItemClickListener != null) onItemClickListener.onClick(TYPE.NOTE_INFO);
            });
        }
    }

    private void fillFolderContainer(NoteObj noteObj) {
        if (noteObj != null) {
            FolderObj folderObj = folderObjDao.get(noteObj.realmGet$parentId());
            // If the folder is missing, the folder label keeps whatever text it showed before,
            // possibly from an earlier note.
            if (folderObj != null) {
                tvCurrentFolder.setText(folderObj.getTitle());
            }
        }
    }

    private void fillTagsCountContainer(NoteObj noteObj) {
        int noteTagsCount = tagObjDao.getNoteTagsCount(noteObj.realmGet$globalId());
        tvTagsCount.setText(String.valueOf(noteTagsCount));
    }

    private void fillTodosCountContainer(NoteObj noteObj) {
        long noteTagsCount = todoObjDao.getNoteActiveTodoCount(noteObj.realmGet$globalId());
        tvTodoCount.setText(String.valueOf(noteTagsCount));
    }

    private void fillTitleContainer(NoteObj noteObj) {
        tvTitle.setText(noteObj.getTitle());
        colorView.setBackgroundColor(noteObj.getColorInt());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The measured height is read 10 ms after posting rather than at once, giving a pending layout
     * pass a chance to run first. It is then divided by density and truncated to whole dp, for
     * example 168 px at density 3.0 gives 56.
     */
    public void calculatePanelHeight(OnHeightCallback heightCallback) {
        postDelayed(() -> {
            if (heightCallback != null)
                heightCallback.onPanelHeightReady((int) (llTopPanelContainer.getMeasuredHeight() / DeviceUtils.getDensity()));
        }, 10L);
    }

    public void changeVisibility(boolean isVisible) {
        // The choice is posted so the animation starts from the view's message queue rather than
        // inside the caller's current work.
        post(() -> {
            if (isVisible) {
                showPanel();
            } else {
                hidePanel();
            }
        });
    }

    private void showPanel() {
        // KitKat-only devices fade the alpha over 100 ms instead of sliding; other devices animate
        // translationY back to 0, undoing hidePanel.
        if (DeviceUtils.isKitKatOnly()) {
            this.animate()
                    .alpha(1f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(2));
        } else {
            this.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2));
        }
    }

    private void hidePanel() {
        if (DeviceUtils.isKitKatOnly()) {
            this.animate()
                    .alpha(0f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator(2));
        } else {
            // The slide distance is the panel height plus overlayTopMargin, so a 200 px panel with
            // a 56 px action bar moves to translationY -256.
            float value = getHeight() + overlayTopMargin;
            this.animate()
                    .translationY(- value)
                    .setInterpolator(new AccelerateInterpolator(2));
        }
    }

    public enum TYPE {
        CHANGE_FOLDER, CHANGE_TAGS, OPEN_TODOS, NOTE_INFO
    }

    public interface OnItemClickListener {
        void onClick(TYPE type);
    }

    public interface OnHeightCallback {
        void onPanelHeightReady(int height);
    }

}
