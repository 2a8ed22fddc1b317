/*
 * Stores the note app's user settings and per-widget state as key/value entries through the get,
 * put, contains and remove helpers of the BHAppConf base class. One instance is created by init
 * and handed out by get. Most members are getter/setter pairs over one fixed key, with the default
 * supplied at read time. Per-widget, per-workspace and per-scroll settings append an id to a key
 * prefix, and the folder-expansion and note-preview maps are kept as one Gson JSON string that is
 * rewritten whole on each change. A few settings are forwarded to the NimbusSDK account manager or
 * to the BHAppConf instance instead of being stored here, and some reads are gated by develop mode
 * or checked against the folder and workspace DAOs.
 */
package co.lorretia.note.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.lorretia.core.utils.BHAppConf;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Preset;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.widgets.commons.Widgets;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.tables.FolderObj;

import com.selvotro.cropper.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppConf
extends BHAppConf {
    private static final String ATTACHMENT_GLOBAL_ID = "attachment_global_id";
    private static final String KEY_AUTOSYNC_DISABLED_AFTER_BACKUP = "autosync_disabled_after_backup";
    private static final String AUTOMATIC_OPEN_TODO = "automatic_open_todo";
    private static final String CRYPT_PASSWORD_TYPE_ASK_VALUE = "cptav";
    private static final String CURRENT_VISIBLE_FRAME_IN_WIDGET = "current_visible_frame_in_widget";
    private static final String DEFAULT_FOLDER = "default_folder";
    private static final String DEVICE_UNIQUE_ID = "device_unique_id";
    private static final String DEFAULT_SCREEN = "default_screen";
    private static final String DEFAULT_SCREEN_GLOBAL_ID = "default_screen_global_id";
    private static final String EDITOR_AUTOSAVE = "editor_autosave";
    private static final String EDITOR_CURSOR_POSITION = "editor_cursor_position";
    private static final String EDITOR_DEFAULT_FONT_SIZE = "editor_default_font_size";
    private static final String EDITOR_DEFAULT_FONT_STYLE = "editor_default_font_style";
    private static final String EDITOR_DEFAULT_TAGS = "editor_default_tags";
    private static final String EDITOR_SCALE_IMAGES = "editor_scale_images";
    private static final String EXPAND_FAB_COUNT = "expand_fab_count";
    private static final String FOLDERS_EXPAND_STATE = "folders_expand_state";
    private static final String IMAGE_QUALITY_LEVEL = "IMAGE_QUALITY_LEVEL";
    private static final String IS_ADD_LOCATION_FOR_NEW_NOTES_ACTIVE = "is_add_location_for_new_notes_active";
    private static final String IS_LOCATION_PERMISSION_ACTIVE = "is_location_permission_active";
    private static final String IS_EDITOR_HEADER_ENABLED = "is_editor_header_enabled";
    private static final String IS_ENCRYPTION_WARNING_ALLERT_SHOWED = "is_encryption_warning_allert_showed";
    private static final String IS_MARKDOWN_ACTIVE = "is_editor_markdown_active";
    private static final String IS_OLD_EDITOR_ENABLED = "is_old_editor_enabled";
    private static final String IS_USER_TRANSFER_NOTE_PREVIOUSLY = "is_user_transfer_note_previously";
    private static final String IS_WHAT_NEWS_WORKSPACE_SHOWED = "is_what_news_workspace_showed";
    private static final String KEY_NEED_4X_DB_MIGRATION = "need_4x_db_migration";
    private static final String KEY_SYNC_IMPORTED_DATA_ENABLED = "sync_imported_data_enabled";
    private static final String LOCATION_IS_UNAVAILABLE_NEVER_ASK_AGAIN = "location_is_unavailable_never_ask_again";
    private static final String MIGRATE_PREVIEW_MAP = "migrate_preview_map";
    private static final String NEED_SHOW_INVITE_MEMBERS_TOOLTIP = "need_show_invite_members_tooltip";
    private static final String NEED_SHOW_NOTES_FAVORITES_BAR = "need_to_show_notes_favorites_bar";
    private static final String NEED_TO_SHOW_FOLDERS_CREATE_SUBFOLDER_TOOLTIP = "need_to_show_folders_create_subfolder_tooltip";
    private static final String NEED_TO_SHOW_MIUI_PERMISSIONS_WARNING = "need_to_show_xiaomi_permissions_warning";
    private static final String NEED_TO_SHOW_PLACES_TOOLTIP = "need_to_show_places_tooltip";
    private static final String NEED_TO_SHOW_PLACE_REMINDER_TOOLTIP = "need_to_show_place_reminder_tooltip";
    private static final String NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_DOCUMENT = "need_to_show_search_features_after_add_document";
    private static final String NEED_TO_SHOW_SEARCH_FEATURES_AFTER_ADD_IMAGE = "need_to_show_search_features_after_add_image";
    private static final String NEED_TO_SHOW_SEARCH_FEATURES_CARD = "need_to_show_search_features_card";
    private static final String NEED_TO_SHOW_SELECT_CRYPT_KEY_DIALOG_TIP_ITEM = "need_to_show_select_crypt_key_dialog_tip_item";
    private static final String NEED_TO_SHOW_TODO_TOOLTIP = "need_to_show_todo_tooltip";
    private static final String NIMBUS_NOTE_3_0_TUTORIAL = "NimbusNote_3.0_tutorial";
    private static final String NOTES_LIST_VIEW_MODE = "notes_list_view_mode";
    private static final String NOTES_LIST_VIEW_SHOW_TAGS = "notes_list_view_show_tags";
    private static final String NOTES_PREVIEW_MAP = "notes_preview_map";
    private static final String NOTE_ONE_WIDGET_FOLDER = "note_one_widget_folder";
    private static final String NOTE_ONE_WIDGET_NOTE = "note_one_widget_note";
    private static final String NOTE_ONE_WIDGET_VISIBILITY = "note_one_widget_visibility";
    private static final String ONLY_MANUAL_SYNC = "manual_sync";
    private static final String OPEN_APP_AFTER_SHARED = "OPEN_APP_AFTER_SHARED";
    private static final String QUICK_NOTE_WIDGET_ITEM_AUDIO = "quick_note_widget_item_audio";
    private static final String QUICK_NOTE_WIDGET_ITEM_CAMERA = "quick_note_widget_item_camera";
    private static final String QUICK_NOTE_WIDGET_ITEM_PAINTER = "quick_note_widget_item_painter";
    private static final String QUICK_NOTE_WIDGET_ITEM_PLACE_REMINDER = "quick_note_widget_item_place_reminder";
    private static final String QUICK_NOTE_WIDGET_ITEM_TEXT = "quick_note_widget_item_text";
    private static final String QUICK_NOTE_WIDGET_ITEM_TIME_REMINDER = "quick_note_widget_item_time_reminder";
    private static final String QUICK_NOTE_WIDGET_ITEM_TODO = "quick_note_widget_item_todo";
    private static final String QUICK_NOTE_WIDGET_ITEM_VIDEO = "quick_note_widget_item_video";
    private static final String READ_MODE_FOR_TEST = "read_mode_for_test";
    private static final String RECORDER_AUDIO_QUALITY = "recorder_audio_quality";
    private static final String REMINDER_SOUND = "reminder_sound";
    private static final String REMINDER_VIBRATION = "reminder_vibration";
    private static final String SEARCH_IN_NOTE_TEXT = "search_in_note_text";
    private static final String SEARCH_IN_TRASH = "search_in_trash";
    private static final String SECRET_MODE = "SECRET_MODE";
    private static final String SHOWED_AUDIO_TOOLTIP = "showed_audio_toolip";
    private static final String SHOWED_CREATE_TAG_TOOLTIP = "showed_create_tag_toolip";
    private static final String SHOWED_VIDEO_TOOLTIP = "showed_video_toolip";
    private static final String SHOWED_WELCOME_SCREEN = "showed_welcome_screen";
    private static final String SHOW_FORMAT_PANEL = "show_format_panel";
    private static final String SORT_FOLDER_TYPE = "sort_folder_type";
    private static final String SORT_FOLDER_TYPE_COLOR = "sort_folder_type_color";
    private static final String SORT_NOTE_TYPE = "sort_note_type";
    private static final String SORT_NOTE_TYPE_COLOR = "sort_note_type_color";
    private static final String SORT_TAG_TYPE = "sort_tag_type";
    private static final String TODO_SHOW_COMPLETED_TODO = "todo_show_completed_todo";
    private static final String TOP_SCROLL = "topScroll_";
    private static final String USE_LOG_OVERLAY = "use_log_overlay";
    private static final String USE_TOKEN_INPUT = "use_token_input";
    private static final String WAS_WORKSPACE_ONCE_CHANGE = "was_workspace_once_change";
    private static final String WEBVIEW_ONE_COLUMN_VIEW = "webview_one_column_view";
    private static final String WHATS_NEW_SHOWED = "WHATS_NEW_SHOWED";
    private static final String WIDGET_DARK_THEME = "widget_theme";
    private static final String WIDGET_DEFAULT_TAB = "widget_default_tab";
    private static final String WIDGET_INSTANCE = "widget_instance";
    private static final String WIDGET_TEXT_SIZE = "widget_text_size";
    private static final String WIDGET_TRANSPARENCY = "widget_transparency";
    private static final String WIDGET_WORKSPACE = "widget_workspace";
    /**
     * The single instance; it stays null until init runs, and get returns it as is.
     */
    private static AppConf APP_CONF;
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * The flag is stored in any build mode, but useLogOverlay ignores it unless develop mode is
     * on.
     */
    public void setUseLogOverlay(boolean enabled) {
        this.putBoolean("use_log_overlay", enabled);
    }

    /**
     * The result is true only in develop mode, even though the stored flag defaults to true.
     */
    public boolean useLogOverlay() {
        return this.getBoolean("use_log_overlay", true) && co.lorretia.core.utils.Utils.isDevelopMode();
    }

    public void setUseTokenInput(boolean enabled) {
        this.putBoolean("use_token_input", enabled);
    }

    /**
     * Uses the same develop-mode gate as the log overlay, so a stored true has no effect outside
     * develop mode and an unset flag counts as true inside it.
     */
    public boolean useTokenInput() {
        return this.getBoolean("use_token_input", true) && co.lorretia.core.utils.Utils.isDevelopMode();
    }

    /**
     * Private, so the only way to get an instance is init followed by get.
     */
    private AppConf(Context context) {
        super(context, null);
    }

    /**
     * Each call replaces the held instance, so it should run once, before any caller uses get, or
     * that caller receives null.
     */
    public static void init(Context context) {
        APP_CONF = new AppConf(context);
    }

    public static AppConf get() {
        return APP_CONF;
    }

    /**
     * When no position has been saved, the position read back is 1, not 0.
     */
    public int getEditorCursorPosition() {
        return this.getInt("editor_cursor_position", 1);
    }

    public void setEditorCursorPosition(int position) {
        this.putInt("editor_cursor_position", position);
    }

    public void setDefaultEditorFontStyle(String fontStyle) {
        this.putString("editor_default_font_style", fontStyle);
    }

    /**
     * An empty string comes back until a style is stored; the font size getter below behaves the
     * same way.
     */
    public String getDefaultEditorFontStyle() {
        return this.getString("editor_default_font_style", "");
    }

    public void setDefaultEditorFontSize(String fontSize) {
        this.putString("editor_default_font_size", fontSize);
    }

    public String getDefaultEditorFontSize() {
        return this.getString("editor_default_font_size", "");
    }

    /**
     * The whole map lives in one preference as JSON. When nothing is stored, "{}" parses to an
     * empty HashMap that callers can modify, which setFolderExpandState relies on.
     */
    public Map<String, Boolean> getFoldersExpandState() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic HashMap<String, Boolean> type so Gson
        // builds a map with those value types rather than a raw one.
        TypeToken<HashMap<String, Boolean>> typeToken = new TypeToken<HashMap<String, Boolean>>(){};
        return gson.fromJson(this.getString("folders_expand_state", "{}"), typeToken.getType());
    }

    /**
     * Parsed afresh on every call. A map that has been changed is not written back until
     * setPreview stores it.
     */
    public Map<String, String> getPreviewMap() {
        Gson gson = new Gson();
        TypeToken<HashMap<String, String>> typeToken = new TypeToken<HashMap<String, String>>(){};
        return gson.fromJson(this.getString("notes_preview_map", "{}"), typeToken.getType());
    }

    /**
     * Reads the whole preview map, edits one entry and writes the whole map back as JSON. For
     * example, setPreview("n1", "Hello") adds or replaces n1, while setPreview("n1", null) or
     * setPreview("n1", "") removes it.
     */
    public void setPreview(String noteId, String preview) {
        Map<String, String> map = this.getPreviewMap();
        // TextUtils.isEmpty treats both null and "" as empty, so either one deletes the note's
        // entry instead of storing a blank preview.
        if (TextUtils.isEmpty(preview)) {
            map.remove(noteId);
        } else {
            map.put(noteId, preview);
        }
        this.putString("notes_preview_map", new Gson().toJson(map));
    }

    /**
     * False until setPreviewMigrationDone runs. There is no setter here that turns it back to
     * false.
     */
    public boolean hasPreviewMigration() {
        return this.getBoolean("migrate_preview_map", false);
    }

    public void setPreviewMigrationDone() {
        this.putBoolean("migrate_preview_map", true);
    }

    /**
     * Read-modify-write of the JSON map. With stored {"a":true}, calling setFolderExpandState("b",
     * false) stores {"a":true,"b":false}, and a repeated folder id overwrites its earlier value.
     */
    public void setFolderExpandState(String folderId, boolean expanded) {
        Map<String, Boolean> map = this.getFoldersExpandState();
        map.put(folderId, expanded);
        this.putString("folders_expand_state", new Gson().toJson(map));
    }

    /**
     * A random id made on the first call and kept from then on; it names this installation.
     */
    public String getDeviceUniqueID() {
        String id = this.getString(DEVICE_UNIQUE_ID, null);
        // A stored empty string counts as missing too, so it is replaced by a new random UUID that
        // is persisted before being returned.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            this.putString(DEVICE_UNIQUE_ID, id);
        }
        return id;
    }

    /**
     * The widest a note's card in the notes list can be: the screen's width in pixels.
     */
    public int getNoteViewHolderMaxWidth() {
        return App.getGlobalAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isShowCompletedTodo() {
        return this.getBoolean("todo_show_completed_todo", true);
    }

    public void setShowCompletedTodo(boolean enabled) {
        this.putBoolean("todo_show_completed_todo", enabled);
    }

    /**
     * Per-widget keys append the numeric widget id directly to the prefix. Widget 7's text item,
     * for example, uses the key "quick_note_widget_item_text7". The seven setters below follow the
     * same pattern.
     */
    public void setShowNoteWidgetItemText(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_text" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemTodo(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_todo" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemCamera(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_camera" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemAudio(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_audio" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemVideo(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_video" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemPainter(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_painter" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemTimeReminder(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_time_reminder" + widgetId, enabled);
    }

    public void setShowNoteWidgetItemPlaceReminder(int widgetId, boolean enabled) {
        this.putBoolean("quick_note_widget_item_place_reminder" + widgetId, enabled);
    }

    /**
     * Deleting the key makes the matching isNeedShow getter fall back to its default again, rather
     * than to the last stored value.
     */
    public void removeShowNoteWidgetItemText(int widgetId) {
        this.remove("quick_note_widget_item_text" + widgetId);
    }

    public void removeShowNoteWidgetItemTodo(int widgetId) {
        this.remove("quick_note_widget_item_todo" + widgetId);
    }

    public void removeShowNoteWidgetItemCamera(int widgetId) {
        this.remove("quick_note_widget_item_camera" + widgetId);
    }

    public void removeShowNoteWidgetItemAudio(int widgetId) {
        this.remove("quick_note_widget_item_audio" + widgetId);
    }

    public void removeShowNoteWidgetItemVideo(int widgetId) {
        this.remove("quick_note_widget_item_video" + widgetId);
    }

    public void removeShowNoteWidgetItemPainter(int widgetId) {
        this.remove("quick_note_widget_item_painter" + widgetId);
    }

    public void removeShowNoteWidgetItemTimeReminder(int widgetId) {
        this.remove("quick_note_widget_item_time_reminder" + widgetId);
    }

    public void removeShowNoteWidgetItemPlaceReminder(int widgetId) {
        this.remove("quick_note_widget_item_place_reminder" + widgetId);
    }

    public boolean isFoldersTagsHeaderEnabled() {
        return this.getBoolean("is_editor_header_enabled", true);
    }

    public void setFoldersTagsHeaderEnabled(boolean enabled) {
        this.putBoolean("is_editor_header_enabled", enabled);
    }

    /**
     * Text, to-do, camera and audio items are shown by default on every device.
     */
    public boolean isNeedShowNoteWidgetItemText(int widgetId) {
        return this.getBoolean("quick_note_widget_item_text" + widgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemTodo(int widgetId) {
        return this.getBoolean("quick_note_widget_item_todo" + widgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemCamera(int widgetId) {
        return this.getBoolean("quick_note_widget_item_camera" + widgetId, true);
    }

    public boolean isNeedShowNoteWidgetItemAudio(int widgetId) {
        return this.getBoolean("quick_note_widget_item_audio" + widgetId, true);
    }

    /**
     * Video, painter, time reminder and place reminder items default to the device type. They show
     * on tablets and stay hidden on other devices until explicitly set.
     */
    public boolean isNeedShowNoteWidgetItemVideo(int widgetId) {
        return this.getBoolean("quick_note_widget_item_video" + widgetId, this.isTablet());
    }

    public boolean isNeedShowNoteWidgetItemPainter(int widgetId) {
        return this.getBoolean("quick_note_widget_item_painter" + widgetId, this.isTablet());
    }

    public boolean isNeedShowNoteWidgetItemTimeReminder(int widgetId) {
        return this.getBoolean("quick_note_widget_item_time_reminder" + widgetId, this.isTablet());
    }

    public boolean isNeedShowNoteWidgetItemPlaceReminder(int widgetId) {
        return this.getBoolean("quick_note_widget_item_place_reminder" + widgetId, this.isTablet());
    }

    /**
     * Tablet is the negation of the isSmart boolean resource, so it is true exactly when that
     * resource is false.
     */
    public boolean isTablet() {
        return !App.resources().getBoolean(R.bool.isSmart);
    }

    public void setAddDefaultTagsForNewNote(boolean enabled) {
        this.putBoolean("editor_default_tags", enabled);
    }

    public boolean isNeedToAddDefaultTagsForNewNote() {
        return this.getBoolean("editor_default_tags", true);
    }

    public void setEditorAutosaveEnabled(boolean enabled) {
        this.putBoolean("editor_autosave", enabled);
    }

    public boolean isNeedAutosaveInEditor() {
        return this.getBoolean("editor_autosave", true);
    }

    public void setShowFormatPanel(boolean enabled) {
        this.putBoolean("show_format_panel", enabled);
    }

    /**
     * Stored inverted under the "disabled after backup" key. Calling setAutosyncEnabled(true)
     * writes false, and setAutosyncEnabled(false) writes true.
     */
    public void setAutosyncEnabled(boolean enabled) {
        putBoolean(KEY_AUTOSYNC_DISABLED_AFTER_BACKUP, !enabled);
    }

    /**
     * Reads the inverted flag written by setAutosyncEnabled. It is false, meaning autosync is not
     * disabled, until that setter has been called with false.
     */
    public boolean isAutosyncDisabledAfterBackup() {
        return getBoolean(KEY_AUTOSYNC_DISABLED_AFTER_BACKUP, false);
    }

    public boolean isShowFormatPanel() {
        return this.getBoolean("show_format_panel", true);
    }

    public void setNeed4xDbMigration(boolean enabled) {
        this.putBoolean("need_4x_db_migration", enabled);
    }

    /**
     * False until setNeed4xDbMigration(true) is called.
     */
    public boolean isNeed4xDbMigration() {
        return this.getBoolean("need_4x_db_migration", false);
    }

    public boolean isWelcomeScreenShowed() {
        return this.getBoolean("showed_welcome_screen", false);
    }

    public void setWelcomeScreenShowedState(boolean showed) {
        this.putBoolean("showed_welcome_screen", showed);
    }

    /**
     * One key per string suffix, "topScroll_" + key. The caller supplies the default for a
     * suffix that was never stored.
     */
    public void setTopScroll(String key, int scroll) {
        this.putInt("topScroll_" + key, scroll);
    }

    public int getTopScroll(String key, int defaultScroll) {
        return this.getInt("topScroll_" + key, defaultScroll);
    }

    public void setEditorScaleImagesEnabled(boolean enabled) {
        this.putBoolean("editor_scale_images", enabled);
    }

    public boolean isEditorScaleImagesEnabled() {
        return this.getBoolean("editor_scale_images", true);
    }

    /**
     * Clears only the note chosen for this widget. The widget's folder is kept under its own key
     * and removed by removeFolderInWidget.
     */
    public void removeNoteInWidget(int widgetId) {
        this.remove("note_one_widget_note" + widgetId);
    }

    public void removeFolderInWidget(int widgetId) {
        this.remove("note_one_widget_folder" + widgetId);
    }

    public void setNoteForWidget(int widgetId, String noteId) {
        this.putString("note_one_widget_note" + widgetId, noteId);
    }

    /**
     * Null when no note has been chosen for the widget.
     */
    public String getNoteInWidget(int widgetId) {
        return this.getString("note_one_widget_note" + widgetId, null);
    }

    public void setFolderInWidget(int widgetId, String folderId) {
        this.putString("note_one_widget_folder" + widgetId, folderId);
    }

    /**
     * Returns the literal folder id "default" when none is stored. getDefaultWidgetFolder then
     * checks that id against the folder DAO like any other.
     */
    public String getFolderForWidget(int widgetId) {
        return this.getString("note_one_widget_folder" + widgetId, "default");
    }

    public void setCurrentVisibleFrameInWidget(int widgetId, int frame) {
        this.putInt("current_visible_frame_in_widget" + widgetId, frame);
    }

    /**
     * The caller supplies the fallback frame, so different callers can start on different frames
     * for a widget that has no stored frame.
     */
    public int getCurrentVisibleFrameInOneNoteWidget(int widgetId, int defaultFrame) {
        return this.getInt("current_visible_frame_in_widget" + widgetId, defaultFrame);
    }

    /**
     * Not keyed by widget id, and no setter for this key appears here, so every caller reads the
     * same value, which is 255 unless the key is set elsewhere.
     */
    public int getAlphaVisibilityOneWidgetNote() {
        return this.getInt("note_one_widget_visibility", 255);
    }

    /**
     * The color sort settings for notes and folders use keys separate from the plain sort
     * settings, so each pair can be set independently.
     */
    public void setNoteSortColor(int sort) {
        this.putInt("sort_note_type_color", sort);
    }

    public int getNoteSortColor() {
        return this.getInt("sort_note_type_color", 0);
    }

    public void setNoteSort(int sort) {
        this.putInt("sort_note_type", sort);
    }

    public void setFolderSort(int sort) {
        this.putInt("sort_folder_type", sort);
    }

    public void setFolderSortColor(int sort) {
        this.putInt("sort_folder_type_color", sort);
    }

    public int getFolderSortColor() {
        return this.getInt("sort_folder_type_color", 0);
    }

    public void setTagSort(int sort) {
        this.putInt("sort_tag_type", sort);
    }

    /**
     * Defaults when unset are 4 for notes, 9 for folders and 1 for tags. Each is read from its own
     * key.
     */
    public int getNoteSort() {
        return this.getInt("sort_note_type", 4);
    }

    public int getFolderSort() {
        return this.getInt("sort_folder_type", 9);
    }

    public int getTagSort() {
        return this.getInt("sort_tag_type", 1);
    }

    /**
     * Instead of writing through this object, the call goes to the instance returned by
     * BHAppConf.get(), so the theme lands wherever that instance stores it.
     */
    @Override
    public void setAppTheme(boolean isDark) {
        BHAppConf.get().setAppTheme(isDark);
    }

    public void setNimbusNoteTutorialShowed(boolean showed) {
        this.putBoolean("NimbusNote_3.0_tutorial", showed);
    }

    public boolean isNimbusNoteTutorialShowed() {
        return this.getBoolean("NimbusNote_3.0_tutorial", false);
    }

    public void setEditorImageQualityLevel(int level) {
        this.putInt("IMAGE_QUALITY_LEVEL", level);
    }

    /**
     * Returns 60 until a level is stored.
     */
    public int getEditorImageQualityLevel() {
        return this.getInt("IMAGE_QUALITY_LEVEL", 60);
    }

    public int getNotesListMode() {
        // With no stored mode, tablets get the PLATES layout and other devices get
        // TITLE_PREVIEW_RIGHT.
        return this.getInt("notes_list_view_mode", this.isTablet() ? NotesListViewMode.PLATES : NotesListViewMode.TITLE_PREVIEW_RIGHT);
    }

    public void setNotesListMode(int mode) {
        this.putInt("notes_list_view_mode", mode);
    }

    public void setNotesListViewShowTags(boolean enabled) {
        this.putBoolean("notes_list_view_show_tags", enabled);
    }

    public boolean getNotesListViewShowTags() {
        return this.getBoolean("notes_list_view_show_tags", false);
    }

    /**
     * Null until a global id has been stored.
     */
    public String getAttachmentGlobalId() {
        return this.getString("attachment_global_id", null);
    }

    public void setAttachmentGlobalId(String globalId) {
        this.putString("attachment_global_id", globalId);
    }

    public void setSecretMode(boolean enabled) {
        this.putBoolean("SECRET_MODE", enabled);
    }

    public boolean isSecretModeEnabled() {
        return this.getBoolean("SECRET_MODE", false);
    }

    /**
     * The key ends with the app's version name as reported by DeviceUtils, so each version name
     * gets its own flag and a new version starts out unmarked.
     */
    public void setWhatsNewShowed(Context context) {
        this.putBoolean("WHATS_NEW_SHOWED" + DeviceUtils.getVersionName(context), true);
    }

    /**
     * Nothing is stored in these preferences. The setting lives in the NimbusSDK account manager,
     * and the getter below reads it back from there.
     */
    public void setUseWifiOnlyForSync(boolean enabled) {
        NimbusSDK.getAccountManager().setSyncUseWifiOnly(enabled);
    }

    public boolean isUseWifiOnlyForSync() {
        return NimbusSDK.getAccountManager().getSyncUseWifiOnly();
    }

    public void setOnlyManualSyncEnabled(boolean enabled) {
        this.putBoolean("manual_sync", enabled);
    }

    /**
     * False unless manual-only sync has been turned on.
     */
    public boolean isOnlyManualSyncEnabled() {
        return this.getBoolean("manual_sync", false);
    }

    public void setWebviewOneColumnView(boolean enabled) {
        this.putBoolean("webview_one_column_view", enabled);
    }

    public boolean isWebViewOneColumnView() {
        return this.getBoolean("webview_one_column_view", true);
    }

    public void setSearchInNoteTextEnabled(boolean enabled) {
        this.putBoolean("search_in_note_text", enabled);
    }

    /**
     * True only when both the SECRET_MODE flag and the search-in-text flag are true. With secret
     * mode off, this returns false whatever setSearchInNoteTextEnabled stored.
     */
    public boolean isSearchInNoteTextEnabled() {
        return this.getBoolean("SECRET_MODE", false) && this.getBoolean("search_in_note_text", false);
    }

    /**
     * The current workspace's default folder.
     */
    public String getDefaultFolder() {
        // Passes a null workspace id, which getDefaultFolderKey resolves to the current workspace.
        // The setter below does the same.
        return this.getDefaultFolder(null);
    }

    public void setDefaultFolder(String folderId) {
        this.setDefaultFolder(folderId, null);
    }

    /**
     * Each workspace has its own default folder (a null id is the current workspace). A read that
     * can write. The stored folder id is kept only if the DAO finds it and it is not in trash.
     * Otherwise the setting is reset to "default" and "default" is returned. Each call does a
     * database lookup.
     */
    public String getDefaultFolder(String workSpaceId) {
        // With no stored id, the literal "default" is itself looked up in the folder DAO.
        String folderId = this.getString(getDefaultFolderKey(workSpaceId), "default");
        // The DAO is chosen per workspace, so the folder id is checked against that workspace's
        // folders and not the current one.
        FolderObj folderObj = DaoProvider.getFolderObjDao(workSpaceId).getUserModel(folderId);
        if (folderObj != null && !folderObj.isInTrash()) {
            return folderId;
        }
        // Resets the stored value to "default" so later reads skip a folder that is missing or in
        // trash. When the DAO has no model for "default" itself, this rewrite happens on every
        // call.
        this.setDefaultFolder("default", workSpaceId);
        return "default";
    }

    public void setDefaultFolder(String folderId, String workSpaceId) {
        // Writes the id without any lookup. Whether the folder is valid is checked only when
        // getDefaultFolder reads it back.
        this.putString(getDefaultFolderKey(workSpaceId), folderId);
    }

    /**
     * Keyed by the workspace's local id, which the DAOs use, whether the caller gives that id,
     * the global one or none.
     */
    private String getDefaultFolderKey(String workSpaceId) {
        String localId;
        if (workSpaceId == null) {
            // A null workspace id means the current workspace, looked up from the workspace DAO on
            // every call.
            IWorkSpace current = DaoProvider.getWorkSpaceDao().getCurrent();
            // When there is no current workspace, the local id is empty, so the key is just
            // "default_folder_" with nothing after the underscore.
            localId = current == null ? "" : current.getLocalId();
        } else {
            localId = DaoProvider.getSafeWorkSpaceID(workSpaceId);
        }
        // For a workspace whose local id is "w1", the key is "default_folder_w1".
        return DEFAULT_FOLDER + "_" + localId;
    }

    public String getDefaultWidgetFolder(int widgetId) {
        // Uses the folder DAO for no particular workspace together with a null workspace id, so
        // the fallback folder is the current workspace's default.
        return this.getDefaultWidgetFolder(widgetId, null, DaoProvider.getFolderObjDao());
    }

    /**
     * The same, for the workspace whose folders folderObjDao reads.
     */
    public String getDefaultWidgetFolder(int widgetId, String workSpaceId, FolderObjDao folderObjDao) {
        // Reads the widget type saved by addAppWidget. An unregistered widget gives null.
        Widgets widgets = this.getAppWidget(widgetId);
        // Unregistered widgets and QUICK_NOTE widgets have no folder of their own and always use
        // the workspace's default folder.
        if (widgets == null || widgets == Widgets.QUICK_NOTE) {
            return this.getDefaultFolder(workSpaceId);
        }
        String folderId = this.getFolderForWidget(widgetId);
        FolderObj folderObj = folderObjDao.getUserModel(folderId);
        // Falls back to the workspace default when the widget's folder is "ALL_NOTES" or the given
        // DAO has no such folder. Unlike getDefaultFolder, this path checks only that the folder
        // exists. For example, stored "f9" with a DAO that finds f9 returns "f9".
        return "ALL_NOTES".equals(folderId) || folderObj == null ? this.getDefaultFolder(workSpaceId) : folderId;
    }

    public void setLocationIsUnavailableNeverAskAgain(boolean enabled) {
        this.putBoolean("location_is_unavailable_never_ask_again", enabled);
    }

    public boolean isLocationIsUnavailableNeverAskAgain() {
        return this.getBoolean("location_is_unavailable_never_ask_again", false);
    }

    /**
     * Like the Wi-Fi-only setting, this value is held by the NimbusSDK account manager and not in
     * these preferences.
     */
    public boolean isSyncTypeIsHeader() {
        return NimbusSDK.getAccountManager().getSyncTypeIsHeader();
    }

    public void setSyncTypeIsHeader(boolean enabled) {
        NimbusSDK.getAccountManager().setSyncTypeIsHeader(enabled);
    }

    public boolean isShowedAudioTooltip() {
        return this.getBoolean("showed_audio_toolip", false);
    }

    public void setShowedAudioTooltip(boolean showed) {
        this.putBoolean("showed_audio_toolip", showed);
    }

    public boolean isShowedVideoTooltip() {
        return this.getBoolean("showed_video_toolip", false);
    }

    public void setShowedVideoTooltip(boolean showed) {
        this.putBoolean("showed_video_toolip", showed);
    }

    public boolean isShowedCreateTagTooltip() {
        return this.getBoolean("showed_create_tag_toolip", false);
    }

    public void setShowedCreateTagTooltip(boolean showed) {
        this.putBoolean("showed_create_tag_toolip", showed);
    }

    /**
     * Returns 0 when no default screen has been set. The argument read below is null until
     * setDefaultScreen stores one.
     */
    public int getDefaultScreenType() {
        return this.getInt(DEFAULT_SCREEN, 0);
    }

    public String getDefaultScreenArg() {
        return this.getString(DEFAULT_SCREEN_GLOBAL_ID, null);
    }

    /**
     * Writes the screen type and its argument together, so the argument always belongs to the last
     * type set. A null argument is passed to putString as given.
     */
    public void setDefaultScreen(int type, String arg) {
        this.putInt(DEFAULT_SCREEN, type);
        this.putString(DEFAULT_SCREEN_GLOBAL_ID, arg);
    }

    public boolean isNeedAutomaticOpenTodo() {
        return this.getBoolean("automatic_open_todo", true);
    }

    public void setNeedAutomaticOpenTodo(boolean enabled) {
        this.putBoolean("automatic_open_todo", enabled);
    }

    public void setEnableSearchInTrash(boolean enabled) {
        this.putBoolean("search_in_trash", enabled);
    }

    public boolean isEnabledSearchInTrash() {
        return this.getBoolean("search_in_trash", false);
    }

    public boolean isNeedToShowFabLabels() {
        // The count starts at 1 and labels show while it is below 4. That means three expansions
        // show labels: after incrementExpandFabCount has run three times the count is 4 and labels
        // stop.
        return this.getExpandFabCount() < 4;
    }

    public int getExpandFabCount() {
        return this.getInt("expand_fab_count", 1);
    }

    public void incrementExpandFabCount() {
        // Reads the current count, with its default of 1, and stores one more. There is no upper
        // bound, so the count keeps growing with every call.
        this.putInt("expand_fab_count", this.getExpandFabCount() + 1);
    }

    /**
     * Stores the widget's enum name under "widget_instance" plus the widget id.
     */
    public void addAppWidget(int widgetId, String workSpaceId, Widgets widgets) {
        this.putString("widget_instance" + widgetId, widgets.name());
        // The workspace is set only while the key is unset, read through the sentinel "undefined",
        // so a later addAppWidget for the same widget id keeps its first workspace.
        // setAppWidgetWorkSpace is the way to change it.
        if (this.getString("widget_workspace" + widgetId, "undefined").equals("undefined")) {
            this.putString("widget_workspace" + widgetId, workSpaceId);
        }
    }

    public void setAppWidgetWorkSpace(int widgetId, String workSpaceId) {
        this.putString("widget_workspace" + widgetId, workSpaceId);
    }

    /**
     * Returns null for a widget id that was never registered.
     */
    public Widgets getAppWidget(int widgetId) {
        String name = this.getString("widget_instance" + widgetId, null);
        if (name != null) {
            // Enum valueOf throws IllegalArgumentException if the stored name no longer matches a
            // Widgets constant.
            return Widgets.valueOf(name);
        }
        return null;
    }

    public String getAppWidgetWorkSpace(int widgetId) {
        return this.getString("widget_workspace" + widgetId, "");
    }

    /**
     * Removes the widget type and workspace only. Per-widget theme, note, folder, frame and
     * quick-note item keys have their own remove methods or stay in place.
     */
    public void deleteAppWidget(int widgetId) {
        this.remove("widget_instance" + widgetId);
        this.remove("widget_workspace" + widgetId);
    }

    public void setWidgetDarkTheme(int widgetId, boolean darkTheme) {
        this.putBoolean("widget_theme" + widgetId, darkTheme);
    }

    /**
     * A read that can write. On the first call for a widget, the caller's default is stored, so
     * later calls return that first default even if they pass a different one.
     */
    public boolean isWidgetDarkTheme(int widgetId, boolean defaultDarkTheme) {
        if (!this.contains(WIDGET_DARK_THEME + widgetId)) {
            this.putBoolean(WIDGET_DARK_THEME + widgetId, defaultDarkTheme);
        }
        return this.getBoolean(WIDGET_DARK_THEME + widgetId, defaultDarkTheme);
    }

    public void removeWidgetDarkTheme(int widgetId) {
        this.remove("widget_theme" + widgetId);
    }

    public void setWidgetTextSizeType(int widgetId, int textSizeType) {
        this.putInt(WIDGET_TEXT_SIZE + widgetId, textSizeType);
    }

    /**
     * Text size type defaults to 1 and the default tab to 0. Both are keyed per widget id.
     */
    public int getWidgetTextSizeType(int widgetId) {
        return this.getInt(WIDGET_TEXT_SIZE + widgetId, 1);
    }

    public void setWidgetDefaultTab(int widgetId, int tab) {
        this.putInt(WIDGET_DEFAULT_TAB + widgetId, tab);
    }

    public int getWidgetDefaultTab(int widgetId) {
        return this.getInt(WIDGET_DEFAULT_TAB + widgetId, 0);
    }

    /**
     * The widget id is not part of the key, so every widget shares one stored transparency value
     * and the last write wins.
     */
    public void setWidgetTransparency(int widgetId, int transparency) {
        this.putInt(WIDGET_TRANSPARENCY, transparency);
    }

    /**
     * The widget id is ignored. All widgets read the same key, which defaults to 100 until set.
     */
    public int getWidgetTransparency(int widgetId) {
        return this.getInt(WIDGET_TRANSPARENCY, 100);
    }

    @Override
    public boolean isShowNotesInAppWidgetsIfAppProtectByPasscode() {
        // Delegates to the instance returned by BHAppConf.get() instead of reading this object's
        // own stored values.
        return BHAppConf.get().isShowNotesInAppWidgetsIfAppProtectByPasscode();
    }

    /**
     * This setter writes the same key that isNeedToShowCreateSubfolderTooltip reads, so passing
     * true keeps that getter returning true and passing false makes it return false. The default
     * is true.
     */
    public void setShowedCreateSubfolderTooltip(boolean showed) {
        this.putBoolean("need_to_show_folders_create_subfolder_tooltip", showed);
    }

    public boolean isNeedToShowCreateSubfolderTooltip() {
        return this.getBoolean("need_to_show_folders_create_subfolder_tooltip", true);
    }

    /**
     * Unlike the subfolder tooltip, the place and place-reminder flags default to false, so those
     * getters return false until the setters store true.
     */
    public boolean isNeedToShowPlaceTooltip() {
        return this.getBoolean("need_to_show_places_tooltip", false);
    }

    public void setShowedPlaceTooltip(boolean showed) {
        this.putBoolean("need_to_show_places_tooltip", showed);
    }

    public boolean isNeedToShowPlaceReminderTooltip() {
        return this.getBoolean("need_to_show_place_reminder_tooltip", false);
    }

    public void setShowedPlaceReminderTooltip(boolean showed) {
        this.putBoolean("need_to_show_place_reminder_tooltip", showed);
    }

    /**
     * Getter and setter share one key, so this returns exactly what
     * setShowedMiuiPermissionsWarning last stored, or false. The to-do tooltip pair below works
     * the same way.
     */
    public boolean isShowedMiuiPermissionsWarning() {
        return this.getBoolean("need_to_show_xiaomi_permissions_warning", false);
    }

    public void setShowedMiuiPermissionsWarning(boolean showed) {
        this.putBoolean("need_to_show_xiaomi_permissions_warning", showed);
    }

    public boolean isShowedTodoTooltip() {
        return this.getBoolean("need_to_show_todo_tooltip", false);
    }

    public void setShowedTodoTooltip(boolean showed) {
        this.putBoolean("need_to_show_todo_tooltip", showed);
    }

    /**
     * True until setShowedNotesFavoritesBar stores false. The value passed in is returned as is.
     */
    public boolean isNeedToShowNotesFavoritesBar() {
        return this.getBoolean("need_to_show_notes_favorites_bar", true);
    }

    public void setShowedNotesFavoritesBar(boolean showed) {
        this.putBoolean("need_to_show_notes_favorites_bar", showed);
    }

    /**
     * The three search-feature flags each default to true and are set independently.
     */
    public boolean isNeedToShowSearchFeaturesCard() {
        return this.getBoolean("need_to_show_search_features_card", true);
    }

    public void setNeedToShowSearchFeaturesCard(boolean enabled) {
        this.putBoolean("need_to_show_search_features_card", enabled);
    }

    public boolean isNeedToShowSearchFeaturesAfterAddImage() {
        return this.getBoolean("need_to_show_search_features_after_add_image", true);
    }

    public void setNeedToShowSearchFeaturesAfterAddImage(boolean enabled) {
        this.putBoolean("need_to_show_search_features_after_add_image", enabled);
    }

    public boolean isNeedToShowSearchFeaturesAfterAddDocument() {
        return this.getBoolean("need_to_show_search_features_after_add_document", true);
    }

    public void setNeedToShowSearchFeaturesAfterAddDocument(boolean enabled) {
        this.putBoolean("need_to_show_search_features_after_add_document", enabled);
    }

    /**
     * Returns the joined string written by setCryptPasswordTypeAskValue, or null when nothing is
     * stored for that key id. Splitting it back into fields is left to the caller.
     */
    public String getCryptPasswordTypeAskValue(String keyUUID) {
        return this.getString(CRYPT_PASSWORD_TYPE_ASK_VALUE + keyUUID, null);
    }

    /**
     * Stored as three fields joined by "=:!". For example ("abc", 2, 1000L) stores
     * "abc=:!2=:!1000". The fields split back apart only if password does not itself contain "=:!".
     */
    public void setCryptPasswordTypeAskValue(String keyUUID, String password, int typeAsk, long askTime) {
        this.putString(CRYPT_PASSWORD_TYPE_ASK_VALUE + keyUUID, password + "=:!" + typeAsk + "=:!" + askTime);
    }

    public void setNeedToShowSelectCryptKeyDialogTip(boolean enabled) {
        this.putBoolean("need_to_show_select_crypt_key_dialog_tip_item", enabled);
    }

    public boolean isNeedToShowSelectCryptKeyDialogTip() {
        return this.getBoolean("need_to_show_select_crypt_key_dialog_tip_item", true);
    }

    /**
     * Reminder sound and vibration both default to on.
     */
    public boolean isReminderSoundEnabled() {
        return this.getBoolean("reminder_sound", true);
    }

    public void setReminderSoundEnabled(boolean enabled) {
        this.putBoolean("reminder_sound", enabled);
    }

    public boolean isReminderVibrationEnabled() {
        return this.getBoolean("reminder_vibration", true);
    }

    public void setReminderVibrationEnabled(boolean enabled) {
        this.putBoolean("reminder_vibration", enabled);
    }

    /**
     * There is only a setter to true here, so once set the flag stays true in this class. The
     * encryption-warning flag below behaves the same way.
     */
    public void setWorkSpaceOnceChange() {
        this.putBoolean("was_workspace_once_change", true);
    }

    public boolean isWorkSpaceOnceChange() {
        return this.getBoolean("was_workspace_once_change", false);
    }

    public void setIsNeedShowInviteMembersTooltip(boolean enabled) {
        this.putBoolean("need_show_invite_members_tooltip", enabled);
    }

    public boolean isNeedShowInviteMembersTooltip() {
        return this.getBoolean("need_show_invite_members_tooltip", true);
    }

    public void setWhatNewsWorkspaceShowed(boolean showed) {
        this.putBoolean("is_what_news_workspace_showed", showed);
    }

    public boolean isWhatNewsWorkspaceShowed() {
        return this.getBoolean("is_what_news_workspace_showed", false);
    }

    /**
     * Whether the user lets the app use the device's location (off until turned on).
     */
    public boolean isLocationPermissionActive() {
        return this.getBoolean(IS_LOCATION_PERMISSION_ACTIVE, false);
    }

    public void setLocationPermissionEnable(boolean enabled) {
        this.putBoolean(IS_LOCATION_PERMISSION_ACTIVE, enabled);
    }

    /**
     * Whether a note shared into the app opens in the editor (on until turned off).
     */
    public boolean isOpenAppAfterSharedInEditor() {
        return this.getBoolean(OPEN_APP_AFTER_SHARED, true);
    }

    public void setOpenAppAfterSharedInEditor(boolean enabled) {
        this.putBoolean(OPEN_APP_AFTER_SHARED, enabled);
    }

    /**
     * Off until turned on, and separate from the location permission flag above, which has its own
     * key.
     */
    public boolean isAddLocationFroNewNotesActive() {
        return this.getBoolean("is_add_location_for_new_notes_active", false);
    }

    public void setLocationFroNewNotesActive(boolean enabled) {
        this.putBoolean("is_add_location_for_new_notes_active", enabled);
    }

    public void setUserTransferNotePreviously(boolean enabled) {
        this.putBoolean("is_user_transfer_note_previously", enabled);
    }

    public boolean isUserTransferNotePreviously() {
        return this.getBoolean("is_user_transfer_note_previously", false);
    }

    /**
     * Both develop mode and the stored flag must be true. Outside develop mode this returns false
     * whatever setReadModeForTest stored.
     */
    public boolean isReadModeForTest() {
        return co.lorretia.core.utils.Utils.isDevelopMode() && this.getBoolean("read_mode_for_test", false);
    }

    public boolean isEncryptionWarningAllertShowed() {
        return this.getBoolean("is_encryption_warning_allert_showed", false);
    }

    public void setEncryptionWarningAllertShowed() {
        this.putBoolean("is_encryption_warning_allert_showed", true);
    }

    public void setReadModeForTest(boolean enabled) {
        this.putBoolean("read_mode_for_test", enabled);
    }

    public Preset getAudioQualityPreset() {
        // When nothing has been stored, an empty string goes to Preset.Companion.getFromVal, and
        // that method decides which preset results.
        return Preset.Companion.getFromVal(this.getString("recorder_audio_quality", ""));
    }

    public void setAudioQualityPreset(Preset preset) {
        // Stores the enum constant's name in upper case, which is the form getAudioQualityPreset
        // passes back to getFromVal.
        this.putString("recorder_audio_quality", preset.name().toUpperCase());
    }

    /**
     * Markdown is on by default.
     */
    public boolean isMarkDownActive() {
        return this.getBoolean("is_editor_markdown_active", true);
    }

    public void setMarkDownActive(boolean enabled) {
        this.putBoolean("is_editor_markdown_active", enabled);
    }

    /**
     * Read by the older location-mode service; true until it has shown its notice once.
     */
    public boolean isNeedToShowLocationIsNotAvailableNotification() {
        return this.getBoolean("need_to_show_location_is_not_available_notification", true);
    }

    /**
     * Stored under a literal key that none of the constants above declares. The getter above reads
     * that same key.
     */
    public void setNeedToShowLocationIsNotAvailableNotification(boolean enabled) {
        this.putBoolean("need_to_show_location_is_not_available_notification", enabled);
    }

    /**
     * The note an older to-do widget shows, stored per widget id.
     */
    public String getNoteGlobalIdTodoWidget(int widgetId) {
        // Null when no note is stored for that widget id. No setter for this key appears here.
        return this.getString("todoWidget" + widgetId, null);
    }
}
