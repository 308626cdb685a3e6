/*
 * Answers queries over the app's local SQLite content through a ContentProvider. A static
 * UriMatcher maps each path under one fixed authority to an integer code. query turns that code
 * into a SelectionBuilder through buildSelection, which hands single-table routes to
 * buildSimpleSelection, then runs the builder on the readable database held by Content. The static
 * apply helpers set a joined table and a projection map on a builder and return it for chaining.
 * Insert and update always throw, and delete accepts only the base content uri: it closes the
 * database helper, reruns onCreate to rebuild the shared state, and then notifies observers.
 */
package com.evvinex.caredroid.careapp.content.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.ContentDatabaseHelper;
import com.evvinex.caredroid.careapp.content.ContentProjection;
import com.evvinex.caredroid.careapp.content.ContentProjection.ProjectionType;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.SelectionBuilder;

import java.util.Arrays;
import java.util.List;

public class CareAppProvider extends ContentProvider {

   /**
    * Used only by the error log in buildSimpleSelection; every other log call here uses the
    * literal tag CZProvider.
    */
   private static final String tag = CareAppProvider.class.getSimpleName();

   /**
    * Built once in the static block and shared by all instances. For an unregistered path, match
    * returns NO_MATCH (-1), which every switch here sends to its throwing default branch.
    */
   private static final UriMatcher uriMatcher;

   /**
    * Uri ID for route: {@code /contacts}
    */
   private static final int URI_CONTACTS = 100;

   /**
    * Uri ID for route: {@code /contacts/128}
    */
   private static final int URI_CONTACTS_ID = 101;

   /**
    * Route contacts/helpers/persons; query groups its joined rows by contacts.person_local_id.
    */
   private static final int URI_CONTACTS_HELPERS = 102;

   /**
    * Uri ID for route: {@code /dossiers}
    */
   private static final int URI_DOSSIERS = 200;

   /**
    * Uri ID for route: {@code /dossiers/128}
    */
   private static final int URI_DOSSIERS_ID = 201;


   /**
    * Journal routes: the list, one entry by _id, the same entry through the journal projection map
    * (details), and the comments whose journal_entry_local_id is the given id.
    */
   private static final int URI_JOURNALS = 300;
   private static final int URI_JOURNALS_ID = 301;
   private static final int URI_JOURNALS_ID_DETAILS = 302;
   private static final int URI_JOURNALS_ID_COMMENTS = 303;

   private static final int URI_COMMENTS = 400;
   private static final int URI_COMMENTS_ID = 401;

   private static final int URI_HELPERS = 500;
   private static final int URI_HELPERS_ID = 501;
   private static final int URI_HELPERS_ID_CONTACT = 502;

   /**
    * getType has no case for notifications/all, so it throws for that route, while query serves it
    * as an unfiltered notifications list.
    */
   private static final int URI_NOTIFICATIONS = 700;
   private static final int URI_NOTIFICATIONS_ALL = 702;
   private static final int URI_NOTIFICATIONS_ID = 701;

   private static final int URI_TODOS = 900;
   private static final int URI_TODOS_ID = 901;

    /**
     * The path segment is invitations_, but the table queried for it is invitations.
     */
    private static final int URI_INVITATIONS = 800;
    private static final int URI_INVITATIONS_ID = 801;

   private static final int URI_UPLOADS = 1100;

    private static final int URI_UPLOADS_ID = 1101;

   /**
    * Supporter routes are registered in the matcher, but neither getType nor buildSelection has a
    * case for them, so both throw UnsupportedOperationException.
    */
   private static final int URI_SUPPORTERS = 1600;
   private static final int URI_SUPPORTERS_ID = 1601;

   /**
    * Person-scoped codes use the low range 10 to 35, apart from the per-entity hundreds above; the
    * matcher needs only that codes are unique.
    */
   private static final int URI_PERSONS = 10;

    private static final int URI_PERSONS_CONTACT = 11;

