/*
 * Creates and upgrades the app's SQLite database, version 3, by running SQL scripts kept as string
 * resources. onCreate runs the creation script. onUpgrade runs the update script and then the
 * creation script on the same connection. Both scripts go through executeScript, which runs every
 * non-blank line as one statement inside a single transaction, so a script either applies in full
 * or not at all.
 */
package com.syvetia.ussdchecker.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvetia.ussdchecker.R;
import com.syvetia.ussdchecker.UssdCheckerApp;

import java.util.StringTokenizer;

public final class UssdDatabaseHelper extends SQLiteOpenHelper
{
    public UssdDatabaseHelper(final UssdCheckerApp context)
    {
        super(context, "UssdDB", null, 3);
    }


    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
        Log.d("USSDChecker", "create db");
        executeScript(
            db,
            UssdCheckerApp.getAppResources().getString(R.string.UssdDatabase_onCreate));
    }


    @Override
    public final void onUpgrade(
        final SQLiteDatabase db,
        final int oldVersion,
        final int newVersion)
    {
        Log.d("USSDChecker", "update db");

        executeScript(
            db,
            UssdCheckerApp.getAppResources().getString(R.string.UssdDatabase_onUpdate));

        // The creation script runs after the update script, so it rebuilds whatever the update
        // script removed. The same pair of scripts runs whatever the old and new version numbers
        // are.
        onCreate(db);
    }


    /**
     * Each statement must fit on a single line, because the script is cut at line breaks and each
     * piece goes to execSQL on its own.
     */
    private static void executeScript(
        final SQLiteDatabase db,
        final String           patchScript)
    {
        db.beginTransaction();

        try
        {
            final StringTokenizer tokenizer = new StringTokenizer(patchScript, "\n");

            while (tokenizer.hasMoreElements())
            {
                final String line = tokenizer.nextToken().trim();

                // StringTokenizer already drops empty tokens between adjacent line breaks; the
                // trim and length check also skip lines that hold only spaces or a carriage
                // return.
                if (line.length() > 0)
                {
                    Log.d("USSDChecker", "Running SQL: " + line);
                    db.execSQL(line);
                }
            }

            // If any execSQL throws, this call is skipped, so endTransaction rolls back every
            // earlier line of the script and the exception reaches the caller.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
