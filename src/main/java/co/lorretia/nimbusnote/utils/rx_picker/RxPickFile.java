/*
 * Turns a file-picking screen into RxJava streams. Each build() returns an Observable that does
 * nothing until subscribed. On subscription it claims the lowest free positive request id under
 * the class lock, starts RxFileBridgeActivity with that id and stores the emitter under it. The
 * package-level callbacks onAns, onError and onComplete later route results to the emitter by that
 * same id. The singleton's SparseArray is the state these paths share.
 */
package co.lorretia.nimbusnote.utils.rx_picker;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import co.lorretia.note.app.App;

import io.reactivex.Emitter;
import io.reactivex.Observable;

import java.io.File;
import java.util.List;

public class RxPickFile {
    /**
     * Created lazily by getInstance, which checks again inside the class lock so concurrent first
     * calls end up with one instance.
     */
    private static RxPickFile sSingleton;
    /**
     * Maps a request id to the emitter of a pick still in progress. An entry is added on
     * subscription and removed only on error or completion, which frees its id for reuse.
     */
    private SparseArray<Emitter<List<File>>> mSubscribers = new SparseArray<>();

    public static RxPickFile getInstance() {
        if (sSingleton == null) {
            synchronized (RxPickFile.class) {
                if (sSingleton == null) {
                    sSingleton = new RxPickFile();
                }
            }
        }
        return sSingleton;
    }

    /**
     * A null list or an unknown id is ignored. The entry stays registered, so more results can
     * follow until onComplete or onError.
     */
    void onAns(List<File> ans, int requestCode) {
        Emitter<List<File>> e = mSubscribers.get(requestCode);
        if (e != null && ans != null) {
            e.onNext(ans);
        }
    }

    void onError(Throwable throwable, int requestCode) {
        Emitter<List<File>> e = mSubscribers.get(requestCode);
        if (e != null) {
            e.onError(throwable);
            // Removed only after the terminal event is delivered, so its id can be taken by the
            // next subscription.
            mSubscribers.remove(requestCode);
        }
    }

    void onComplete(int requestCode) {
        Emitter<List<File>> e = mSubscribers.get(requestCode);
        if (e != null) {
            e.onComplete();
            mSubscribers.remove(requestCode);
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static TypeBuilder newTypeBuilder(RxFileBridgeActivity.Type type) {
        return new TypeBuilder(type);
    }

    private Observable<List<File>> fromBuild(final Builder builder) {
        return Observable.create(e -> {
            synchronized (RxPickFile.class) {
                // Ids start at 1, and the first one without a pending emitter is taken. For
                // example, with ids 1 and 2 pending the loop stops at 3, and once 1 completes the
                // next pick gets 1 again.
                int i = 1;
                //find request id
                while (mSubscribers.get(i) != null) {
                    i++;
                }

                Intent intent = RxFileBridgeActivity.Companion
                        .getStartIntent(App.getGlobalAppContext(), i, builder.isSingle, builder.mimeType);
                //need because we start activity not from activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getBaseBHContext().startActivity(intent);
                mSubscribers.append(i, e);
            }
        });
    }

    private Observable<List<File>> fromTypeBuild(final TypeBuilder builder) {
        return Observable.create(e -> {
            synchronized (RxPickFile.class) {
                int i = 1;
                //find request id
                while (mSubscribers.get(i) != null) {
                    i++;
                }
                Intent intent = RxFileBridgeActivity.Companion
                        .getStartIntent(App.getGlobalAppContext(), i, builder.type, builder.extraData);
                //need because we start activity not from activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getBaseBHContext().startActivity(intent);
                mSubscribers.append(i, e);
            }
        });
    }

    public static final class Builder {
        private boolean isSingle = true;
        private String[] mimeType = new String[] {"*/*"};

        public Builder isSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public Builder mimeType(String[] mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Observable<List<File>> build() {
            return getInstance().fromBuild(this);
        }
    }

    public static final class TypeBuilder {

        private RxFileBridgeActivity.Type type;
        /**
         * Stays null unless withExtraData is called, and is passed to the bridge activity as it
         * is.
         */
        private Bundle extraData;

        private TypeBuilder(RxFileBridgeActivity.Type type) {
            this.type = type;
        }

        public TypeBuilder withExtraData(Bundle extraData) {
            this.extraData = extraData;
            return this;
        }

        public Observable<List<File>> build() {
            return getInstance().fromTypeBuild(this);
        }
    }

}