    /**
     * contact_ext is the route that reads the persons, contacts and caregiver settings join.
     */
    private static final int URI_PERSONS_CONTACT_CAREGIVER_SETTINGS = 30;
   private static final int URI_PERSONS_ID = 12;
   private static final int URI_PERSONS_ID_CONTACT = 13;
    private static final int URI_PERSONS_ID_CONTACTS_BELONG_BELOVED = 32;
    private static final int URI_PERSONS_ID_CONTACT_CAREGIVER_SETTINGS = 31;
   private static final int URI_PERSONS_ID_JOURNALS = 15;
    private static final int URI_PERSONS_ID_CONTACTS = 14;
   private static final int URI_PERSONS_ID_DOSSIER = 16;
   private static final int URI_PERSONS_ID_HELPERS = 17;
   /**
    * The medications, notifications, notes, supporter and medication reminder person routes are
    * matched, but buildSelection has no case for them, so query throws for each.
    */
   private static final int URI_PERSONS_ID_MEDICATIONS = 18;
   private static final int URI_PERSONS_ID_NOTIFICATIONS = 19;
   private static final int URI_PERSONS_ID_TODOS = 20;
   private static final int URI_PERSONS_ID_NOTES = 21;
   private static final int URI_PERSONS_ID_UPLOADS = 22;
   private static final int URI_PERSONS_ID_SUPPORTER = 27;
   private static final int URI_PERSONS_ID_MEDICATIONS_WITH_REMINDERS = 33;
   private static final int URI_PERSONS_ID_MEDICATIONS_WITH_MATCH_REMINDERS = 34;
   private static final int URI_PERSONS_ID_MEDICATION_REMINDERS = 35;

   /**
    * Path persons/{id}/calendar_events/{minEnd}/{maxStart}; buildSelection reads the last two
    * segments as the time window.
    */
   private static final int URI_PERSONS_ID_CALENDAR_EVENTS_DATE_RANGE = 28;
   private static final int URI_PERSONS_ID_AVATAR_INFOS = 29;

   private static final int URI_CALENDAR_EVENTS = 1700;
   private static final int URI_CALENDAR_EVENTS_ID = 1701;
   /**
    * For mock, getType reports a type but query returns a null cursor.
    */
   private static final int URI_MOCK = 1;

