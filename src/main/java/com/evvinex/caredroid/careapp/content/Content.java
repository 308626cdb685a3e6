package com.evvinex.caredroid.careapp.content;

import android.content.Context;

/**
 * The app's content layer: hands out the database helper that the provider reads.
 */
public final class Content {

   private static Content instance;

   private final ContentDatabaseHelper databaseHelper;

   private Content(final ContentDatabaseHelper databaseHelper) {
      this.databaseHelper = databaseHelper;
   }

   /**
    * Binds the content layer to the helper that ContentDatabaseHelper hands out now, so a reset one replaces the old.
    */
   public static synchronized void init(final Context context) {
      instance = new Content(ContentDatabaseHelper.getInstance(context));
   }

   public static synchronized Content getInstance() {
      return instance;
   }

   public ContentDatabaseHelper getDatabaseHelper() {
      return databaseHelper;
   }
}
