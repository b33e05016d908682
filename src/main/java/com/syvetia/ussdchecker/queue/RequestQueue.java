/*
 * Keeps request ids in a static TreeSet, so adding an existing id does nothing and getFirstId
 * returns the smallest id; first() throws NoSuchElementException on an empty set.
 */
package com.syvetia.ussdchecker.queue;

import android.util.Log;

import java.util.TreeSet;

public final class RequestQueue {

    private static TreeSet ids = new TreeSet();

    private RequestQueue() {
    }

    public static long getFirstId() {
        return (Long) ids.first();
    }

    public static void enqueue(long id) {
        Log.d("USSDChecker", "add to queue id: " + id);
        ids.add(id);
    }

    public static int size() {
        return ids.size();
    }

    public static void removeId(long id) {
        ids.remove(id);
    }
}
