/*
 * Updates a list of DiagnosticLog entities through the repository's update adapter as one
 * transaction, so either all updates commit or, on any exception, none do.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateDiagnosticLogsCallable implements Callable {
    public final LogRepository dao;
    public final List entities;

    public UpdateDiagnosticLogsCallable(LogRepository logRepository, List list) {
        this.dao = logRepository;
        this.entities = list;
    }

    // Applies the adapter to all entities inside a transaction
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
            // An empty list runs no statements but still commits an empty transaction.
            this.dao.updateAdapter.handleMultiple(this.entities);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
