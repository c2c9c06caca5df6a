package com.quavatix.accountmeter.sdk.internal.data;

public interface TokenDao {
}
