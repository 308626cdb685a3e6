package com.evvinex.caredroid.careapp.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Collects a table, a projection map, where clauses and a group by, and runs them as one query.
 */
public class SelectionBuilder {

   private final StringBuilder selection = new StringBuilder();
   private final List<String> selectionArgs = new ArrayList<>();
   private String table;
   private Map<String, String> projectionMap;
   private String groupBy;

   public SelectionBuilder table(final String table) {
      this.table = table;
      return this;
   }

   public SelectionBuilder projectionMap(final Map<String, String> projectionMap) {
      this.projectionMap = projectionMap;
      return this;
   }

   /**
    * ANDs the clause to those given before; an empty clause adds nothing.
    */
   public SelectionBuilder where(final String selection, final String... selectionArgs) {
      if (TextUtils.isEmpty(selection)) {
         return this;
      }
      if (this.selection.length() > 0) {
         this.selection.append(" AND ");
      }
      this.selection.append('(').append(selection).append(')');
      if (null != selectionArgs) {
         Collections.addAll(this.selectionArgs, selectionArgs);
      }
      return this;
   }

   public SelectionBuilder groupBy(final String groupBy) {
      this.groupBy = groupBy;
      return this;
   }

   /**
    * Runs the query; a null groupBy keeps the builder's own. With a projection map, a null columns selects every mapped column.
    */
   public Cursor query(final SQLiteDatabase db, final String[] columns, final String groupBy, final String having, final String orderBy, final String limit) {
      final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(table);
      queryBuilder.setProjectionMap(projectionMap);
      return queryBuilder.query(db, columns, selection.toString(), selectionArgs.toArray(new String[0]),
              null == groupBy ? this.groupBy : groupBy, having, orderBy, limit);
   }
}
