/*
 * Shared Room statement that stamps an expiry on still-unexpired tokens of one service and key;
 * binds are expiry, service id, key name.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class ExpireTokenByKeyQuery extends SharedSQLiteStatement {
   public ExpireTokenByKeyQuery(RoomDatabase db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "UPDATE token SET date_expired = ? WHERE service_id = ? AND key_name = ? AND date_expired IS NULL";
   }
}
