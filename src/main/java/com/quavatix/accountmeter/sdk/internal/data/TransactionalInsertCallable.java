/*
 * Inserts one Token through the repository's insertion adapter inside a transaction and returns
 * the row id as a Long.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import java.util.concurrent.Callable;

public final class TransactionalInsertCallable implements Callable {
    public final KeyValueRepository dao;
    public final Token entity;

    public TransactionalInsertCallable(KeyValueRepository keyValueRepository, Token token) {
        this.dao = keyValueRepository;
        this.entity = token;
    }

    // Inserts the entity inside a transaction and returns its row id
    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        Long id;
        try {
            // A throwing insert leaves the transaction unmarked, so endTransaction rolls it back
            // and no id is returned.
            id = this.dao.insertAdapter.insertAndReturnId(this.entity);
            this.dao.database.setTransactionSuccessful();
        } finally {
            this.dao.database.endTransaction();
        }
        return id;
    }
}
