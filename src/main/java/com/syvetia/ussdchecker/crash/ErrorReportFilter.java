/*
 * Accepts any file whose name ends in .err; showPendingReport uses it to decide whether a stored
 * report exists.
 */
package com.syvetia.ussdchecker.crash;

import java.io.File;
import java.io.FilenameFilter;

final class ErrorReportFilter implements FilenameFilter {

    private CrashReporter reporter;

    ErrorReportFilter(CrashReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final boolean accept(File file, String name) {
        return name.endsWith(".err");
    }
}
