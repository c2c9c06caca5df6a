package com.quavatix.accountmeter.sdk.internal.data;

public final class DeleteExpiredTokensQuery extends O.B_2 {
   public DeleteExpiredTokensQuery(O.s_2 db) {
      super(db);
   }

   @Override
   public final String e() {
      return "DELETE FROM token WHERE date_expired < ?";
   }
}
