/*
 * Inserts one DiagnosticLog through the repository's insertion adapter inside a transaction and
 * returns the new row id as a Long.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.concurrent.Callable;

public final class InsertDiagnosticLogCallable implements Callable {
    public final LogRepository dao;
    public final DiagnosticLog entity;

    public InsertDiagnosticLogCallable(LogRepository logRepository, DiagnosticLog diagnosticLog) {
        this.dao = logRepository;
        this.entity = diagnosticLog;
    }

    // Inserts the entity inside a transaction and returns its row id
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        Long id;
        try {
            // If the insert throws, the transaction ends unmarked and rolls back, and the
            // exception propagates instead of an id.
            id = this.dao.insertAdapter.insertAndReturnId(this.entity);
            this.dao.database.setTransactionSuccessful();
        } finally {
            this.dao.database.endTransaction();
        }
        return id;
    }
}
