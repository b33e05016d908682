/*
 * Reads a single stored long from the first row of the deathtime table. The value is taken by
 * position, the second column of "select *", so it depends on the column order in the table's
 * definition. The table must hold at least one row.
 */
package com.syvetia.ussdchecker.database.tables;

import android.database.Cursor;

public final class DeathTimeTable extends BaseTable
{
    private static String tableName = "deathtime";


    @Override
    protected final String getTableName()
    {
        return tableName;
    }


    public final long getDeathTime()
    {
        final String query = "select * from " + tableName;
        final Cursor cursor = database.rawQuery(query, null);

        cursor.moveToFirst();

        final long result =
            cursor.getLong(1);

        cursor.close();
        return result;
    }
}
