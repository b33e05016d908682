/*
 * Checks table rules against a real database. buildWhereClause joins column=? terms with " and ",
 * and existsTitle searches titles across every code but can leave out one given indicator.
 * getIdBySsnAndNumber returns null for no match, and getLatestValue picks the row with the
 * greatest datetime rather than the last inserted one.
 */
package com.syvetia.ussdchecker.database.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvetia.ussdchecker.UssdCheckerApp;
import com.syvetia.ussdchecker.UssdTestBase;

import org.junit.Test;

public class TableRulesTest extends UssdTestBase {

    @Test
    public void whereClauseJoinsColumnsWithAnd() {
        assertEquals("a=?", BaseTable.buildWhereClause("a"));
        assertEquals("a=? and b=?", BaseTable.buildWhereClause("a", "b"));
    }

    @Test
    public void existsTitleSpansAllCodesButNotTheIndicatorItself() {
        int balance = storeIndicator(storeCode("*100#", "Balance 5"), "Balance", 0);
        storeIndicator(storeCode("*102#", "Bonus 3"), "Bonus", 0);
        IndicatorTable indicators = new IndicatorTable();

        // With null nothing is left out. Passing balance's own id frees its title, while a title
        // held by another indicator still counts.
        assertTrue(indicators.existsTitle("Bonus", null));
        assertTrue(indicators.existsTitle("Bonus", balance));
        assertFalse(indicators.existsTitle("Balance", balance));
        assertFalse(indicators.existsTitle("Minutes", null));
    }

    @Test
    public void idBySsnAndNumberIsNullWhenNoRowMatches() {
        long ussdId = storeCode("*100#", "Balance 5");
        UssdTable codes = new UssdTable();

        assertEquals(Long.valueOf(ussdId), codes.getIdBySsnAndNumber(SSN, "*100#"));
        assertNull(codes.getIdBySsnAndNumber(SSN, "*102#"));
    }

    @Test
    public void latestValueIsTheNewestByInsertTime() throws InterruptedException {
        IndicatorValueTable values = new IndicatorValueTable();
        // Indicator 1 has no rows yet, so the result is null.
        assertNull(values.getLatestValue(1));

        long before = System.currentTimeMillis();
        long older = values.insertValue(1, 10.0);
        // The pause gives the two rows different datetime values.
        Thread.sleep(5);
        values.insertValue(1, 20.0);
        // datetime is stored as epoch milliseconds, so it must be within two seconds of the time
        // read before the insert.
        assertTrue(Math.abs(before - Long.parseLong(datetime(older))) < 2000);
        assertEquals(20.0, values.getLatestValue(1), 0);

        // Moving the older row 1000 ms ahead makes it the latest by datetime, even though its _id
        // is smaller.
        UssdCheckerApp.getDatabase().execSQL(
                "update indicator_value set datetime = datetime + 1000 where _id = ?", new Object[] {older});
        assertEquals(10.0, values.getLatestValue(1), 0);
    }

    private static String datetime(long id) {
        android.database.Cursor cursor = UssdCheckerApp.getDatabase().rawQuery(
                "select datetime from indicator_value where _id = ?", new String[] {"" + id});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
