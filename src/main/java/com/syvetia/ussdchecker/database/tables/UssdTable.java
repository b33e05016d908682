/*
 * Stores ussd rows, each on a sim through sim_id, with number, interval, message, roaming flag and
 * four counter columns. Many lookups go through sim by ssn with subqueries, and
 * getNumbersRoamingByWidget goes through indicator and widget_indicator. New rows start with
 * interval NULL, roaming "N" and every counter at -1, the markers that getIntervalCursor and
 * getCursorWithColumnSet filter on. Cursor-returning methods leave closing to the caller.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public final class UssdTable extends BaseTable
{
    static final String TABLE_NAME                  = "ussd";
    static final String SIM_ID_COLUMN               = "sim_id";
    private static final String NUMBER_COLUMN       = "number";
    private static final String INTERVAL_COLUMN     = "interval";
    private static final String MESSAGE_COLUMN      = "message";
    private static final String ROAMING_COLUMN      = "roaming";
    private static final String OUTCOMING_CALL      = "out_call";
    private static final String INCOMING_CALL       = "in_call";
    private static final String OUTCOMING_SMS       = "out_sms";
    private static final String INCOMING_SMS        = "in_sms";


    @Override
    protected final String getTableName()
    {
        return TABLE_NAME;
    }


    /**
     * The aggregate always gives one row, so a ssn with no sim or no ussd yields 0.
     */
    public final int countBySsn(final String ssn)
    {
        final String query =
        "select count(" + _ID + ") as count" +
        " from " + getTableName() +
            " where " + SIM_ID_COLUMN +
                " in(" +
                    " select s." + SimTable._ID +
                    " from " + SimTable.TABLE_NAME + " as s" +
                    " where s." + SimTable.SSN_COLUMN + "=?)";

        final Cursor cursor = database.rawQuery(query, new String[] {ssn});

        int result = 0;

        if (cursor.moveToFirst())
        {
            result = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }

        cursor.close();
        return result;
    }


    public final Cursor getIntervalCursor()
    {
        // Only rows with an interval pass; insertUssd leaves it NULL, and setInterval with null
        // clears it.
        return queryWhere(INTERVAL_COLUMN + " is not null", null);
    }


    /**
     * Returns 0 both when no row has this id and when its interval is NULL, since getLong reads
     * NULL as 0.
     */
    public final long getInterval(final long id)
    {
        final Cursor cursor =
            database.query(
                getTableName(),
                new String[] {INTERVAL_COLUMN},
                _ID + "=?",
                new String[] {String.valueOf(id)},
                null,
                null,
                null);

        long result = 0l;

        if (cursor.moveToFirst())
        {
            result = cursor.getLong(cursor.getColumnIndexOrThrow(INTERVAL_COLUMN));
        }

        cursor.close();
        return result;
    }


    public final long insertUssd(
        final Integer simId, final String number, final String message)
    {
        final ContentValues values = new ContentValues();

        values.put(SIM_ID_COLUMN  , simId);
        values.put(NUMBER_COLUMN  , number);
        values.put(INTERVAL_COLUMN, (Long)null);
        values.put(MESSAGE_COLUMN, message);
        values.put(ROAMING_COLUMN, "N");
        // -1 in the four counter columns marks "not set"; getCursorWithColumnSet relies on that
        // value.
        values.put(OUTCOMING_CALL, -1);
        // The four counters start at -1.
        values.put(INCOMING_CALL , -1);
        values.put(OUTCOMING_SMS , -1);
        values.put(INCOMING_SMS  , -1);

        return insertRow(values);
    }


    /**
     * A null interval stores NULL, which takes the row out of getIntervalCursor.
     */
    public final void setInterval(final long id, final Long interval)
    {
        final ContentValues values = new ContentValues();

        values.put(INTERVAL_COLUMN, interval);

        updateRows(values, buildWhereClause(_ID), new String[] {String.valueOf(id)});
    }


    public final void setMessage(final long id, final String message)
    {
        final ContentValues values = new ContentValues();

        values.put(MESSAGE_COLUMN, message);

        updateRows(values, buildWhereClause(_ID), new String[] {String.valueOf(id)});
    }


    /**
     * Follows widget_indicator to indicator to ussd and maps each number to its roaming flag, "Y"
     * or "N". Two ussd rows with the same number leave one map entry, the one read last.
     */
    public final Map getNumbersRoamingByWidget(final Integer widgetId)
    {
        final Map result = new HashMap();

        final String query =
            "select " +
            NUMBER_COLUMN + ", " +
            ROAMING_COLUMN +
            " from " + TABLE_NAME +
            " where " + _ID + " in (" +
            "select i." + IndicatorTable.USSD_ID_COLUMN +
            " from " + IndicatorTable.TABLE_NAME +
            " as i" +
            " where i." + IndicatorTable._ID +
            " in (" +
                  "select wi." + WidgetIndicatorTable.INDICATOR_ID_COLUMN +
                  " from " + WidgetIndicatorTable.TABLE_NAME +
                  " as wi" +
                  " where wi." + WidgetIndicatorTable.WIDGET_ID_COLUMN + "=?))";

        final Cursor cursor =
            database.rawQuery(
                query, new String[] {widgetId.toString()});

        while (cursor.moveToNext())
        {
            result.put(
                cursor.getString(cursor.getColumnIndexOrThrow(NUMBER_COLUMN)),
                cursor.getString(cursor.getColumnIndexOrThrow(ROAMING_COLUMN)));
        }

        cursor.close();
        return result;
    }


    /**
     * Stores the flag as "Y" or "N"; getNumbersRoamingByWidget returns it in this form.
     */
    public final void setRoaming(final long id, final boolean isRoaming)
    {
        final ContentValues values = new ContentValues();

        values.put(ROAMING_COLUMN, isRoaming ? "Y" : "N");

        updateRows(values, buildWhereClause(_ID), new String[] {String.valueOf(id)});
    }


    /**
     * The field name goes into the projection as given and must be a real column, or
     * getColumnIndexOrThrow throws. It returns 0 when no row has this id.
     */
    public final int getIntField(final long id, final String field)
    {
        final Cursor cursor =
            database.query(
                getTableName(),
                new String[] {field},
                _ID + "=?",
                new String[] {String.valueOf(id)},
                null,
                null,
                null);

        int result = 0;

        if (cursor.moveToFirst())
        {
            result = cursor.getInt(cursor.getColumnIndexOrThrow(field));
        }

        cursor.close();
        return result;
    }


    public final void setIntField(final long id, final String field, final int value)
    {
        final ContentValues values = new ContentValues();

        values.put(field, value);

        database.update(
            getTableName(),
            values,
            _ID + "=?",
            new String[] {String.valueOf(id)});
    }


    public final String getMessage(final long id)
    {
        final Cursor cursor =
            queryColumns(
                new String[] {MESSAGE_COLUMN},
                buildWhereClause(_ID),
                new String[] {String.valueOf(id)});

        String result = null;

        if (cursor.moveToFirst())
        {
            result = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_COLUMN));
        }

        cursor.close();
        return result;
    }


    /**
     * Returns the row with this id, or an empty cursor when there is none.
     */
    public final Cursor getCursorById(final long id)
    {
        return queryWhere(_ID + "=?", new String[] {String.valueOf(id)});
    }


    public final Cursor getCursorBySsn(final String ssn)
    {
        final String query =
            "select * from " + getTableName() +
            " where " + SIM_ID_COLUMN +
                " in(" +
                    " select s." + SimTable._ID +
                    " from " + SimTable.TABLE_NAME + " as s" +
                    " where s." + SimTable.SSN_COLUMN + "=?)";

        return database.rawQuery(query, new String[] {ssn});
    }


    public final Cursor getCursorBySsnAndNumber(final String ssn, final String number)
    {
        final String query =
            "select * from " + getTableName() +
            " where " + SIM_ID_COLUMN +
                " in(" +
                    " select s." + SimTable._ID +
                    " from " + SimTable.TABLE_NAME + " as s" +
                    " where s." + SimTable.SSN_COLUMN + "=?)" +
                " and " +
                    NUMBER_COLUMN + "=?";

        return database.rawQuery(query, new String[] {ssn, number});
    }


    /**
     * Returns _id and the given column for rows where it differs from -1. Rows holding NULL also
     * drop out, since a comparison with NULL is never true.
     */
    public final Cursor getCursorWithColumnSet(final String column)
    {
        return database.query(
            getTableName(),
            new String[] {_ID, column},
            column + "!=?", new String[] {String.valueOf(-1)},
            null,
            null,
            null);
    }


    /**
     * Counts the rows matched by the same sim subquery plus number; any match gives true.
     */
    public final boolean existsBySsnAndNumber(
        final String ssn, final String number)
    {
        final String query =
            "select * from " + getTableName() +
            " where " + SIM_ID_COLUMN +
                " in(" +
                    " select s." + SimTable._ID +
                    " from " + SimTable.TABLE_NAME + " as s" +
                    " where s." + SimTable.SSN_COLUMN + "=?)" +
                " and " +
                    NUMBER_COLUMN + "=?";

        final Cursor cursor = database.rawQuery(query, new String[] {ssn, number});

        final boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }


    /**
     * Returns the first matching id, or null when no row matches.
     */
    public final Long getIdBySsnAndNumber(final String ssn, final String number)
    {
        final String query =
            "select " +
            _ID +
            " from " + getTableName() +
            " where " + SIM_ID_COLUMN +
                " in(" +
                    " select s." + SimTable._ID +
                    " from " + SimTable.TABLE_NAME + " as s" +
                    " where s." + SimTable.SSN_COLUMN + "=?)" +
                " and " +
                    NUMBER_COLUMN + "=?";

        final Cursor cursor = database.rawQuery(query, new String[] {ssn, number});

        Long result = null;

        if (cursor.moveToFirst())
        {
            result = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
        }

        cursor.close();

        return result;
    }


    @Override
    public final int deleteById(final long id)
    {
        return super.deleteById(id);
    }


    @Override
    public final Cursor findById(final long id)
    {
        return super.findById(id);
    }
}
