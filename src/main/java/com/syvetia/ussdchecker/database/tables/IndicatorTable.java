/*
 * Stores indicators, each tied to a ussd row through ussd_id, with a title, type, position, rule
 * and negative value. It offers lookups by ussd and title, counts through the sim/ussd/indicator
 * chain and updates of title and negative. It also joins through widget_indicator to find ussd
 * ids. Cursor-returning methods leave closing to the caller; the others close their cursor before
 * returning.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class IndicatorTable extends BaseTable
{
    public static final String TABLE_NAME                = "indicator";
    static final        String USSD_ID_COLUMN            = "ussd_id";
    static final        String TITLE_COLUMN              = "title";
    private static final String TYPE_COLUMN              = "type";
    private static final String POSITION_COLUMN          = "position";
    private static final String RULE_COLUMN              = "rule";
    private static final String INDICATOR_NEGATIVE_COLUMN= "negative";


    @Override
    protected final String getTableName()
    {
        return TABLE_NAME;
    }


    /**
     * Returns the _id of the first row matching both values, or -1 when none does.
     */
    public final int getIdByUssdAndTitle(final long ussdId, final String title)
    {
        final Cursor cursor =
            queryColumns(
                new String[] {_ID},
                buildWhereClause(USSD_ID_COLUMN, TITLE_COLUMN),
                new String[] {String.valueOf(ussdId), title});

        int result = -1;

        if (cursor.moveToFirst())
        {
            result = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
        }

        cursor.close();
        return result;
    }


    public final Cursor getCursorByUssd(final long ussdId)
    {
        return queryWhere(
            buildWhereClause(USSD_ID_COLUMN), new String[] {String.valueOf(ussdId)});
    }


    public final void deleteByUssdId(final long ussdId)
    {
        deleteWhere(buildWhereClause(USSD_ID_COLUMN), new String[] {String.valueOf(ussdId)});
    }


    public final long insertIndicator(
        final long ussdId,
        final String title,
        final Integer type,
        final Integer position)
    {
        final ContentValues values = new ContentValues();

        values.put(USSD_ID_COLUMN            , ussdId);
        values.put(RULE_COLUMN               , (String)null);
        values.put(TITLE_COLUMN              , title);
        values.put(TYPE_COLUMN               , type);
        values.put(INDICATOR_NEGATIVE_COLUMN , (String)null);
        values.put(POSITION_COLUMN           , position);
        return insertRow(values);
    }


    /**
     * Walks sim to ussd to indicator: it finds sim ids for the ssn, then ussd ids on those sims,
     * then counts indicators on those ussds. As an aggregate, the query returns one row even when
     * there is no match, giving 0.
     */
    public final Integer countBySsn(final String ssn)
    {
        final String query =
            "select count(" + _ID + ") from " + getTableName() +
            " where " + USSD_ID_COLUMN +
                " in (" +
                    "select u." + UssdTable._ID +
                    " from " + UssdTable.TABLE_NAME +
                    " as u" +
                    " where u." + UssdTable.SIM_ID_COLUMN +
                        " in(" +
                            "select s." + SimTable._ID +
                            " from " + SimTable.TABLE_NAME + " as s" +
                            " where s." + SimTable.SSN_COLUMN + "=?))";

        final Cursor cursor =
            database.rawQuery(query, new String[] {ssn});

        cursor.moveToFirst();

        final Integer result = cursor.getInt(0);
        cursor.close();
        return result;
    }


    /**
     * Returns the ussd_id, as a Long, of every indicator that some widget references. Two
     * referenced indicators on the same ussd give that ussd id twice.
     */
    public final List getUssdIds()
    {
        final String query =
            "select " +
            USSD_ID_COLUMN +
            " from " +
            getTableName() +
            " where " + _ID + " in(" +
            "select wi." + WidgetIndicatorTable.INDICATOR_ID_COLUMN +
            " from " + WidgetIndicatorTable.TABLE_NAME +
            " as wi" +
            ")";

        final Cursor cursor = database.rawQuery(query, null);

        final List result = new ArrayList();

        while (cursor.moveToNext())
        {
            result.add(
                cursor.getLong(cursor.getColumnIndexOrThrow(USSD_ID_COLUMN)));
        }

        cursor.close();
        return result;
    }


    /**
     * Returns null when no row has this id.
     */
    public final String getTitle(final int id)
    {
        final Cursor cursor =
            queryColumns(
                new String[] {TITLE_COLUMN},
                buildWhereClause(_ID),
                new String[] {String.valueOf(id)});

        String result = null;

        if (cursor.moveToFirst())
        {
            result = cursor.getString(cursor.getColumnIndexOrThrow(TITLE_COLUMN));
        }

        cursor.close();
        return result;
    }


    /**
     * A null argument leaves that column untouched, so callers must pass at least one non-null
     * value: SQLiteDatabase.update rejects an empty set of values.
     */
    public final void updateTitleAndNegative(
        final String title, final String negative, final int id)
    {
        final ContentValues values = new ContentValues();

        if (title != null)
        {
            values.put(TITLE_COLUMN, title);
        }

        if (negative != null)
        {
            values.put(INDICATOR_NEGATIVE_COLUMN, negative);
        }

        updateRows(values, buildWhereClause(_ID), new String[] {String.valueOf(id)});
    }


    /**
     * Sets negative to SQL NULL explicitly; passing null to updateTitleAndNegative would leave it
     * unchanged instead.
     */
    public final void clearNegative(final int id)
    {
        final ContentValues values = new ContentValues();

        values.putNull(INDICATOR_NEGATIVE_COLUMN);

        updateRows(values, buildWhereClause(_ID), new String[] {String.valueOf(id)});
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


    /**
     * Checks title clashes across the whole table, not per ussd. Given an id, that row is
     * excluded, so an indicator keeping its own title is not a clash: with id 7, "Balance" on row
     * 7 alone gives false.
     */
    public final boolean existsTitle(final String title, final Integer id)
    {
        final StringBuilder where = new StringBuilder();
        where.append(TITLE_COLUMN + "=?");

        final String[] args;

        if (id != null)
        {
            where.append(" and " + _ID + "!=?");
            args = new String[] {title, id.toString()};
        }
        else
        {
            args = new String[] {title};
        }

        return countWhere(where.toString(), args) > 0;
    }
}
