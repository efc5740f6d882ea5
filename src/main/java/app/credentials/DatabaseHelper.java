/*
 * Creates and migrates the SQLite file used by CredentialStore, at schema version 3. A fresh
 * install builds every table and seeds the login counter at 0. Upgrades add only the tables that
 * the older version lacked.
 */
package app.credentials;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper(Context context) {
        super(context, "credentials.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table credentials(_id integer primary key autoincrement, contents text not null);");
        database.execSQL("create table temporary_credentials(_id integer primary key autoincrement, contents text not null);");
        // Preference keys are text, while CredentialStore addresses rows 1 and 2 by number.
        database.execSQL("create table preferences(_id text primary key, contents text not null);");
        database.execSQL("create table audit(audit_name text primary key, audit_value text not null);");

        ContentValues contentValues = new ContentValues();
        contentValues.put("audit_name","loginAttempts");
        contentValues.put("audit_value","0");
        // setLoginAttempts and getLoginAttempts need this seeded row, because they update and read
        // it but never insert it.
        database.insert("audit", null, contentValues);

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.d(TAG, "upgrading from " + oldVersion + " to " + newVersion);
        // The steps build on each other: from version 1 both blocks run, adding
        // temporary_credentials and audit; from version 2 only audit is added.
        if (oldVersion == 1) {
            database.execSQL("create table temporary_credentials(_id integer primary key autoincrement, contents text not null);");
        }
        if (oldVersion == 1 || oldVersion == 2) {
            database.execSQL("create table audit(audit_name text primary key, audit_value text not null);");
            ContentValues contentValues = new ContentValues();
            contentValues.put("audit_name", "loginAttempts");
            contentValues.put("audit_value", "0");
            database.insert("audit", null, contentValues);
        }
    }
}
