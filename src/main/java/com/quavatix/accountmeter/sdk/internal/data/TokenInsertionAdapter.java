/*
 * Binds one Token to the six placeholders of an INSERT OR ABORT into token, in the order service
 * id, key, value, created time, expiry time and id. Dates go through Converters.toMillis, and NULL
 * is bound whenever that yields null. The id passes through nullif(?, 0), so an id of 0 becomes
 * NULL and SQLite assigns the next autoincrement id, while a nonzero id such as 7 is inserted as
 * given and aborts on a clash.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import java.util.Date;

public final class TokenInsertionAdapter extends EntityInsertionAdapter {
   public final KeyValueRepository database;

   public TokenInsertionAdapter(KeyValueRepository repository, RoomDatabase db) {
      super(db);
      this.database = repository;
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      Token token = (Token) entity;
      statement.bindString(1, token.getServiceId());
      statement.bindString(2, token.getKey());
      statement.bindString(3, token.getValue());
      Date date = token.getDateCreated();
      Long millis = Converters.toMillis(date);
      if (millis == null) {
         statement.bindNull(4);
      } else {
         statement.bindLong(4, millis);
      }

      date = token.getDateExpired();
      millis = Converters.toMillis(date);
      if (millis == null) {
         statement.bindNull(5);
      } else {
         statement.bindLong(5, millis);
      }

      statement.bindLong(6, token.getId());
   }

   @Override
   public final String createQuery() {
      return "INSERT OR ABORT INTO `token` (`service_id`,`key_name`,`value`,`date_created`,`date_expired`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
   }
}
