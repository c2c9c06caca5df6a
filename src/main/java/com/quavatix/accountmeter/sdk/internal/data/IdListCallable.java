/*
 * Runs a prepared Room query against the DAO's database and returns the first column of each row
 * as a Long in a list. The cursor is closed and the query released in a finally block, so both
 * happen even when reading throws.
 */
package com.quavatix.accountmeter.sdk.internal.data;

import androidx.room.*;
import androidx.room.util.*;
import androidx.sqlite.db.*;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class IdListCallable implements Callable {
   public final ViewingActivityDao_Impl dao;
   public final RoomSQLiteQuery statement;

   public IdListCallable(ViewingActivityDao_Impl dao, RoomSQLiteQuery statement) {
      this.dao = dao;
      this.statement = statement;
   }

   @Override
   public final Object call() {
      Cursor cursor = DBUtil.query(this.dao.database, this.statement, false, null);

      Object result;
      try {
         // Capacity is sized from the row count; an empty result yields an empty list rather than
         // null.
         ArrayList ids = new ArrayList(cursor.getCount());

         while(true) {
            if (!cursor.moveToNext()) {
               result = ids;
               break;
            }

            ids.add(cursor.getLong(0));
         }
      } finally {
         cursor.close();
         this.statement.release();
      }

      return result;
   }
}
