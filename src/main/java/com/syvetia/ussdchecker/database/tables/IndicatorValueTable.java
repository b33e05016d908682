/*
 * Stores readings for indicators, one row per value with an indicator_id, a value and a datetime.
 * Values are removed by indicator or, through the indicator table, by ussd. The latest reading is
 * taken by datetime order.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

public final class IndicatorValueTable extends BaseTable
{
    private static final String INDICATOR_ID_COLUMN = "indicator_id";
    private static final String VALUE_COLUMN        = "value";
    private static final String DATETIME_COLUMN     = "datetime";


    @Override
    protected final String getTableName()
    {
        return "indicator_value";
    }


    public final void deleteByUssdId(final long id)
    {
        // The id is a long and is written straight into the SQL text. This removes the values of
        // every indicator whose ussd_id matches.
        final String query =
            "delete from " + getTableName() +
                " where " + INDICATOR_ID_COLUMN + " in(" +
                    " select i._id from "
                       + IndicatorTable.TABLE_NAME +
                         " as i where i." +
                           IndicatorTable.USSD_ID_COLUMN + "=" + id + ")";

        database.execSQL(query);
    }


    public final void deleteByIndicatorId(final int id)
    {
        deleteWhere(
            buildWhereClause(INDICATOR_ID_COLUMN), new String[] {String.valueOf(id)});
    }


    /**
     * Only indicator_id and value are written here; a null value is stored as SQL NULL.
     */
    public final long insertValue(final long id, final Double value)
    {
        final ContentValues values = new ContentValues();

        values.put(INDICATOR_ID_COLUMN, id);

        if (value == null)
        {
            values.putNull(VALUE_COLUMN);
        }
        else
        {
            values.put(VALUE_COLUMN, value);
        }

        return insertRow(values);
    }


    /**
     * Sorts by datetime descending and takes the first row, the newest reading. It returns null
     * only when the indicator has no readings: a stored NULL value reads back through getDouble as
     * 0.0.
     */
    public final Double getLatestValue(final int indicatorId)
    {
        final Cursor cursor =
            queryOrdered(
                new String[] {VALUE_COLUMN},
                buildWhereClause(INDICATOR_ID_COLUMN),
                new String[] {String.valueOf(indicatorId)},
                DATETIME_COLUMN + " desc");

        Double result = null;

        if (cursor.moveToFirst())
        {
            result =
                cursor.getDouble(cursor.getColumnIndexOrThrow(VALUE_COLUMN));
        }

        cursor.close();
        return result;
    }
}
