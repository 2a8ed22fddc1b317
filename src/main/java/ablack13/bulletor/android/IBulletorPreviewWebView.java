/*
 * Declares what a preview screen needs from its web view. The init listener given to
 * initHtmlContainer receives onPreviewViewReady and supplies the stub view. Content goes in
 * through loadNoteContent and Command scripts through execCommand, and page events come back
 * through the listener interfaces, each registered by its own setter. Scroll offset and one-column
 * mode live in managers the caller supplies through setters, so that state is read and written
 * through them.
 */
package ablack13.bulletor.android;

import ablack13.bulletor.android.commands.Command;

import android.view.View;

import java.util.List;

/**
 * A web view that shows a note read-only: the note's page is driven through {@link Command}
 * scripts, and what the reader does in the page comes back through the listeners below.
 */
public interface IBulletorPreviewWebView {

    void initHtmlContainer(OnInitListener initListener);

    void loadNoteContent(int topPanelHeight, String content, String externalModuleID, String toHighLight);

    void clearNoteContent();

    void execCommand(Command command);

    boolean isViewInit();

    void setViewInit(boolean trigger);

    boolean isContentLoaded();

    void setIsContentLoaded(boolean isLoaded);

    void setDarkTheme(boolean darkTheme);

    void setScaleImagesEnabled(boolean isEnabled);

    void setOutputHtmlExportPath(String path);

    void setNeedOverlayTopMargin(boolean needOverlayTopMargin);

    void setOneColumnModeManager(OneColumnModeManager manager);

    void setScrollTopManager(ScrollTopManager manager);

    void saveScrollTop();

    void restoreScrollTop();

    int getScrollTop();

    void clearScrollTop();

    void onScaleChanged();

    void clearScale();

    void previewMode(boolean previewMode);

    void pauseTimers();

    void resumeTimers();

    void onDestroy();

    void setOnSaveContentListener(OnSaveListener saveContentListener);

    void setOnCardFieldClickListener(OnCardFieldClickListener fieldClickListener);

    void setOnMarkListener(OnMarkListener onMarkListener);

    void setOnContentLoadedListener(OnContentLoadedListener listener);

    void setOnImageClickListener(OnImageActionListener listener);

    void setOnLinkClickListener(OnLinkClickListener onLinkClickListener);

    void setOnScrollTypeListener(OnScrollTypeListener onScrollTypeListener);

    void setPanelVisibilityListener(OnPanelVisibilityListener panelVisibilityListener);

    void setOnDoubleClickListener(OnDoubleClickListener listener);

    interface OnInitListener {
        void onPreviewViewReady();

        /**
         * The view shown while the page loads.
         */
        View getStubView();
    }

    interface OnContentLoadedListener {
        void onContentLoaded();
    }

    interface OnImageActionListener {
        /**
         * Receives the tapped image's path together with the list of all image paths in the note.
         */
        void onImageClick(String path, List<String> allImages);
    }

    interface OnLinkClickListener {
        void onLinkClick(String url);

        /**
         * A long press also carries the x and y of the touch.
         */
        void onLinkLongClick(String url, int x, int y);
    }

    /**
     * Reports the scroll direction only, as one of the two TYPE values, never an offset.
     */
    interface OnScrollTypeListener {
        enum TYPE {
            UP,
            DOWN
        }

        void onScrollTypeChanged(TYPE type);
    }

    interface OnPanelVisibilityListener {
        void onPanelVisibilityChanged(boolean visible);
    }

    interface OnDoubleClickListener {
        /**
         * The index is a boxed Integer, so an implementation must allow for null.
         */
        void onDoubleClick(String tappedElement, Integer tappedElementIndex);
    }

    interface OnMarkListener {
        /**
         * Receives the marked matches as a list of strings.
         */
        void onMarkSearchedItems(List<String> items);
    }

    /**
     * A save answers through one of two calls: the content, or onSaveContentNotSupported instead.
     */
    interface OnSaveListener {
        void onSaveContent(String content);

        void onSaveContentNotSupported();
    }

    interface OnCardFieldClickListener {
        void onCardFieldClick(String fieldName, String fieldValue);
    }

    /**
     * Keeps the scroll offset outside the view as a single int that can be saved, read back and
     * cleared.
     */
    interface ScrollTopManager {
        void saveScrollTop(int scrollTop);

        int getScrollTop();

        void clearScrollTop();
    }

    /**
     * Keeps a one-column flag outside the view; the flag can only be flipped, not set to a value,
     * so callers toggle it.
     */
    interface OneColumnModeManager {
        void invertIsInOneColumnMode();

        boolean isInOneColumnMode();
    }
}
