package com.quavatix.accountmeter.sdk.internal.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class IdListCallable implements Callable {
   public final ViewingActivityDao dao;
   public final O.w_2 statement;

   public IdListCallable(ViewingActivityDao dao, O.w_2 statement) {
      this.dao = dao;
      this.statement = statement;
   }

   @Override
   public final Object call() {
      Cursor cursor = Q.b_2.c(this.dao.database, this.statement, false, null);

      Object result;
      try {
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
         this.statement.i();
      }

      return result;
   }
}
