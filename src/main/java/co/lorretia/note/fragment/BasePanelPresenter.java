package co.lorretia.note.fragment;

import androidx.annotation.Nullable;

import co.lorretia.core.lifecycle.DataProvider;
import co.lorretia.core.lifecycle.LifecycleObservableCompat;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TagObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.dao.TrashDao;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Gives every panel presenter the same DAO instances, so none have to be passed in, and loads a
 * screen's data by tag: {@link #loadData(String)} takes the tag's {@link DataProvider} from
 * {@link #getLiveCycleObservable(String, BaseView)}, passes each value through
 * {@link #injectObservable(Object)} and hands the result to the tag's {@link OnDataListener}.
 */
public class BasePanelPresenter<V extends BaseView> extends BasePresenter<V> {
    /**
     * These static fields are filled once, when the class first loads, so DaoProvider must be
     * ready by then. All subclasses share them; the "global" DAOs follow the current workspace.
     */
    public static NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    public static FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    public static AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
    protected static ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
    protected static TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();
    protected static TagObjDao tagObjDao = DaoProvider.getTagObjDao();
    protected static TrashDao trashDao = DaoProvider.getTrashDao();

    /**
     * Receives the values of one data tag.
     */
    public interface OnDataListener<T> {
        void onLoadSuccess(T data);

        void onLoadFail(Throwable e);
    }

    /**
     * One running load per tag; a new load of the same tag replaces the old one.
     */
    private final Map<String, Disposable> loads = new HashMap<>();

    public static NoteObjDao getNoteObjDao() {
        return noteObjDao;
    }

    public static FolderObjDao getFolderObjDao() {
        return folderObjDao;
    }

    public static AttachmentObjDao getAttachmentObjDao() {
        return attachmentObjDao;
    }

    public static ReminderObjDao getReminderObjDao() {
        return reminderObjDao;
    }

    public static TodoObjDao getTodoObjDao() {
        return todoObjDao;
    }

    public static TagObjDao getTagObjDao() {
        return tagObjDao;
    }

    public static TrashDao getTrashDao() {
        return trashDao;
    }

    @Nullable
    public V getViewOrNull() {
        return getView();
    }

    /**
     * Runs the block with the attached view; nothing runs when no view is attached.
     */
    public void getView(Function1<V, Unit> block) {
        V view = getView();
        if (view != null) {
            block.invoke(view);
        }
    }

    /**
     * The data source of a tag, bound to the view's lifecycle. Presenters that load by tag
     * override it.
     */
    public DataProvider<?> getLiveCycleObservable(String tag, V view) {
        throw new RuntimeException("Can't find any tag");
    }

    /**
     * The receiver of a tag's values; null drops them.
     */
    public OnDataListener<?> getProviderListener(String tag) {
        return null;
    }

    /**
     * A hook to turn a provider's value into what the listener gets; by default the value itself.
     */
    public Observable<?> injectObservable(Object data) {
        return Observable.just(data);
    }

    /**
     * Starts (or restarts) the load of a tag while a view is attached.
     */
    @SuppressWarnings("unchecked")
    protected void loadData(String tag) {
        disposeLoad(tag);
        V view = getViewOrNull();
        if (view == null) {
            return;
        }
        DataProvider<Object> provider = (DataProvider<Object>) getLiveCycleObservable(tag, view);
        OnDataListener<Object> listener = (OnDataListener<Object>) getProviderListener(tag);
        loads.put(tag, LifecycleObservableCompat.create(provider)
                .flatMap(data -> (Observable<Object>) injectObservable(data))
                .subscribe(data -> {
                    if (listener != null) {
                        listener.onLoadSuccess(data);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onLoadFail(throwable);
                    }
                }));
        provider.load();
    }

    private void disposeLoad(String tag) {
        Disposable disposable = loads.remove(tag);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Called once the view is gone for good (not kept for a configuration change); presenters
     * release what outlives a view here.
     */
    public void destroy() {
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (!retainInstance) {
            destroy();
        }
    }

    @Override
    public void detachView() {
        for (Disposable disposable : loads.values()) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        loads.clear();
        super.detachView();
    }
}
