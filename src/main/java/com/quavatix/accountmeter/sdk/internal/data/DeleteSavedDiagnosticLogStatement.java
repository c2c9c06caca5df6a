/*
 * Supplies a reusable Room statement that deletes every diagnostic_log row whose saved_to_dgp flag
 * is 1; it has no parameters, so nothing is bound before it runs.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class DeleteSavedDiagnosticLogStatement extends SharedSQLiteStatement {
    public DeleteSavedDiagnosticLogStatement(RoomDatabase database) {
        super(database);
    }

    // SQL of the shared statement
    @Override
    public final String createQuery() {
        return "DELETE FROM diagnostic_log WHERE saved_to_dgp = 1";
    }
}
