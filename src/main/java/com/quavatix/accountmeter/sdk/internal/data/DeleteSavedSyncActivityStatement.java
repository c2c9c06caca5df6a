/*
 * Reusable statement that deletes every sync_activity row already marked saved (saved_to_dgp = 1);
 * it takes no parameters.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class DeleteSavedSyncActivityStatement extends SharedSQLiteStatement {
    public DeleteSavedSyncActivityStatement(AccountMeterDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM sync_activity WHERE saved_to_dgp = 1";
    }
}
