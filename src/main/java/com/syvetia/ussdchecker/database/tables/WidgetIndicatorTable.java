/*
 * Links widgets to indicators through rows of widget_id and indicator_id. It deletes links by
 * widget, indicator or ussd, the last through the indicator table, and lists the distinct widget
 * ids. The column and table names are public so other tables can build subqueries on them.
 */
package com.syvetia.ussdchecker.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class WidgetIndicatorTable extends BaseTable
{
    public static final String WIDGET_ID_COLUMN    = "widget_id";
    public static final String INDICATOR_ID_COLUMN = "indicator_id";
    public static final String TABLE_NAME          = "widget_indicator";




    @Override
    protected final String getTableName()
    {
        return TABLE_NAME;
    }


    public final void deleteByWidgetId(final int widgetId)
    {
        deleteWhere(
            buildWhereClause(WIDGET_ID_COLUMN), new String[] {String.valueOf(widgetId)});
    }


    public final void deleteByIndicatorId(final int indicatorId)
    {
        deleteWhere(
            buildWhereClause(INDICATOR_ID_COLUMN),
            new String[] {String.valueOf(indicatorId)});
    }


    /**
     * The ussd id is a long and is written straight into the SQL text. This removes links to every
     * indicator of that ussd.
     */
    public final void deleteByUssdId(final long ussdId)
    {
        final String query =
            "delete from " + getTableName() +
                " where " + INDICATOR_ID_COLUMN + " in( " +
                    "select i."
                      + IndicatorTable._ID +
                      " from " + IndicatorTable.TABLE_NAME +
                      " as i where i." + IndicatorTable.USSD_ID_COLUMN + "=" + ussdId + ")";

        database.execSQL(query);
    }


    public final void insertWidgetIndicator(final int widgetId, final int indicatorId)
    {
        final ContentValues values = new ContentValues();

        values.put(WIDGET_ID_COLUMN   , widgetId);
        values.put(INDICATOR_ID_COLUMN, indicatorId);
        insertRow(values);
    }


    /**
     * Runs the same delete as deleteByWidgetId.
     */
    public final void removeByWidgetId(final int widgetId)
    {
        deleteWhere(buildWhereClause(WIDGET_ID_COLUMN), new String[] {String.valueOf(widgetId)});
    }


    public final Cursor getCursorByWidget(final int widgetId)
    {
        return queryWhere(buildWhereClause(WIDGET_ID_COLUMN), new String[] {String.valueOf(widgetId)});
    }


    /**
     * Returns each widget id once, as an Integer, read through the "dist" alias.
     */
    public final List getWidgetIds()
    {
        final List widgetIds = new ArrayList();
        final String query = "select distinct(" + WIDGET_ID_COLUMN + ") as dist from " + getTableName();

        final Cursor cursor =
            database.rawQuery(query, null);

        while (cursor.moveToNext())
        {
            widgetIds.add(
                cursor.getInt(cursor.getColumnIndexOrThrow("dist")));
        }

        cursor.close();
        return widgetIds;
    }
}
