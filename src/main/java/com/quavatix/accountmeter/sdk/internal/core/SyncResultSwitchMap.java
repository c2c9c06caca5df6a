package com.quavatix.accountmeter.sdk.internal.core;

import com.quavatix.accountmeter.sdk.internal.network.NetworkResult;

// Maps NetworkResult ordinals to switch case indices.
public abstract class SyncResultSwitchMap {
    public static final int[] $SwitchMap$com$quavatix$accountmeter$sdk$internal$network$NetworkResult;

    static {
        // Indices 0 through 5 are written, so NetworkResult needs at least six constants. The
        // catch clauses absorb only NoSuchFieldError, not an out-of-range index.
        int[] mapping = new int[NetworkResult.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            NetworkResult result = NetworkResult.SUCCESSFUL;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            NetworkResult result = NetworkResult.SUCCESSFUL;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            NetworkResult result = NetworkResult.SUCCESSFUL;
            mapping[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            NetworkResult result = NetworkResult.SUCCESSFUL;
            mapping[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            NetworkResult result = NetworkResult.SUCCESSFUL;
            mapping[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$quavatix$accountmeter$sdk$internal$network$NetworkResult = mapping;
    }
}
