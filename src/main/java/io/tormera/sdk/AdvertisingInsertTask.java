/*
 * Inserts a batch of StorableAdvertising rows through the DAO's insertion adapter inside one
 * database transaction, as a Callable that a coroutine runner can call. Success is marked only
 * after insert returns, and the finally block always ends the transaction. A throwing insert
 * therefore leaves none of the batch stored.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAdvertising;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class AdvertisingInsertTask implements Callable<Unit> {
    
    public final AdvertisingRoomDao dao;
    
    public final StorableAdvertising[] advertisings;

    public AdvertisingInsertTask(AdvertisingRoomDao dao,
                               StorableAdvertising[] advertisings) {
        this.dao = dao;
        this.advertisings = advertisings;
    }

    @Override
    public Unit call() throws Exception {
        this.dao.__db.beginTransaction();
        try {
            this.dao.__insertionAdapterOfStorableAdvertising.insert(this.advertisings);
            this.dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.__db.endTransaction();
        }
    }
}
