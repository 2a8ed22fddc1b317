package com.taldevo.nimbusnote.material.v4.db;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.rx_observables.BlockingTransactions;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;

import io.realm.Realm;

/**
 * Runs Realm write transactions and switches the BlockingTransactions change-notification block
 * around them.
 */
public class DBInjector {

    /**
     * Call write database request, then unblock change notifications.
     *
     * @param r casual Realm instance
     */
    public static void exec(Realm r, Injection injection) {
        r.executeTransaction(realm -> injection.call());
        // Reached only after the transaction commits; if the injection throws, this line does not
        // run.
        BlockingTransactions.unblockChangesNotify();
    }

    /**
     * Execute a request to the database without sending data about its changes.
     * Notifications are unblocked a second after execution.
     *
     * @param r casual Realm instance
     *
     * @see BlockingTransactions#blockChangesNotify(Class)
     */
    public static void execWBT(Realm r, Class blockDbChangesCallerClass, Injection injection) {
        // The block is set before the write so that the change from this transaction falls inside
        // it.
        BlockingTransactions.blockChangesNotify(blockDbChangesCallerClass);
        r.executeTransaction(realm -> injection.call());
        // The unblock is posted to run 1000 ms later rather than at once, so the block outlasts
        // the commit.
        HandlerUtils.postDelayed(BlockingTransactions::unblockChangesNotify, 1000);
    }

    /**
     * Execute a request to the database without sending data about its changes.
     *
     * @see BlockingTransactions#blockChangesNotify(Class)
     */

    public static void execWBT(Class blockDbChangesCallerClass, InjectionV2 injection) {
        Realm r = App.realm();
        BlockingTransactions.blockChangesNotify(blockDbChangesCallerClass);
        // Nothing in this method lifts the block after the transaction.
        r.executeTransaction(injection::call);
    }

    public interface Injection {
        void call();
    }

    public interface InjectionV2 {
        /**
         * Unlike Injection, receives the Realm that runs the transaction.
         */
        void call(Realm r);
    }

}
