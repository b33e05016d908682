package com.syvetia.ussdchecker.queue;

import com.syvetia.ussdchecker.database.tables.WidgetIndicatorTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily filled, process-wide cache of widget ids from the widget indicator table.
 */
public final class UssdCodeList {

    public static List widgetIds;

    public static void load() {
        // Loads only once; later table changes are not picked up while widgetIds is non-null.
        if (widgetIds == null) {
            widgetIds = new ArrayList();
            widgetIds.addAll(new WidgetIndicatorTable().getWidgetIds());
        }
    }
}
