/*
 * Turns an uncaught exception into a text report, keeps it in one file named error_report.err in
 * the app's files directory, and offers it to the user later. report builds the text from build
 * fields, storage sizes, the stack trace with its causes and a logcat dump, then overwrites the
 * file. showPendingReport is called on the singleton instance, reads the file back and opens a
 * dialog. The Send and Discard buttons of that dialog both delete the file. The file is the only
 * state shared between the crash and the dialog.
 */
package com.syvetia.ussdchecker.crash;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.syvetia.ussdchecker.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class CrashReporter {

    private static CrashReporter instance;

    private CrashReporter() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CrashReporter getInstance() {
        if (instance == null)
            instance = new CrashReporter();
        return instance;
    }

    /**
     * Appends sections in a fixed order: date, build fields, storage sizes, stack, causes, logcat
     * output, and then the end marker.
     */
    private static String buildReport(Throwable exception) {
        StringBuilder report = new StringBuilder();
        report.append("Error Report collected on: " + new Date().toString()
                + "\n");
        report.append("Information:\n");
        report.append("Phone Model: " + Build.MODEL + "\n");
        report.append("Android Version: " + Build.VERSION.RELEASE + "\n");
        report.append("Device: " + Build.DEVICE + "\n");
        report.append("Display: " + Build.DISPLAY + "\n");
        report.append("Finger Print: " + Build.FINGERPRINT + "\n");
        report.append("ID: " + Build.ID + "\n");

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();

        long totalBlocks = stat.getBlockCount();

        // Both factors are long, so the product is in bytes with no int overflow; for example,
        // 1000 blocks of 4096 bytes give 4096000.
        report.append("Total Internal memory: " + (totalBlocks * blockSize)
                + "\n");

        // Queries the same data directory a second time, this time for the count of free blocks.
        File path_new = Environment.getDataDirectory();
        StatFs stat_new = new StatFs(path_new.getPath());

        long blockSize_new = stat_new.getBlockSize();

        long availableBlocks = stat_new.getAvailableBlocks();

        report.append("Available Internal memory: "
                + (availableBlocks * blockSize_new) + "\n");

        report.append("Stack:\n");
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Standard printStackTrace already writes the chained "Caused by" sections, so the loop
        // below adds each cause again as its own block.
        exception.printStackTrace(printWriter);
        report.append(result.toString() + "\n");
        // Append the chain of causes, stopping at a self-referencing cause
        Throwable cause = exception.getCause();
        while (cause != null) {
            report.append("Cause:\n");
            // Clears the shared StringWriter so each Cause block holds only that cause's trace and
            // not the text written before it.
            result.getBuffer().setLength(0);
            cause.printStackTrace(printWriter);
            report.append(result.toString() + "\n");
            if (cause.equals(cause.getCause()))
                break;
            cause = cause.getCause();
        }

        try {
            // The trace text has already been copied into the report, so closing the writers here
            // loses nothing.
            printWriter.close();
        } catch (Exception e) {
        }

        report.append("Application LOG: \n");
        report.append(readLogcat() + "\n");

        report.append("**End of current Report**");

        return report.toString();
    }

    private static String readLogcat() {
        StringBuilder log = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // "logcat -d" prints the current log buffer and exits, so the read loop ends when its
            // output ends.
            Process process = Runtime.getRuntime().exec(
                    new String[]{"logcat", "-d"});
            bufferedReader = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            String str;
            while ((str = bufferedReader.readLine()) != null)
                log.append(str + "\n");
        } catch (IOException e) {
            // On failure, any lines read so far are kept and this message is added after them.
            log.append("Error while reading log");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return log.toString();
    }

    static void deleteReportFile(Context context) {
        try {
            // File.delete returns false instead of throwing when the file is absent; that result
            // is ignored, and the log line below is written either way.
            new File(context.getFilesDir().getAbsolutePath() + "/error_report.err").delete();
            Log.d("USSDChecker", "Deleting report file");
        } catch (Exception e) {
            Log.d("USSDChecker", "Error while deleting report file");
        }
    }

    /**
     * Writes a report of an unhandled exception to the application's files directory
     *
     * @param context   used to locate the files directory
     * @param exception unhandled exception that should be reported
     */
    public static void report(Context context, Throwable exception) {
        String report = buildReport(exception);
        // The text also goes to the debug log, so it can be seen there even if the file write
        // below fails.
        Log.d("USSDChecker", report);
        BufferedWriter bufferedWriter = null;
        try {
            Log.d("USSDChecker",
                    "Writing unhandled exception to: error_report.err");
            // FileWriter without an append flag truncates the file, so each crash replaces the
            // earlier report and only the latest one is kept.
            bufferedWriter = new BufferedWriter(new FileWriter(context.getFilesDir().getAbsolutePath() + "/error_report.err"));
            bufferedWriter.write(report);
        } catch (Exception e) {
            // Write errors are printed and swallowed, so CrashHandler still goes on to the default
            // handler afterwards.
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Looks for pending reports and loads them
     *
     * @param context to build error report dialog window
     */
    public final void showPendingReport(Context context) {
        File files_dir = new File(context.getFilesDir().getAbsolutePath() + "/");
        files_dir.mkdir();
        // Returns early when the files directory is empty, which means there is nothing to report.
        if (files_dir.list().length == 0) {
            return;
        }

        // Any file name ending in .err counts as a pending report, but the text is always read
        // from error_report.err.
        String[] list = files_dir.list(new ErrorReportFilter(this));
        if (list == null || list.length <= 0) {
            return;
        }

        Log.d("USSDChecker", "Error report file found!");
        StringBuilder file_txt = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // If reading fails, file_txt stays empty and the dialog below still opens with an
            // empty report.
            bufferedReader = new BufferedReader(new FileReader(context.getFilesDir().getAbsolutePath() + "/error_report.err"));
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                file_txt.append(str + "\n");
            }
        } catch (IOException e) {
            Log.d("USSDChecker", "Error while reading report file.");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }

        // If the dialog cannot be shown, the exception is only logged and the file is not deleted,
        // so a later call can offer it again.
        try {
            String report = file_txt.toString();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle("Unexpected error");
            alertDialogBuilder
                    .setMessage("Please provide error report to USSD Checker support team");
            alertDialogBuilder.setPositiveButton(R.string.send,
                    new SendReportClickListener(this, context, report));
            alertDialogBuilder.setNegativeButton(R.string.discard,
                    new DiscardReportClickListener(this, context));

            alertDialogBuilder.show();
        } catch (RuntimeException e) {
            Log.d("USSDChecker", "Can't show SendErrorReport dialog, because the app is on background now.");
        }
    }
}
