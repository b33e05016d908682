/*
 * Holds one build timestamp as a long constant, set once at class load; the private constructor
 * keeps the class from being instantiated.
 */
package com.syvetia.ussdchecker.model;

/**
 * Application build info.
 */
public final class BuildInfo
{
    public static final long buildTimestamp;


    static
    {
        // Long.valueOf returns a Long, which is unboxed into the primitive field.
        buildTimestamp = Long.valueOf("1304239119879");
    }


    private BuildInfo()
    {
    }
}
