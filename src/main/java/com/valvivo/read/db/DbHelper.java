/*
 * Keeps one DbUtils for "read.db" on the application context, created lazily and handed to every
 * caller through the synchronized getter.
 */
package com.valvivo.read.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * The app's database "read.db": one DbUtils for the application.
 */
public class DbHelper {

    private static DbUtils db;

    private static Context dbContext;

    public static synchronized DbUtils getDB(Context context) {
        Context appContext = context.getApplicationContext();
        // Reopened only on first use or when a different application context arrives.
        if (db == null || dbContext != appContext) {
            db = DbUtils.create(appContext, "read.db");
            dbContext = appContext;
        }
        return db;
    }
}
