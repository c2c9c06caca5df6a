package com.quavatix.accountmeter.sdk.internal.data;

public final class DeleteSavedSyncActivityStatement extends O.B_2 {
    public DeleteSavedSyncActivityStatement(AccountMeterDatabase database) {
        super(database);
    }

    @Override
    public final String e() {
        return "DELETE FROM sync_activity WHERE saved_to_dgp = 1";
    }
}
