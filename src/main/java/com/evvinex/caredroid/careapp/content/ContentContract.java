/*
 * Names the SQL pieces and MIME types behind the content provider's routes: the tables and join
 * expressions to query from, table-qualified column names for use inside those joins, and a
 * directory and an item type for each resource. The per-resource id getters all read the same path
 * segment through getIdSegment, so any route that carries an id must keep it second in its path.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Tables, qualified columns, MIME types and uri readers of the content provider.
 */
public final class ContentContract {

   /**
    * Each resource appends its own name to these prefixes, so Persons.CONTENT_TYPE is
    * vnd.android.cursor.dir/vnd.caredroid.person and its item type starts with
    * vnd.android.cursor.item instead.
    */
   private static final String DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.caredroid.";
   private static final String ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.caredroid.";

   private ContentContract() {
   }

   /**
    * True for the id segment that stands for every person.
    */
   public static boolean isAll(final String id) {
      // The literal sits on the left, so a null id gives false rather than throwing.
      return "all".equals(id);
   }

   /**
    * The id segment of persons/{p}/..., helpers/{p}/contact and journals/{id}/...
    */
   private static String getIdSegment(final Uri uri) {
      // Index 1 is the segment after the resource name: for persons/2/contact the segments are
      // persons, 2 and contact, giving 2. A uri with a single segment, such as persons, makes get
      // throw IndexOutOfBoundsException.
      return uri.getPathSegments().get(1);
   }

   public static final class Tables {
      public static final String CALENDAR_EVENTS = "calendar_events";
      public static final String COMMENTS = "comments";
      public static final String JOURNALS = "journals";
      public static final String NOTIFICATIONS = "notifications";

      /**
       * The LEFT JOINs keep a person that has no contacts, caregiver_settings or settings row and
       * fill those columns with nulls; the plain JOINs below drop any row without a match on both
       * sides.
       */
      public static final String PERSONS_CONTACTS = "persons LEFT JOIN contacts ON contacts.person_local_id=persons._id";
      public static final String PERSONS_CONTACTS_CAREGIVER_SETTINGS = PERSONS_CONTACTS
              + " LEFT JOIN caregiver_settings ON caregiver_settings.person_local_id=persons._id"
              + " LEFT JOIN settings ON settings.person_local_id=persons._id";
      /**
       * Joins on the contact side, so each row carries the persons row of the person named as the
       * contact, not of the person who owns the link.
       */
      public static final String PERSON_CONTACT = "person_contact JOIN persons ON persons._id=person_contact.contact_person_local_id";
      public static final String PERSONS_DOSSIERS = "dossiers JOIN persons ON persons._id=dossiers.person_local_id";
      public static final String HELPERS_PERSONS = "helpers JOIN persons ON persons._id=helpers.person_local_id";
      /**
       * Yields one row per helper, so a person with two helper rows gets its contact row twice.
       */
      public static final String HELPERS_CONTACTS = "helpers JOIN contacts ON contacts.person_local_id=helpers.person_local_id";
      public static final String CONTACTS_HELPERS_PERSONS = "contacts JOIN helpers ON helpers.person_local_id=contacts.person_local_id"
              + " JOIN persons ON persons._id=contacts.person_local_id";
   }

   /**
    * Every table has its own _id and most have person_local_id, so a bare name is ambiguous inside
    * a join; these spell out the table.
    */
   public static final class Qualified {
      public static final String PERSON_LOCAL_ID = "persons._id";
      public static final String PERSON_SERVER_ID = "persons.server_id";
      public static final String TODO_PERSON_LOCAL_ID = "todos.person_local_id";
   }

   public static final class Mock {
      public static final String CONTENT_TYPE = DIR_TYPE + "mock";
   }

   public static final class CalendarEvents {
      public static final String CONTENT_TYPE = DIR_TYPE + "calendar_event";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "calendar_event";
   }

   public static final class Comments {
      public static final String CONTENT_TYPE = DIR_TYPE + "comment";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "comment";
   }

   public static final class Contacts {
      public static final String CONTENT_TYPE = DIR_TYPE + "contact";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "contact";

      public static String getPersonId(final Uri uri) {
         return getIdSegment(uri);
      }
   }

   public static final class Dossiers {
      public static final String CONTENT_TYPE = DIR_TYPE + "dossier";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "dossier";
   }

   public static final class Helpers {
      public static final String CONTENT_TYPE = DIR_TYPE + "helper";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "helper";

      public static String getPersonId(final Uri uri) {
         return getIdSegment(uri);
      }

      /**
       * Reads the same segment as getPersonId, so helpers/{p}/contact gives the same value through
       * either method.
       */
      public static String getHelperId(final Uri uri) {
         return getIdSegment(uri);
      }
   }

   public static final class Invitations {
      public static final String CONTENT_TYPE = DIR_TYPE + "invitation";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "invitation";
   }

   public static final class Journals {
      public static final String CONTENT_TYPE = DIR_TYPE + "journal";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "journal";

      public static String getJournalId(final Uri uri) {
         return getIdSegment(uri);
      }
   }

   public static final class Notifications {
      public static final String CONTENT_TYPE = DIR_TYPE + "notification";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "notification";
   }

   public static final class Persons {
      public static final String CONTENT_TYPE = DIR_TYPE + "person";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "person";

      public static String getPersonId(final Uri uri) {
         return getIdSegment(uri);
      }

      /**
       * The person's _id or, where the segment isn't a number, the person's server id.
       */
      public static String getPersonLocalOrServerId(final Uri uri) {
         // Returns the raw segment, such as 1 or s2; telling the two kinds apart is left to the
         // caller.
         return getIdSegment(uri);
      }
   }

   public static final class Todos {
      public static final String CONTENT_TYPE = DIR_TYPE + "todo";
      public static final String CONTENT_ITEM_TYPE = ITEM_TYPE + "todo";
   }
}
