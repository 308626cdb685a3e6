/*
 * Owns one SQLite file that any caller can wipe. getInstance lazily builds a single helper on the
 * application context, onCreate lays down the whole schema when the file is first opened, and
 * close deletes the file and forgets the instance, so the next getInstance starts an empty
 * database. A caller that keeps a helper across a close holds a closed one and must fetch it
 * again.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database; the app writes its rows, the provider reads them.
 */
public class ContentDatabaseHelper extends SQLiteOpenHelper {

   private static final String DATABASE_NAME = "content.db";
   /**
    * onUpgrade does nothing, so raising this number without adding upgrade steps leaves the old
    * tables as they are.
    */
   private static final int DATABASE_VERSION = 1;

   /**
    * Tables link only through integer columns such as person_local_id and journal_entry_local_id,
    * and no foreign keys are declared, so nothing checks that a linked id exists.
    */
   private static final String[] SCHEMA = {
           "CREATE TABLE persons (_id INTEGER PRIMARY KEY, server_id TEXT, name TEXT)",
           "CREATE TABLE contacts (_id INTEGER PRIMARY KEY, person_local_id INTEGER, contact_for_person_id TEXT, email TEXT)",
           "CREATE TABLE person_contact (_id INTEGER PRIMARY KEY, person_local_id INTEGER, contact_person_local_id INTEGER)",
           "CREATE TABLE caregiver_settings (_id INTEGER PRIMARY KEY, person_local_id INTEGER, role TEXT)",
           "CREATE TABLE settings (_id INTEGER PRIMARY KEY, person_local_id INTEGER, value TEXT)",
           "CREATE TABLE dossiers (_id INTEGER PRIMARY KEY, person_local_id INTEGER, title TEXT)",
           "CREATE TABLE helpers (_id INTEGER PRIMARY KEY, person_local_id INTEGER, helper_name TEXT)",
           "CREATE TABLE journals (_id INTEGER PRIMARY KEY, person_local_id INTEGER, title TEXT)",
           "CREATE TABLE comments (_id INTEGER PRIMARY KEY, journal_entry_local_id INTEGER, text TEXT)",
           "CREATE TABLE notifications (_id INTEGER PRIMARY KEY, person_local_id INTEGER, text TEXT)",
           "CREATE TABLE todos (_id INTEGER PRIMARY KEY, person_local_id INTEGER, title TEXT)",
           "CREATE TABLE invitations (_id INTEGER PRIMARY KEY, email TEXT)",
           "CREATE TABLE uploads (_id INTEGER PRIMARY KEY, person_local_id INTEGER, title TEXT)",
           "CREATE TABLE calendar_events (_id INTEGER PRIMARY KEY, person_local_id INTEGER, title TEXT, start_millis INTEGER, end_millis INTEGER)"
   };

   private static ContentDatabaseHelper instance;

   private final Context context;

   private ContentDatabaseHelper(final Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      this.context = context;
   }

   public static synchronized ContentDatabaseHelper getInstance(final Context context) {
      if (null == instance) {
         // The application context keeps this long-lived singleton from holding on to an Activity.
         instance = new ContentDatabaseHelper(context.getApplicationContext());
      }
      return instance;
   }

   @Override
   public void onCreate(final SQLiteDatabase db) {
      for (final String statement : SCHEMA) {
         db.execSQL(statement);
      }
   }

   @Override
   public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
      // Version 1 is the only schema so far
   }

   /**
    * Closes the database and deletes its file; the next getInstance hands out a helper that creates it anew.
    */
   @Override
   public void close() {
      // This is the same monitor the static synchronized getInstance uses, so a concurrent
      // getInstance waits until instance is null and then builds a new helper.
      synchronized (ContentDatabaseHelper.class) {
         super.close();
         // The database is closed first, then deleteDatabase removes the file along with its
         // journal files.
         context.deleteDatabase(DATABASE_NAME);
         instance = null;
      }
   }
}
