/*
 * Gives table classes shared helpers for delete, count, update, insert and query calls on one
 * SQLite connection. Each subclass supplies only its table name through getTableName, and every
 * helper routes through that name. Where clauses use "?" placeholders, with the values passed as a
 * separate string array. Cursors returned by the query helpers belong to the caller, who must
 * close them.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvetia.ussdchecker.UssdCheckerApp;

public abstract class BaseTable
{
    protected static final String _ID = "_id";

    protected SQLiteDatabase database;


    protected BaseTable()
    {
        // The connection is fetched once, when the table object is built, and kept for the
        // object's whole life.
        database = UssdCheckerApp.getDatabase();
    }


    protected abstract String getTableName();


    /**
     * Protected here; subclasses that need it override it with public access.
     */
    protected int deleteById(final long id)
    {
        return deleteWhere("_id=?", new String[] {String.valueOf(id)});
    }


    protected final int deleteWhere(final String where, final String[] params)
    {
        return database.delete(getTableName(), where, params);
    }


    /**
     * Joins columns into an AND of placeholders: ("ussd_id", "title") gives "ussd_id=? and
     * ussd_id=? and " minus its last five characters, so "ussd_id=? and title=?". At least one
     * column is required: with none, the delete start would be -5 and StringBuilder throws.
     */
    protected static String buildWhereClause(final String ... columns)
    {
        final StringBuilder clause = new StringBuilder();

        for (final String column : columns)
        {
            clause.append(column + "=? and ");
        }

        clause.delete(clause.length() - 5, clause.length());
        return clause.toString();
    }


    protected final long countWhere(final String where, final String[] params)
    {
        // An aggregate count always yields exactly one row, even when nothing matches, so
        // moveToFirst succeeds and an empty match reads as 0.
        final Cursor cursor =
            queryColumns(new String[] {"count(*) as count"}, where, params);

        cursor.moveToFirst();

        final long result =
            cursor.getLong(cursor.getColumnIndexOrThrow("count"));

        cursor.close();
        return result;
    }


    protected final int updateRows(
        final ContentValues values,
        final String where,
        final String[] params)
    {
        return database.update(getTableName(), values, where, params);
    }


    protected final long insertRow(final ContentValues rowValues)
    {
        // _id is passed as the null-column hack so an empty ContentValues can still be inserted.
        // The result is the new row id, or -1 when the insert fails.
        return database.insert(getTableName(), _ID, rowValues);
    }


    /**
     * Selects rows matching specified WHERE clause in no particular order.
     */
    protected final Cursor queryWhere(final String where, final String[] params)
    {
        return queryOrdered(null , where, params, null);
    }


    protected final Cursor queryColumns(final String[] columns,
                                        final String where,
                                        final String[] params)
    {
        return queryOrdered(columns, where, params, null);
    }


    protected final Cursor queryOrdered(final String[] columns,
                                        final String where,
                                        final String[] params,
                                        final String orderBy)
    {
        // A null columns array selects all columns, and a null orderBy leaves the row order to
        // SQLite.
        return database.query(
            getTableName(), columns, where, params, null, null, orderBy);
    }


    /**
     * Returns an open cursor already on the matching row; the caller must close it. When no row
     * has this id, the cursor is closed here and a RuntimeException is thrown.
     */
    protected Cursor findById(final long id)
    {
        final Cursor cursor =
            queryOrdered(null, "_id=?", new String[] {String.valueOf(id)}, null);

        if (!cursor.moveToFirst())
        {
            cursor.close();
            throw new RuntimeException(
                "Unable to find row in table " + getTableName() + " " +
                "with _id=" + id);
        }
        return cursor;
    }
}