   static {
      // The root carries NO_MATCH, so a uri that reaches no registered node returns -1.
      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

      // Any uri with a different authority gets NO_MATCH. delete instead compares against
      // CareDroidAuthorities.CONTENT_URI, not against this string.
      final String authority = "com.evvinex.caredroid.careapp.aarp.caregiving.content";

      uriMatcher.addURI(authority, "mock", URI_MOCK);

      uriMatcher.addURI(authority, "calendar_events", URI_CALENDAR_EVENTS);
      uriMatcher.addURI(authority, "calendar_events/*", URI_CALENDAR_EVENTS_ID);

      uriMatcher.addURI(authority, "comments", URI_COMMENTS);
      uriMatcher.addURI(authority, "comments/*", URI_COMMENTS_ID);

      uriMatcher.addURI(authority, "contacts", URI_CONTACTS);
      uriMatcher.addURI(authority, "contacts/helpers/persons", URI_CONTACTS_HELPERS);
      uriMatcher.addURI(authority, "contacts/*", URI_CONTACTS_ID);

      uriMatcher.addURI(authority, "dossiers", URI_DOSSIERS);
      uriMatcher.addURI(authority, "dossiers/*", URI_DOSSIERS_ID);

      uriMatcher.addURI(authority, "helpers", URI_HELPERS);
      uriMatcher.addURI(authority, "helpers/*", URI_HELPERS_ID);
      uriMatcher.addURI(authority, "helpers/*/contact", URI_HELPERS_ID_CONTACT);

        uriMatcher.addURI(authority, "invitations_", URI_INVITATIONS);
        uriMatcher.addURI(authority, "invitations_/*", URI_INVITATIONS_ID);

        uriMatcher.addURI(authority, "journals", URI_JOURNALS);
      uriMatcher.addURI(authority, "journals/*", URI_JOURNALS_ID);
      uriMatcher.addURI(authority, "journals/*/comments", URI_JOURNALS_ID_COMMENTS);
      uriMatcher.addURI(authority, "journals/*/details", URI_JOURNALS_ID_DETAILS);

      uriMatcher.addURI(authority, "notifications", URI_NOTIFICATIONS);
      uriMatcher.addURI(authority, "notifications/all", URI_NOTIFICATIONS_ALL);
      uriMatcher.addURI(authority, "notifications/*", URI_NOTIFICATIONS_ID);

        uriMatcher.addURI(authority, "supporters", URI_SUPPORTERS);
        uriMatcher.addURI(authority, "supporters/*", URI_SUPPORTERS_ID);

        uriMatcher.addURI(authority, "todos", URI_TODOS);
      uriMatcher.addURI(authority, "todos/*", URI_TODOS_ID);

      uriMatcher.addURI(authority, "uploads", URI_UPLOADS);
        uriMatcher.addURI(authority, "uploads/*", URI_UPLOADS_ID);

      uriMatcher.addURI(authority, "persons", URI_PERSONS);
      uriMatcher.addURI(authority, "persons/contact", URI_PERSONS_CONTACT);
        uriMatcher.addURI(authority, "persons/contact_ext", URI_PERSONS_CONTACT_CAREGIVER_SETTINGS);
      uriMatcher.addURI(authority, "persons/*", URI_PERSONS_ID);

        uriMatcher.addURI(authority, "persons/*/avatar_infos", URI_PERSONS_ID_AVATAR_INFOS);
      uriMatcher.addURI(authority, "persons/*/contact", URI_PERSONS_ID_CONTACT);
        uriMatcher.addURI(authority, "persons/*/contact_ext", URI_PERSONS_ID_CONTACT_CAREGIVER_SETTINGS);
        uriMatcher.addURI(authority, "persons/*/contacts/belong_beloved", URI_PERSONS_ID_CONTACTS_BELONG_BELOVED);
        uriMatcher.addURI(authority, "persons/*/contacts", URI_PERSONS_ID_CONTACTS);

      uriMatcher.addURI(authority, "persons/*/dossier", URI_PERSONS_ID_DOSSIER);
      uriMatcher.addURI(authority, "persons/*/helpers", URI_PERSONS_ID_HELPERS);
        uriMatcher.addURI(authority, "persons/*/journals", URI_PERSONS_ID_JOURNALS);
        uriMatcher.addURI(authority, "persons/*/medications", URI_PERSONS_ID_MEDICATIONS);
        uriMatcher.addURI(authority, "persons/*/medications/with_reminders", URI_PERSONS_ID_MEDICATIONS_WITH_REMINDERS);
        uriMatcher.addURI(authority, "persons/*/medications/with_match_reminders", URI_PERSONS_ID_MEDICATIONS_WITH_MATCH_REMINDERS);
        uriMatcher.addURI(authority, "persons/*/medication_reminders", URI_PERSONS_ID_MEDICATION_REMINDERS);
      uriMatcher.addURI(authority, "persons/*/notes", URI_PERSONS_ID_NOTES);
      uriMatcher.addURI(authority, "persons/*/notifications", URI_PERSONS_ID_NOTIFICATIONS);
        uriMatcher.addURI(authority, "persons/*/supporter", URI_PERSONS_ID_SUPPORTER);
      uriMatcher.addURI(authority, "persons/*/todos", URI_PERSONS_ID_TODOS);
      uriMatcher.addURI(authority, "persons/*/uploads", URI_PERSONS_ID_UPLOADS);

      // For example, persons/5/calendar_events/1000/2000 asks for person 5's events that overlap
      // the window from 1000 to 2000.
      uriMatcher.addURI(authority, "persons/*/calendar_events/*/*", URI_PERSONS_ID_CALENDAR_EVENTS_DATE_RANGE);
   }

