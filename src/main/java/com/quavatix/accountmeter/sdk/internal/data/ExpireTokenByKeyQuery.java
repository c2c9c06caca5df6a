package com.quavatix.accountmeter.sdk.internal.data;

public final class ExpireTokenByKeyQuery extends O.B_2 {
   public ExpireTokenByKeyQuery(O.s_2 db) {
      super(db);
   }

   @Override
   public final String e() {
      return "UPDATE token SET date_expired = ? WHERE service_id = ? AND key_name = ? AND date_expired IS NULL";
   }
}
