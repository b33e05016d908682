/*
 * Keeps one shared Request in a static field; it is null until setCurrent is first called.
 */
package com.syvetia.ussdchecker.queue;

public final class RequestHolder {

    private static Request current;

    public static Request getCurrent() {
        return current;
    }

    public static void setCurrent(Request request) {
        current = request;
    }
}