   /**
    * Points the builder at the persons-contacts join with the person and contact columns mapped.
    * It returns the same builder so that callers can chain where.
    */
   private static SelectionBuilder applyPersonContact(final SelectionBuilder builder) {
      builder.table(ContentContract.Tables.PERSONS_CONTACTS);
      builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON, ProjectionType.CONTACT));

      return builder;
   }

    /**
     * Like applyPersonContact, but it uses the join that also carries caregiver settings and maps
     * the caregiver settings and settings columns as well.
     */
    private static SelectionBuilder applyPersonContactCaregiverSettings(final SelectionBuilder builder) {
        builder.table(ContentContract.Tables.PERSONS_CONTACTS_CAREGIVER_SETTINGS);
        builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON, ProjectionType.CONTACT, ProjectionType.CAREGIVER_SETTINGS, ProjectionType.SETTINGS));

        return builder;
    }

   /**
    * Sets the journals table and the journal projection map, and returns the builder so a where
    * clause can follow.
    */
   private static SelectionBuilder applyJournal(final SelectionBuilder builder) {
      builder.table(ContentContract.Tables.JOURNALS);
      builder.projectionMap(ContentProjection.forTypes(ProjectionType.JOURNAL));

      return builder;
   }

    /**
     * Used both for plain calendar event routes and for the per-person date range route.
     */
    private static SelectionBuilder applyCalendarEvent(final SelectionBuilder builder) {
        builder.table(ContentContract.Tables.CALENDAR_EVENTS);
        builder.projectionMap(ContentProjection.forTypes(ProjectionType.CALENDAR_EVENT));

        return builder;
    }


   /*
                      ___
                     / _ \ _ __ _____   _____ _ __
                    / /_)/| '__/ _ \ \ / / _ \ '__|
                   / ___/ | | | (_) \ V /  __/ |
                   \/     |_|  \___/ \_/ \___|_|
   */

   @Override
   public boolean onCreate() {
      // Called for its side effect of creating the shared database helper with this provider's
      // context; the returned instance is not kept.
      ContentDatabaseHelper.getInstance(getContext());

      // query reaches the database only through Content.getInstance(), so this init must run
      // before any query. delete reruns this whole method after closing the helper.
      Content.init(getContext());
      return true;
   }

   @Override
   public String getType(final Uri uri) {
      final String type;
      // Only the plain list and item routes have MIME types; the nested person, journal and helper
      // routes fall to the default and throw.
      final int match = uriMatcher.match(uri);
      switch (match) {

         case URI_MOCK:
            type = ContentContract.Mock.CONTENT_TYPE;
            break;
         case URI_CALENDAR_EVENTS:
            type = ContentContract.CalendarEvents.CONTENT_TYPE;
            break;
         case URI_CALENDAR_EVENTS_ID:
            type = ContentContract.CalendarEvents.CONTENT_ITEM_TYPE;
            break;
         case URI_COMMENTS:
            type = ContentContract.Comments.CONTENT_TYPE;
            break;
         case URI_COMMENTS_ID:
            type = ContentContract.Comments.CONTENT_ITEM_TYPE;
            break;
         case URI_CONTACTS:
            type = ContentContract.Contacts.CONTENT_TYPE;
            break;
         case URI_CONTACTS_ID:
            type = ContentContract.Contacts.CONTENT_ITEM_TYPE;
            break;
         case URI_DOSSIERS:
            type = ContentContract.Dossiers.CONTENT_TYPE;
            break;
         case URI_DOSSIERS_ID:
            type = ContentContract.Dossiers.CONTENT_ITEM_TYPE;
            break;
         case URI_HELPERS:
            type = ContentContract.Helpers.CONTENT_TYPE;
            break;
         case URI_HELPERS_ID:
            type = ContentContract.Helpers.CONTENT_ITEM_TYPE;
            break;
         case URI_INVITATIONS:
            type = ContentContract.Invitations.CONTENT_TYPE;
            break;
         case URI_INVITATIONS_ID:
            type = ContentContract.Invitations.CONTENT_ITEM_TYPE;
            break;
         case URI_JOURNALS:
            type = ContentContract.Journals.CONTENT_TYPE;
            break;
         case URI_JOURNALS_ID:
            type = ContentContract.Journals.CONTENT_ITEM_TYPE;
            break;
         case URI_NOTIFICATIONS:
            type = ContentContract.Notifications.CONTENT_TYPE;
            break;
         case URI_NOTIFICATIONS_ID:
            type = ContentContract.Notifications.CONTENT_ITEM_TYPE;
            break;
         case URI_PERSONS:
            type = ContentContract.Persons.CONTENT_TYPE;
            break;
         case URI_PERSONS_ID:
            type = ContentContract.Persons.CONTENT_ITEM_TYPE;
            break;
         case URI_TODOS:
            type = ContentContract.Todos.CONTENT_TYPE;
            break;
         case URI_TODOS_ID:
            type = ContentContract.Todos.CONTENT_ITEM_TYPE;
            break;

         // Reached by NO_MATCH and by every registered code not listed above, such as uploads,
         // supporters and notifications/all.
         default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
      return type;
   }

   @Override
   public Uri insert(final Uri uri, final ContentValues values) {
      // Writes do not go through this provider: insert throws for every uri, and update below does
      // the same.
      throw new UnsupportedOperationException("insert(): " + uri);
   }

   @Override
   public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
      throw new UnsupportedOperationException("update(): " + uri);
   }

   /**
    * Resets the content database when called with the authority's base uri.
    */
   @Override
   public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
      if (Log.isLoggable("CZProvider", Log.DEBUG)) {
         Log.d("CZProvider", "delete(): uri=" + uri);
      }
      // A null uri leaves the result at 0 and touches nothing.
      int result = 0;
      if (null != uri) {
         // The full string forms are compared, so the base uri with any extra path or query, for
         // example base plus /persons, falls to the throw below.
         if (TextUtils.equals(uri.toString(), CareDroidAuthorities.CONTENT_URI.toString())) {
            // Closes all db references and recreates the database
            ContentDatabaseHelper.getInstance(getContext()).close();
            // Rebuilds the helper and Content after the close, so queries that come later work on
            // a fresh database.
            onCreate();
            // Notifies observers of the uri
            getContext().getContentResolver().notifyChange(uri, null, false);
            // Reports one reset; any other outcome either throws or returns 0 for a null uri.
            result = 1;
         } else {

            throw new UnsupportedOperationException("delete(): " + uri);
         }
      }
      return result;
   }

   @Override
   public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
      // The database comes from the Content singleton that onCreate initialises; query fails if
      // that has not run.
      final SQLiteDatabase db = Content.getInstance().getDatabaseHelper().getReadableDatabase();
      Cursor c = null;
      // The match is computed once here and reused by buildSelection, while buildSimpleSelection
      // matches the uri again.
      final int match = uriMatcher.match(uri);

      if (Log.isLoggable("CZProvider", Log.DEBUG)) {
         Log.d("CZProvider", "query(): uri=" + uri + ", match=" + match + ", projection=" + Arrays.toString(projection));
      }

      // Taken from the uri query string, for example journals?limit=20; it is null when absent and
      // is passed on unchanged.
      final String limit = uri.getQueryParameter("limit");

      switch (match) {
         // The mock route skips the database and returns a null cursor.
         case URI_MOCK:
            break;
         default:
            final SelectionBuilder builder;

            switch (match) {
               // Joined person-contact rows are grouped on the person local id, so a person with
               // several matching rows yields one row.
               case URI_PERSONS_CONTACT_CAREGIVER_SETTINGS:
               case URI_PERSONS_CONTACT:
                  builder = buildSelection(uri, match);
                  // The caller's selection and arguments are added to the builder here. That is
                  // why the final query call passes null for both.
                  builder.where(selection, selectionArgs).groupBy(ContentContract.Qualified.PERSON_LOCAL_ID);
                  break;

               case URI_CONTACTS_HELPERS:
                  builder = buildSelection(uri, match);
                  // Groups on an unqualified-by-constant column name, written as the literal
                  // contacts.person_local_id.
                  builder.where(selection, selectionArgs).groupBy("contacts.person_local_id");
                  break;

               default:
                  builder = buildSelection(uri, match).where(selection, selectionArgs);

                  // For example, persons?group_by=_id groups on that column; an empty or missing
                  // parameter adds no grouping.
                  final String groupBy = uri.getQueryParameter("group_by");
                  if (!TextUtils.isEmpty(groupBy)) {
                     builder.groupBy(groupBy);
                  }
                  break;
            }

            // projection, sortOrder and limit pass straight through; any filtering comes only from
            // what the builder collected.
            c = builder.query(db, projection, null, null, sortOrder, limit);
            // Lets the cursor watch this uri, so a notifyChange on it, or on the base uri from
            // delete, reaches observers of this cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            break;
      }
      return c;
   }

   /**
    * Maps a match code to a builder with its table, projection map and route filters. Simple
    * routes are delegated to buildSimpleSelection, which makes a fresh builder and matches the uri
    * again, so the builder created here is discarded for them.
    */
   private SelectionBuilder buildSelection(final Uri uri, final int match) {
      SelectionBuilder builder = new SelectionBuilder();

      switch (match) {
         case URI_CALENDAR_EVENTS:
         case URI_CALENDAR_EVENTS_ID:
         case URI_CONTACTS:
         case URI_CONTACTS_ID:
         case URI_DOSSIERS:
         case URI_DOSSIERS_ID:
         case URI_HELPERS:
         case URI_HELPERS_ID:
         case URI_JOURNALS:
         case URI_JOURNALS_ID:
         case URI_COMMENTS:
         case URI_COMMENTS_ID:
         case URI_NOTIFICATIONS:
         case URI_NOTIFICATIONS_ID:
         case URI_INVITATIONS:
         case URI_INVITATIONS_ID:
         case URI_PERSONS:
         case URI_PERSONS_ID:
         case URI_TODOS:
         case URI_TODOS_ID:
         case URI_UPLOADS:
         case URI_UPLOADS_ID:
            // Replaces the local builder with the one built from the uri alone.
            builder = buildSimpleSelection(uri);
            break;

         // No id filter is added; query adds the caller's selection and the person grouping
         // afterwards.
         case URI_PERSONS_CONTACT:
            applyPersonContact(builder);
            break;

         case URI_PERSONS_CONTACT_CAREGIVER_SETTINGS:
            applyPersonContactCaregiverSettings(builder);
            break;

         case URI_PERSONS_ID_AVATAR_INFOS:
            // The segment may be a local or a server person id; the branch below decides which
            // column it is compared with.
            final String personIdAvatar = ContentContract.Persons.getPersonLocalOrServerId(uri);

            builder.table(ContentContract.Tables.PERSONS_CONTACTS_CAREGIVER_SETTINGS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON, ProjectionType.CONTACT, ProjectionType.CAREGIVER_SETTINGS));
            // An id that passes IntExt.isInt is compared with the local id column and any other
            // value with the server id column, so persons/42/avatar_infos filters on the local id
            // and persons/abc/avatar_infos on the server id.
            if (IntExt.isInt(personIdAvatar)) {
               builder.where(ContentContract.Qualified.PERSON_LOCAL_ID + "=?", personIdAvatar);
            } else {
               builder.where(ContentContract.Qualified.PERSON_SERVER_ID + "=?", personIdAvatar);
            }
            break;

         case URI_PERSONS_ID_CONTACT:
            // The id is read through Contacts.getPersonId and always compared with the person
            // local id column, with no server id branch.
            final String personIdContact = ContentContract.Contacts.getPersonId(uri);
            applyPersonContact(builder).where(ContentContract.Qualified.PERSON_LOCAL_ID + "=?", personIdContact);
            break;

         case URI_PERSONS_ID_CONTACT_CAREGIVER_SETTINGS:
            final String idContactCaregiverSetting = ContentContract.Contacts.getPersonId(uri);
            applyPersonContactCaregiverSettings(builder);
            // A value that does not pass IntExt.isInt is compared with
            // contacts.contact_for_person_id instead of the local id.
            if (IntExt.isInt(idContactCaregiverSetting)) {
               builder.where(ContentContract.Qualified.PERSON_LOCAL_ID + "=?", idContactCaregiverSetting);
            } else {
               builder.where("contacts.contact_for_person_id=?", idContactCaregiverSetting);
            }
            break;

         case URI_PERSONS_ID_CONTACTS_BELONG_BELOVED:
            final String personContactId = ContentContract.Persons.getPersonId(uri);
            builder.table(ContentContract.Tables.PERSON_CONTACT);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON));
            // When isAll accepts the segment, no person filter is added and rows for every person
            // are returned.
            if (!ContentContract.isAll(personContactId)) {
               builder.where("person_contact.person_local_id=?", personContactId);
            }
            break;

         case URI_PERSONS_ID_CONTACTS:
            final String personIdContacts = ContentContract.Persons.getPersonId(uri);
            builder.table(ContentContract.Tables.PERSONS_CONTACTS);
            // Only person columns are mapped here, although the table is the persons-contacts
            // join.
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON));

            if (!ContentContract.isAll(personIdContacts)) {
               builder.where("contacts.person_local_id=?", personIdContacts);
            }
            break;

         case URI_PERSONS_ID_DOSSIER:
            final String personId = ContentContract.Persons.getPersonId(uri);
            builder.table(ContentContract.Tables.PERSONS_DOSSIERS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.PERSON, ProjectionType.DOSSIER));
            // The person id is required; this route has no isAll escape.
            builder = builder.where("dossiers.person_local_id=?", personId);
            break;

         case URI_PERSONS_ID_HELPERS: {
            final String helpersPersonId = ContentContract.Helpers.getPersonId(uri);
            builder.table(ContentContract.Tables.HELPERS_PERSONS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.HELPER, ProjectionType.PERSON));
            // The route's person id is compared with helpers.person_local_id in the
            // persons-helpers join.
            builder = builder.where("helpers.person_local_id=?", helpersPersonId);
            break;
         }
         case URI_PERSONS_ID_JOURNALS:
            final String personJournalId = ContentContract.Persons.getPersonId(uri);
            builder = applyJournal(builder).where("journals.person_local_id=?", personJournalId);
            break;

         // No filter is set here; query adds the caller's selection and groups by
         // contacts.person_local_id.
         case URI_CONTACTS_HELPERS:
            builder.table(ContentContract.Tables.CONTACTS_HELPERS_PERSONS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.CONTACT, ProjectionType.HELPER, ProjectionType.PERSON));
            break;

         case URI_JOURNALS_ID_COMMENTS:
            final String journalId = ContentContract.Journals.getJournalId(uri);
            builder.table(ContentContract.Tables.COMMENTS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.COMMENT));
            // Comments are tied to their journal through journal_entry_local_id, which is matched
            // with the journal segment of the uri.
            builder = builder.where("comments.journal_entry_local_id=?", journalId);
            break;

         case URI_HELPERS_ID_CONTACT:
            final String helperId = ContentContract.Helpers.getHelperId(uri);
            builder.table(ContentContract.Tables.HELPERS_CONTACTS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.HELPER, ProjectionType.CONTACT));
            // The helper id from the uri is compared with helpers.person_local_id and not with a
            // helper _id column.
            builder = builder.where("helpers.person_local_id=?", helperId);
            break;

         case URI_JOURNALS_ID_DETAILS:
            final String thisJournalId = ContentContract.Journals.getJournalId(uri);
            builder = applyJournal(builder).where("journals._id=?", thisJournalId);
            break;

         case URI_NOTIFICATIONS_ALL:
            builder.table(ContentContract.Tables.NOTIFICATIONS);
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.NOTIFICATION));
            break;

         case URI_PERSONS_ID_TODOS:
            final String todoPersonId = ContentContract.Persons.getPersonId(uri);
            // The table is named by a literal here, while the filter column comes from
            // ContentContract.Qualified.
            builder.table("todos");
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.TODO));

            if (!ContentContract.isAll(todoPersonId)) {
               builder.where(ContentContract.Qualified.TODO_PERSON_LOCAL_ID + "=?", todoPersonId);
            }
            break;

         case URI_PERSONS_ID_UPLOADS:
            final String uploadPersonId = ContentContract.Persons.getPersonId(uri);
            builder.table("uploads");
            builder.projectionMap(ContentProjection.forTypes(ProjectionType.UPLOAD));
            if (!ContentContract.isAll(uploadPersonId)) {
               builder.where("uploads.person_local_id=?", uploadPersonId);
            }
            break;

         case URI_PERSONS_ID_CALENDAR_EVENTS_DATE_RANGE:
            final String calendarEventsPersonId = ContentContract.Persons.getPersonId(uri);

            final List<String> calendarEventsSegments = uri.getPathSegments();
            // The window bounds are the last two segments, so the code needs exactly the
            // five-segment path the matcher registers.
            final String minEndTime = calendarEventsSegments.get(calendarEventsSegments.size() - 2);
            final String maxStartTime = calendarEventsSegments.get(calendarEventsSegments.size() - 1);
            // These are overlap tests. With a window from 1000 to 2000, an event from 900 to 1100
            // passes (1100 >= 1000 and 900 <= 2000), and an event from 2100 to 2200 fails because
            // 2100 > 2000.
            builder = applyCalendarEvent(builder).where("end_millis>=? AND start_millis<=?", minEndTime,
                    maxStartTime);
            // The person filter is added after the window filter; isAll accepting the segment
            // keeps events for every person.
            if (!ContentContract.isAll(calendarEventsPersonId)) {
               builder.where("calendar_events.person_local_id=?", calendarEventsPersonId);
            }
            break;

         default:
            // Reached by registered codes that have no branch here, such as supporters,
            // medications and notes.
            throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
      return builder;
   }

   /**
    * Handles routes that read one table, either in full or by one row id. It matches the uri
    * itself, so it can also be called without a precomputed code.
    */
   private static SelectionBuilder buildSimpleSelection(final Uri uri) {
      SelectionBuilder builder = new SelectionBuilder();
      final int match = uriMatcher.match(uri);
      if (Log.isLoggable("CZProvider", Log.DEBUG)) {
         Log.d("CZProvider", "buildSimpleSelection(): match=" + match + ", uri=" + uri);
      }

      // The id stays 0 for list routes, which add no where clause.
      long id = 0;
      switch (match) {
         case URI_CALENDAR_EVENTS:
            builder = applyCalendarEvent(builder);
            break;
         case URI_CALENDAR_EVENTS_ID:
            // ContentUris.parseId reads the last segment as a long and throws
            // NumberFormatException for text such as calendar_events/abc. That exception leaves
            // query unhandled for every id route except persons.
            id = ContentUris.parseId(uri);
            // Only the calendar event routes get a projection map here; the other simple routes
            // set just the table name.
            builder = applyCalendarEvent(builder).where("calendar_events._id=?", String.valueOf(id));
            break;
         case URI_COMMENTS:
            builder = builder.table("comments");
            break;
         case URI_COMMENTS_ID:
            id = ContentUris.parseId(uri);
            // String.valueOf normalises the segment, so comments/007 binds 7.
            builder = builder.table("comments").where("_id=?", String.valueOf(id));
            break;
         case URI_CONTACTS:
            builder = builder.table("contacts");
            break;
         case URI_CONTACTS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("contacts").where("_id=?", String.valueOf(id));
            break;
         case URI_DOSSIERS:
            builder = builder.table("dossiers");
            break;
         case URI_DOSSIERS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("dossiers").where("_id=?", String.valueOf(id));
            break;
         case URI_HELPERS:
            builder = builder.table("helpers");
            break;
         case URI_HELPERS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("helpers").where("_id=?", String.valueOf(id));
            break;
         case URI_INVITATIONS:
            builder = builder.table("invitations");
            break;
         case URI_INVITATIONS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("invitations").where("_id=?", String.valueOf(id));
            break;
         case URI_JOURNALS:
            builder = builder.table("journals");
            break;
         case URI_JOURNALS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("journals").where("_id=?", String.valueOf(id));
            break;
         case URI_NOTIFICATIONS:
            builder = builder.table("notifications");
            break;
         case URI_NOTIFICATIONS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("notifications").where("_id=?", String.valueOf(id));
            break;
         case URI_PERSONS:
            builder = builder.table("persons");
            break;
         case URI_PERSONS_ID:
            try {
               id = ContentUris.parseId(uri);
               builder = builder.table("persons").where("_id=?", String.valueOf(id));
            } catch (Exception e) {
               Log.e(tag, "uri=" + uri);
               // When parsing fails, for example on persons/abc, the raw last segment is compared
               // with the server id column instead of _id.
               builder = builder.table("persons").where(ContentContract.Qualified.PERSON_SERVER_ID + "=?", uri.getLastPathSegment());
            }
            break;
         case URI_TODOS:
            builder = builder.table("todos");
            break;
         case URI_TODOS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("todos").where("_id=?", String.valueOf(id));
            break;
         case URI_UPLOADS:
            builder = builder.table("uploads");
            break;
         case URI_UPLOADS_ID:
            id = ContentUris.parseId(uri);
            builder = builder.table("uploads").where("_id=?", String.valueOf(id));
            break;
         default:
            // Unreachable through buildSelection, which routes only the codes listed above to this
            // method.
            throw new UnsupportedOperationException("Unknown uri: " + uri);
      }
      return builder;
   }
}
