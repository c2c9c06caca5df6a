/*
 * Shared Room statement that deletes every token whose expiry is earlier than the bound cutoff;
 * rows with NULL expiry never match.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

public final class DeleteExpiredTokensQuery extends SharedSQLiteStatement {
   public DeleteExpiredTokensQuery(RoomDatabase db) {
      super(db);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM token WHERE date_expired < ?";
   }
}
