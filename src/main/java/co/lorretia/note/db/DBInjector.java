package co.lorretia.note.db;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.rx_observables.BlockingTransactions;

import io.realm.Realm;

/**
 * Runs a block inside a Realm transaction and manages BlockingTransactions change notifications
 * around it.
 */
public class DBInjector {

    /** A block run inside another transaction of the realm joins that transaction. */
    public static void exec (Realm realm, Injection injection) {
        if (realm.isInTransaction()) {
            injection.call();
        } else {
            realm.executeTransaction(instance -> injection.call());
        }

        // Reached once the block returns (a joined transaction is still open); an exception from
        // the block skips it.
        BlockingTransactions.unblockChangesNotify();
    }

    public static void execWBT (Realm realm, Class clazz, Injection injection) {
        BlockingTransactions.blockChangesNotify(clazz);

        realm.executeTransaction(instance -> {
            injection.call();
        });

        // The unblock is posted 1000 ms later, so notifications for clazz stay blocked for a
        // second after the commit.
        HandlerUtils.postDelayed(BlockingTransactions::unblockChangesNotify, 1000);
    }

    public static void execWBT (Class clazz, InjectionV2 injection) {
        Realm realm = WorkSpaceManager.getCurrentRealm();
        BlockingTransactions.blockChangesNotify(clazz);

        realm.executeTransaction(injection::call);

        HandlerUtils.postDelayed(BlockingTransactions::unblockChangesNotify, 1000);
    }

    public interface Injection {
        void call();
    }

    public interface InjectionV2 {
        void call(Realm realm);
    }

}
