package com.mitalor.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the key-value database the older React Native version of the app left on the device (its
 * AsyncStorage: table catalystLocalStorage(key, value)), so the splash can read the phone number
 * stored there. On a new install the table is created empty.
 */
public class ReactDatabaseSupplier extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "RKStorage";
    private static final int DATABASE_VERSION = 1;

    private ReactDatabaseSupplier(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ReactDatabaseSupplier getInstance(Context context) {
        return new ReactDatabaseSupplier(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
