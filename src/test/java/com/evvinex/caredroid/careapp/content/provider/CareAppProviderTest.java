/*
 * Exercises the content provider only through ContentResolver, against rows written straight into
 * ContentDatabaseHelper's database. Before each test, writeTwoPersons resets the database with a
 * delete on the base uri and then writes a small fixture. Each test reads its routes through
 * column, which sorts one column's values so the assertions don't depend on row order. insert
 * fetches the helper anew on every call, because a reset replaces it.
 */
package com.evvinex.caredroid.careapp.content.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.ContentDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CareAppProviderTest {

   private final Context context = RuntimeEnvironment.getApplication();
   private final ContentResolver resolver = context.getContentResolver();

   /**
    * Two persons, each with a row in every table; person 1 has a second helper, two comments on its journal and
    * person 2 as its contact.
    */
   @Before
   public void writeTwoPersons() {
      // The helper is a singleton that outlives a test's application: the provider's reset starts each test empty
      resolver.delete(CareDroidAuthorities.CONTENT_URI, null, null);
      // On the freshly reset database, each table's rows get _id 1 and 2 in loop order, which the
      // by-id and per-person routes rely on.
      for (int p = 1; p <= 2; p++) {
         final String id = String.valueOf(p);
         insert("persons", "server_id", "s" + p, "name", "person" + p);
         insert("contacts", "person_local_id", id, "contact_for_person_id", "s" + p, "email", "email" + p);
         insert("caregiver_settings", "person_local_id", id, "role", "role" + p);
         insert("settings", "person_local_id", id, "value", "value" + p);
         insert("dossiers", "person_local_id", id, "title", "dossier" + p);
         insert("helpers", "person_local_id", id, "helper_name", "helper" + p);
         insert("journals", "person_local_id", id, "title", "journal" + p);
         insert("comments", "journal_entry_local_id", id, "text", "comment" + p);
         insert("notifications", "person_local_id", id, "text", "notification" + p);
         insert("todos", "person_local_id", id, "title", "todo" + p);
         insert("invitations", "email", "invitation" + p);
         insert("uploads", "person_local_id", id, "title", "upload" + p);
         // These are stored as 100 to 150 for event1 and 200 to 250 for event2; SQLite's INTEGER
         // affinity turns the strings into numbers.
         insert("calendar_events", "person_local_id", id, "title", "event" + p, "start_millis", p + "00", "end_millis", p + "50");
      }
      // helper3 belongs to person 1 and comment3 to journal 1, each with _id 3, which is why
      // helpers and comments count three rows and person 1 lists two helpers.
      insert("helpers", "person_local_id", "1", "helper_name", "helper3");
      insert("comments", "journal_entry_local_id", "1", "text", "comment3");
      // Person 1's only contact link points at person 2, and person 2 has none.
      insert("person_contact", "person_local_id", "1", "contact_person_local_id", "2");
   }

   @Test
   public void personsAnswersTheRowsWrittenThroughTheDatabaseHelper() {
      assertEquals(Arrays.asList("person1", "person2"), column("persons", "name"));
   }

   @Test
   public void tableRoutesAnswerEveryRowAndOneRowById() {
      final String[] routes = {"calendar_events", "comments", "contacts", "dossiers", "helpers", "invitations_", "journals",
              "notifications", "persons", "todos", "uploads"};
      for (final String route : routes) {
         // Every route holds two rows except comments and helpers, which hold three.
         assertEquals(route, route.equals("comments") || route.equals("helpers") ? 3 : 2, column(route, "_id").size());
         // route/2 must select the single row with _id 2, which getString returns as the text 2.
         assertEquals(route, Collections.singletonList("2"), column(route + "/2", "_id"));
      }
   }

   @Test
   public void personRoutesJoinContactAndSettings() {
      assertEquals(Arrays.asList("email1", "email2"), column("persons/contact", "email"));
      assertEquals(Collections.singletonList("person2"), column("persons/2/contact", "name"));
      assertEquals(Arrays.asList("value1", "value2"), column("persons/contact_ext", "value"));
      assertEquals(Collections.singletonList("role1"), column("persons/1/contact_ext", "role"));
      // s2 isn't a number, so the test expects it to select person 2 by server_id, while 1 above
      // selects by _id.
      assertEquals(Collections.singletonList("person2"), column("persons/s2/contact_ext", "name"));
      assertEquals(Collections.singletonList("role1"), column("persons/1/avatar_infos", "role"));
      assertEquals(Collections.singletonList("email2"), column("persons/s2/avatar_infos", "email"));
   }

   @Test
   public void personRoutesAnswerThatPersonsRows() {
      assertEquals(Collections.singletonList("person1"), column("persons/1/contacts", "name"));
      // The all segment drops the person filter, giving both persons' rows.
      assertEquals(Arrays.asList("person1", "person2"), column("persons/all/contacts", "name"));
      assertEquals(Collections.singletonList("person2"), column("persons/1/contacts/belong_beloved", "name"));
      // Person 2 links to no contact, so the route is expected to yield no rows rather than fail.
      assertEquals(Collections.emptyList(), column("persons/2/contacts/belong_beloved", "name"));
      assertEquals(Collections.singletonList("person2"), column("persons/2/dossier", "name"));
      assertEquals(Collections.singletonList("dossier2"), column("persons/2/dossier", "title"));
      assertEquals(Arrays.asList("helper1", "helper3"), column("persons/1/helpers", "helper_name"));
      assertEquals(Collections.singletonList("journal2"), column("persons/2/journals", "title"));
      assertEquals(Collections.singletonList("todo1"), column("persons/1/todos", "title"));
      assertEquals(Arrays.asList("todo1", "todo2"), column("persons/all/todos", "title"));
      assertEquals(Collections.singletonList("upload2"), column("persons/2/uploads", "title"));
      assertEquals(Arrays.asList("upload1", "upload2"), column("persons/all/uploads", "title"));
   }

   @Test
   public void calendarEventsRouteAnswersTheEventsOverlappingTheRange() {
      // The test checks for overlap, not containment: event1 ends at 150, after 140, and event2
      // starts at 200, before 210.
      assertEquals(Arrays.asList("event1", "event2"), column("persons/all/calendar_events/140/210", "title"));
      // The range covers both events, but the person filter keeps only event1.
      assertEquals(Collections.singletonList("event1"), column("persons/1/calendar_events/0/1000", "title"));
      // 160 to 190 lies in the gap between 150 and 200, so no event overlaps it.
      assertEquals(Collections.emptyList(), column("persons/all/calendar_events/160/190", "title"));
   }

   @Test
   public void helperAndJournalRoutesAnswerTheirRows() {
      assertEquals(Arrays.asList("person1", "person2"), column("contacts/helpers/persons", "name"));
      // Person 1's two helper rows each join its one contact row, so email1 comes back twice.
      assertEquals(Arrays.asList("email1", "email1"), column("helpers/1/contact", "email"));
      assertEquals(Collections.singletonList("journal1"), column("journals/1/details", "title"));
      // comment1 and comment3 both carry journal_entry_local_id 1.
      assertEquals(Arrays.asList("comment1", "comment3"), column("journals/1/comments", "text"));
      assertEquals(Arrays.asList("notification1", "notification2"), column("notifications/all", "text"));
   }

   @Test
   public void selectionSortOrderLimitAndGroupByTakeEffect() {
      // The query is made directly, not through column, because column sorts and would hide
      // whether name DESC took effect.
      try (Cursor c = resolver.query(uri("persons/contact"), new String[]{"name"}, "email=? OR email=?",
              new String[]{"email1", "email2"}, "name DESC")) {
         assertEquals(2, c.getCount());
         c.moveToFirst();
         assertEquals("person2", c.getString(0));
      }
      assertEquals(1, column("todos?limit=1", "_id").size());
      // The three comments group into two rows, one for each journal id, 1 and 2.
      assertEquals(Arrays.asList("1", "2"), column("comments?group_by=journal_entry_local_id", "journal_entry_local_id"));
   }

   @Test
   public void personByServerIdAnswersThatPersonAlone() {
      assertEquals(Collections.singletonList("person2"), column("persons/s2", "name"));
   }

   @Test
   public void getTypeMockAndUnsupportedCalls() {
      assertEquals(ContentContract.Persons.CONTENT_ITEM_TYPE, resolver.getType(uri("persons/1")));
      assertEquals(ContentContract.Mock.CONTENT_TYPE, resolver.getType(uri("mock")));
      // The mock route answers null, so it is queried directly, since column would throw on a null
      // cursor.
      assertNull(resolver.query(uri("mock"), null, null, null, null));
      // medications is not a route; insert, update and a delete on anything but the base uri are
      // also expected to throw.
      assertThrows(UnsupportedOperationException.class, () -> resolver.query(uri("persons/1/medications"), null, null, null, null));
      assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri("persons"), new ContentValues()));
      assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri("persons"), new ContentValues(), null, null));
      assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri("persons"), null, null));
   }

   @Test
   public void deleteOnTheBaseUriResetsTheDatabase() {
      // An array lets the anonymous observer set a value that the test reads afterwards.
      final boolean[] changed = {false};
      // With notifyForDescendants false, only a change reported on the base uri itself sets the
      // flag.
      resolver.registerContentObserver(CareDroidAuthorities.CONTENT_URI, false, new ContentObserver(null) {
         @Override
         public void onChange(final boolean selfChange) {
            changed[0] = true;
         }
      });

      // The reset is expected to return 1 even though the fixture holds 29 rows.
      assertEquals(1, resolver.delete(CareDroidAuthorities.CONTENT_URI, null, null));

      assertTrue(changed[0]);
      assertEquals(Collections.emptyList(), column("persons", "name"));
      // Joined routes must come back empty too, not just the plain tables.
      assertEquals(Collections.emptyList(), column("persons/contact_ext", "name"));
      // The reset must rebind Content to the helper that getInstance now hands out; otherwise
      // reads would go through the closed helper.
      assertSame(ContentDatabaseHelper.getInstance(context), Content.getInstance().getDatabaseHelper());
      // Writes made after a reset land in the new database and are visible through the provider.
      insert("persons", "server_id", "s3", "name", "person3");
      assertEquals(Collections.singletonList("person3"), column("persons", "name"));
   }

   private void insert(final String table, final String... columnsAndValues) {
      // The helper is fetched on each call and never cached, because a reset closes the old one
      // and replaces it.
      final SQLiteDatabase db = ContentDatabaseHelper.getInstance(context).getWritableDatabase();
      final ContentValues values = new ContentValues();
      // Arguments alternate column and value, so an odd count throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < columnsAndValues.length; i += 2) {
         values.put(columnsAndValues[i], columnsAndValues[i + 1]);
      }
      // insertOrThrow raises SQLException on failure where insert would return -1, so a bad
      // fixture row fails the test at once.
      db.insertOrThrow(table, null, values);
   }

   private static Uri uri(final String path) {
      return Uri.parse(CareDroidAuthorities.CONTENT_URI + "/" + path);
   }

   /**
    * The sorted values of one column of the route's rows.
    */
   private List<String> column(final String path, final String name) {
      final List<String> values = new ArrayList<>();
      // Queries every column; getColumnIndexOrThrow throws IllegalArgumentException if the route
      // lacks the named one.
      try (Cursor c = resolver.query(uri(path), null, null, null, null)) {
         while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
         }
      }
      // Sorting is by text, which matches numeric order only because the fixture's ids and values
      // are single digits.
      Collections.sort(values);
      return values;
   }
}
