package ablack13.bulletor.android;

import ablack13.bulletor.android.commands.Command;

import android.view.View;

import java.util.List;

/**
 * A web view that edits a note: the editor page is driven through {@link Command} scripts, and
 * what the writer does in the page (changes, saves, styles at the caret, image taps) comes back
 * through the listeners below.
 */
public interface IBulletorEditorWebView {

    void initHtmlContainer(OnInitListener initListener);

    boolean isViewInit();

    void setViewInit(boolean isInit);

    void loadNoteContent(String title, String titleHint, String text);

    void loadText(String text, int topScroll);

    void execCommand(Command command);

    /**
     * Asks the page for the title and content; they come back through
     * {@link OnSaveListener#onSaveContent}.
     */
    void doSave();

    void doFocus();

    boolean isContentLoaded();

    void setIsContentLoaded(boolean isContentLoaded);

    boolean isDarkTheme();

    void setDarkTheme(boolean enabled);

    void setScaleImagesEnabled(boolean enabled);

    void setAutosaveOption(boolean autosaveEnabled);

    boolean isAutosaveOptionEnabled();

    void setInterruptAutosaveAction(boolean isInterrupt);

    void setOutputHtmlExportPath(String path);

    void setScrollTopManager(ScrollTopManager manager);

    void saveScrollTop();

    void restoreScrollTop();

    int getScrollTop();

    void clearScrollTop();

    void onResumeTimers();

    void onPauseTimers();

    void onDestroy();

    void setOnSaveListener(OnSaveListener onSaveListener);

    void setOnNoteChangeListener(OnNoteChangeListener noteChangeListener);

    OnStyleChangeListener getOnStyleChangeListener();

    void setOnStyleChangeListener(OnStyleChangeListener styleChangeListener);

    void setOnContentLoadedlistener(OnContentLoadedListener loadedListener);

    void setOnImageActionListener(OnImageActionListener listener);

    interface OnInitListener {
        void onEditorViewReady();

        /**
         * The view shown while the page loads.
         */
        View getStubView();
    }

    interface OnContentLoadedListener {
        void onContentLoaded();
    }

    interface OnNoteChangeListener {
        void onNoteContentChanged();
    }

    /**
     * The page hands back the title, a plain-text excerpt, the HTML body and the sources of the
     * images in it.
     */
    interface OnSaveListener {
        void onSaveContent(String title, String shortText, String content, String[] imageSrcs);

        void onAutosaveContent(String title, String shortText, String content, String[] imageSrcs);
    }

    interface OnImageActionListener {
        void onImageClick(String path, List<String> allImages);
    }

    /**
     * The styles at the caret, so that a format panel can show them.
     */
    interface OnStyleChangeListener {
        void onStyleTypefaceChanged(String font);

        void onStyleFontSizeChanged(String size);

        void onStyleBoldChanged(boolean state);

        void onStyleItalicChanged(boolean state);

        void onStyleUnderlineChanged(boolean state);

        void onStyleStrikeChanged(boolean state);

        void onStyleNumberedListChanged(boolean state);

        void onStyleBulletedListChanged(boolean state);

        void onStyleCheckboxListChanged(boolean state);

        void onStyleJustifyLeftChanged(boolean state);

        void onStyleJustifyCenterChanged(boolean state);

        void onStyleJustifyRightChanged(boolean state);

        void onStyleForeColorChanged(String color);

        void onStyleBackColorChanged(String color);
    }

    interface ScrollTopManager {
        void saveScrollTop(int scrollTop);

        int getScrollTop();

        void clearScrollTop();
    }
}
