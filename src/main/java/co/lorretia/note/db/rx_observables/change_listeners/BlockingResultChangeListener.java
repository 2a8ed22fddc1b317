package co.lorretia.note.db.rx_observables.change_listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import co.lorretia.note.db.rx_observables.BlockingTransactions;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * Hears the changes of the results a DAO subscription watches and passes them to its Filter,
 * which calls fire() on the main thread. While BlockingTransactions holds back the source's table
 * (NOTES_SOURCE, FOLDERS_SOURCE, TAG_SOURCE, TODO_SOURCE, WORKSPACES_SOURCE, ...), changes wait
 * until it is let through again.
 */
public class BlockingResultChangeListener<T> implements OrderedRealmCollectionChangeListener<RealmResults<T>> {

    /** How often a held-back change looks again whether its table is let through. */
    private static final long BLOCK_RETRY_MS = 300;

    private final Filter filter;
    private final String source;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retry = () -> onTableChanged();

    public BlockingResultChangeListener(Filter filter, String source) {
        this.filter = filter;
        this.source = source;
    }

    @Override
    public void onChange(RealmResults<T> results, OrderedCollectionChangeSet changeSet) {
        onTableChanged();
    }

    public String getSource() {
        return source;
    }

    /** Asks for a new result: at once (immediately) or as a change, through the filter. */
    public void request(boolean immediately) {
        filter.request(immediately);
    }

    private void onTableChanged() {
        handler.removeCallbacks(retry);
        if (isBlocked()) {
            handler.postDelayed(retry, BLOCK_RETRY_MS);
        } else {
            filter.request(false);
        }
    }

    private boolean isBlocked() {
        if (source == null) return false;
        if (source.startsWith("NOTE")) return BlockingTransactions.isNotesChangesNotifyBlocked();
        if (source.startsWith("FOLDER")) return BlockingTransactions.isFoldersChangesNotifyBlocked();
        if (source.startsWith("TAG")) return BlockingTransactions.isTagsChangesNotifyBlocked();
        if (source.startsWith("TODO")) return BlockingTransactions.isTodoChangesNotifyBlocked();
        if (source.startsWith("ATTACH")) return BlockingTransactions.isAttachmentsChangesNotifyBlocked();
        if (source.startsWith("REMINDER")) return BlockingTransactions.isRemindersChangesNotifyBlocked();
        if (source.startsWith("WORKSPACE")) return BlockingTransactions.isWorkSpacesChangesNotifyBlocked();
        return false;
    }

    /**
     * Turns requests into fire() calls on the main thread. A change waits intervalNanos: with
     * waitForQuiet, until the changes have been quiet that long (but no longer than
     * maxDelaySeconds after the first one), else at most one fire() per interval. A request made
     * immediately fires on the next main-loop turn.
     */
    public static abstract class Filter {

        private static final long DEFAULT_INTERVAL_NANOS = 300_000_000L;
        private static final int DEFAULT_MAX_DELAY_SECONDS = 1;

        private final boolean waitForQuiet;
        private final long intervalMs;
        private final long maxDelayMs;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable fireTask = this::doFire;
        private long lastFire;
        private long firstPending;
        private boolean pending;

        public Filter() {
            this(false);
        }

        public Filter(boolean waitForQuiet) {
            this(waitForQuiet, DEFAULT_INTERVAL_NANOS);
        }

        public Filter(boolean waitForQuiet, long intervalNanos) {
            this(waitForQuiet, intervalNanos, DEFAULT_MAX_DELAY_SECONDS);
        }

        public Filter(boolean waitForQuiet, long intervalNanos, int maxDelaySeconds) {
            this.waitForQuiet = waitForQuiet;
            this.intervalMs = intervalNanos / 1_000_000L;
            this.maxDelayMs = Math.max(intervalMs, maxDelaySeconds * 1000L);
        }

        public abstract void fire();

        public synchronized void request(boolean immediately) {
            long now = SystemClock.uptimeMillis();
            handler.removeCallbacks(fireTask);
            long delay;
            if (immediately) {
                delay = 0;
            } else if (waitForQuiet) {
                if (!pending) firstPending = now;
                delay = Math.min(intervalMs, firstPending + maxDelayMs - now);
            } else {
                delay = lastFire + intervalMs - now;
            }
            pending = true;
            handler.postDelayed(fireTask, Math.max(0, delay));
        }

        private void doFire() {
            synchronized (this) {
                pending = false;
                lastFire = SystemClock.uptimeMillis();
            }
            fire();
        }
    }
}
