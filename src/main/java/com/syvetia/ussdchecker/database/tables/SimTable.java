/*
 * Stores SIM records keyed by ssn, with operator code and name. Other tables reach this one by ssn
 * through the package-visible table and column names.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

public final class SimTable extends BaseTable
{
    static final String TABLE_NAME                   = "sim";
    static final String SSN_COLUMN                   = "ssn";
    private static final String OPERATOR_CODE_COLUMN = "operator_code";
    private static final String OPERATOR_NAME_COLUMN = "operator_name";


    @Override
    protected final String getTableName()
    {
        return TABLE_NAME;
    }


    public final long insertSim(final String ssn,
                                final String operatorCode,
                                final String operatorName)
    {
        final ContentValues values = new ContentValues();

        values.put(SSN_COLUMN          , ssn);
        values.put(OPERATOR_CODE_COLUMN, operatorCode);
        values.put(OPERATOR_NAME_COLUMN, operatorName);
        return insertRow(values);
    }


    /**
     * The caller owns and must close the returned cursor.
     */
    public final Cursor getCursorBySsn(final String ssn)
    {
        return queryWhere(buildWhereClause(SSN_COLUMN), new String[] {ssn});
    }


    /**
     * Returns the _id of the first row with this ssn, or -1 when there is none.
     */
    public final int getIdBySsn(final String ssn)
    {
        final Cursor cursor =
            queryColumns(
                new String[] {_ID},
                buildWhereClause(SSN_COLUMN),
                new String[] {ssn});

        int result = -1;

        if (cursor.moveToFirst())
        {
            result = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
        }

        cursor.close();
        return result;
    }
}
