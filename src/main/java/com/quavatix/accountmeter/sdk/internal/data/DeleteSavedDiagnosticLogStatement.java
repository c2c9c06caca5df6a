package com.quavatix.accountmeter.sdk.internal.data;

public final class DeleteSavedDiagnosticLogStatement extends O.B_2 {
    public DeleteSavedDiagnosticLogStatement(O.s_2 database) {
        super(database);
    }

    // SQL of the shared statement
    @Override
    public final String e() {
        return "DELETE FROM diagnostic_log WHERE saved_to_dgp = 1";
    }
}
