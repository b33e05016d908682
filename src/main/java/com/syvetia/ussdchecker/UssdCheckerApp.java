/*
 * Holds the running Application as a static instance so other code can get a Context, resources,
 * one shared writable database and a screen on/off receiver registered once. Every static getter
 * depends on the constructor having run first.
 */
package com.syvetia.ussdchecker;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.syvetia.ussdchecker.database.UssdDatabaseHelper;
import com.syvetia.ussdchecker.receiver.ScreenReceiver;

public class UssdCheckerApp extends Application{

    private static UssdCheckerApp    		instance = null;
    private static SQLiteDatabase    		database = null;
    private static BroadcastReceiver screenReceiver  = null;

    public UssdCheckerApp(){
        // Set in the constructor, so getContext works as soon as the Application object exists;
        // before that it returns null.
        instance = this;
    }

    public static Context getContext(){
        return instance;
    }

    public static Resources getAppResources(){
        return UssdCheckerApp.getContext().getResources();
    }

    public static SQLiteDatabase getDatabase(){
        // Opens the database on first use and reuses the same handle afterwards.
        if(database == null){
            UssdDatabaseHelper helper = new UssdDatabaseHelper(instance);
            database = helper.getWritableDatabase();
        }

        return database;
    }

    public static void registerScreenReceiver(){
        // Registering only while null prevents a second receiver for the same screen events.
        if(screenReceiver == null){
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            screenReceiver =  new ScreenReceiver();

            instance.registerReceiver(screenReceiver, filter);
        }
    }
}
