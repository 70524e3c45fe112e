/*
 * Inserts an array of StorableAnalyticEvent rows through the DAO's shared insertion adapter inside
 * one transaction; handleItems hands it to CoroutinesRoom. Success is marked only after every row
 * is inserted, and the finally block always ends the transaction. A failure therefore stores none
 * of the batch.
 */
package io.tormera.sdk;

import io.tormera.sdk.internal.storage.database.StorableAnalyticEvent;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class AnalyticEventInsertTask implements Callable<Unit> {
    
    public final AnalyticEventDaoImpl dao;
    
    public final StorableAnalyticEvent[] events;

    public AnalyticEventInsertTask(AnalyticEventDaoImpl dao,
                               StorableAnalyticEvent[] events) {
        this.dao = dao;
        this.events = events;
    }

    @Override
    public Unit call() throws Exception {
        this.dao.database.beginTransaction();
        try {
            this.dao.insertAdapter.insert(this.events);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
