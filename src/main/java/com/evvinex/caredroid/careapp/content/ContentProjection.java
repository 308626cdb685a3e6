package com.evvinex.caredroid.careapp.content;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Projection maps for the provider's joined routes.
 */
public final class ContentProjection {

   public enum ProjectionType {
      PERSON("persons", "server_id", "name"),
      CONTACT("contacts", "person_local_id", "contact_for_person_id", "email"),
      CAREGIVER_SETTINGS("caregiver_settings", "person_local_id", "role"),
      SETTINGS("settings", "person_local_id", "value"),
      DOSSIER("dossiers", "person_local_id", "title"),
      HELPER("helpers", "person_local_id", "helper_name"),
      JOURNAL("journals", "person_local_id", "title"),
      COMMENT("comments", "journal_entry_local_id", "text"),
      NOTIFICATION("notifications", "person_local_id", "text"),
      TODO("todos", "person_local_id", "title"),
      UPLOAD("uploads", "person_local_id", "title"),
      CALENDAR_EVENT("calendar_events", "person_local_id", "title", "start_millis", "end_millis");

      private final String table;
      private final String[] columns;

      ProjectionType(final String table, final String... columns) {
         this.table = table;
         this.columns = columns;
      }
   }

   private ContentProjection() {
   }

   /**
    * Maps the _id and columns of each type, table-qualified, under the column's name; a name that an earlier type
    * took is keyed as table_column, so _id is the first type's _id.
    */
   public static Map<String, String> forTypes(final ProjectionType... types) {
      final Map<String, String> projection = new LinkedHashMap<>();
      for (final ProjectionType type : types) {
         put(projection, type.table, "_id");
         for (final String column : type.columns) {
            put(projection, type.table, column);
         }
      }
      return projection;
   }

   private static void put(final Map<String, String> projection, final String table, final String column) {
      final String key = projection.containsKey(column) ? table + "_" + column : column;
      projection.put(key, table + "." + column + " AS " + key);
   }
}
