/*
 * Unit checks for how replies are split into amounts, how amounts are formatted, and how the
 * request queue keeps ids sorted and unique.
 */
package com.syvetia.ussdchecker.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvetia.ussdchecker.UssdTestBase;
import com.syvetia.ussdchecker.queue.RequestQueue;

import org.junit.Test;

import java.util.List;

public class ParsingRulesTest extends UssdTestBase {

    @Test
    public void splitAmountsPairsEachAmountWithTheTextBeforeIt() {
        List<String[]> amounts = ResponseParser.splitAmounts("Bal 1 234,5 rub bonus 30 min left");

        assertEquals(2, amounts.size());
        assertArrayEquals(new String[] {" 1 234.5 ", "Bal"}, amounts.get(0));
        assertArrayEquals(new String[] {" 30 ", "rub bonus"}, amounts.get(1));
        assertEquals(0, ResponseParser.splitAmounts("no amounts here").size());
    }

    @Test
    public void formatAmountGroupsDigitsAndKeepsOnlyARealFraction() {
        // Digits are grouped by spaces from five whole digits up: 1234 stays ungrouped, 12345.5
        // gets a space, and a whole number drops its fraction.
        assertEquals("1 234 567", AmountFormatter.formatAmount(1234567.0));
        assertEquals("12 345.5", AmountFormatter.formatAmount(12345.5));
        assertEquals("1234", AmountFormatter.formatAmount(1234.0));
        assertEquals("150.5", AmountFormatter.formatAmount(150.5));
        assertEquals("n/a", AmountFormatter.formatAmount(null));
        // 1.0E7 prints n/a just like a missing value.
        assertEquals("n/a", AmountFormatter.formatAmount(1.0E7));
    }

    @Test
    public void requestQueueHandsOutIdsInAscendingOrderOnce() {
        // The repeated 9 is kept once, so the size is 2, and getFirstId gives the smallest id
        // whatever the enqueue order.
        RequestQueue.enqueue(9);
        RequestQueue.enqueue(4);
        RequestQueue.enqueue(9);

        assertEquals(2, RequestQueue.size());
        assertEquals(4, RequestQueue.getFirstId());
        RequestQueue.removeId(4);
        assertEquals(9, RequestQueue.getFirstId());
    }
}
