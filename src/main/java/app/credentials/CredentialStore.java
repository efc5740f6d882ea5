/*
 * Persists credentials in a SQLite table as encoded text, with a main password in a preferences
 * table and a login-attempt counter in an audit table. openDatabase must run before any other
 * call, because it is the only place the database handle is set; close releases it through the
 * helper. EntryCrypto encodes credentials on write and decodes them on read, and the row id is
 * copied onto each decoded object. Most public methods catch any RuntimeException and rethrow a
 * new RuntimeException with the message "Error" and no cause attached.
 */
package app.credentials;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.export.EntryCrypto;

public class CredentialStore {
    private static final String TAG = CredentialStore.class.getSimpleName();
    private String[] auditColumns;
    /**
     * Readers depend on this order: they read _id at index 0 and contents at index 1.
     */
    private String[] credentialColumns;
    /**
     * Null until openDatabase runs.
     */
    private SQLiteDatabase database;
    private DatabaseHelper helper;

    public CredentialStore(Context context) {
        this.credentialColumns = new String[]{"_id", "contents"};
        this.auditColumns = new String[]{"audit_value"};
        this.helper = new DatabaseHelper(context);
    }

    /**
     * Decodes the contents column into a Credential and sets its id from _id. Any failure,
     * including an empty cursor or a null decode result, is logged and yields null.
     */
    private Credential readCredential(Context context, Cursor cursor) {
        Credential credential = null;
        try {
            long id = cursor.getLong(0);
            credential = EntryCrypto.decodeEntry(context, cursor.getString(1));
            credential.setId(id);
        } catch (Exception e) {
            try {
                Log.e(TAG, "error mapping cursor to credentials", e);
            } catch (RuntimeException logException) {
                throw new RuntimeException("Error");
            }
        }
        return credential;
    }

    /** Reads every row of the cursor, then closes it. */
    private List<Credential> readCredentials(Context context, Cursor query) {
        ArrayList<Credential> arrayList = new ArrayList<>();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run
        // and an empty list is returned.
        query.moveToFirst();
        while (!query.isAfterLast()) {
            // An entry that fails to decode is left out of the list, not added as null
            Credential credential = readCredential(context, query);
            if (credential != null) arrayList.add(credential);
            query.moveToNext();
        }
        query.close();
        return arrayList;
    }

    private void deleteMainPassword(int id) {
        Log.i(TAG, "Deleted main password");
        try {
            // Removes the preferences row with the given _id; a missing row is not treated as an
            // error.
            this.database.delete("preferences", "_id = " + id, null);
        } catch (RuntimeException e) {
            // database failures are reported as a generic error
            throw new RuntimeException("Error");
        }
    }

    private String readPreference(int id) {
        try {
            Cursor cursor = this.database.query("preferences", this.credentialColumns, "_id = ?", new String[]{"" + id}, null, null, null);
            cursor.moveToFirst();
            // Returns the contents column of the matching preferences row, or null when no row has
            // that id.
            String str = !cursor.isAfterLast() ? cursor.getString(1) : null;
            cursor.close();
            return str;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void close() {
        this.helper.close();
    }

    public Credential addCredential(Context context, Credential credential) {
        try {
            ContentValues contentValues = new ContentValues();
            // Encodes with the flag set to true, inserts the row, then reads it back by the new
            // row id so the returned Credential carries the database id. If that read fails,
            // readCredential returns null.
            contentValues.put("contents", EntryCrypto.encodeEntry(credential, true, context));
            long id = this.database.insert("credentials", null, contentValues);
            Cursor query = this.database.query("credentials", this.credentialColumns, "_id = " + id, null, null, null, null);
            query.moveToFirst();
            Credential readCredential = readCredential(context, query);
            query.close();
            return readCredential;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void deleteAllCredentials() {
        Log.i(TAG, "deleting all credentials");
        try {
            this.database.delete("credentials", null, null);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void deleteCredential(Credential credential) {
        try {
            // A credential that was never saved keeps id -1 and matches no row.
            deleteCredentialById(credential.getId());
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void deleteCredentialById(long id) {
        try {
            Log.i(TAG, "Credentials deleted with id: " + id);
            this.database.delete("credentials", "_id = " + id, null);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public List<Credential> getAllCredentials(Context context) {
        try {
            Cursor query = this.database.query("credentials", this.credentialColumns, null, null, null, null, null);
            // readCredentials drops rows that fail to decode, so the list can be shorter than the
            // table.
            return readCredentials(context, query);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public Credential getCredential(Context context, long id) {
        try {
            Cursor query = this.database.query("credentials", this.credentialColumns, "_id = ?", new String[]{"" + id}, null, null, null);
            query.moveToFirst();
            // Null when no row has the id or when the row fails to decode.
            Credential readCredential = !query.isAfterLast() ? readCredential(context, query) : null;
            query.close();
            return readCredential;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public List<Credential> getCredentialsByIds(Context context, String[] ids) {
        try {
            StringBuilder sb = new StringBuilder();
            StringBuilder placeholders = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            // Builds a logged id list and a matching placeholder list, adding a separator after
            // every element except the last. For example, ids {"3", null, "7"} give "_id IN (?,
            // null, ?)" with the arguments "3" and "7". A null id becomes a literal null, which
            // matches no row.
            for (int i = 0; i != ids.length; i++) {
                sb.append(ids[i]);
                // ids are bound as arguments instead of being put into the SQL text
                if (ids[i] == null) {
                    placeholders.append("null");
                } else {
                    placeholders.append("?");
                    selectionArgs.add(ids[i]);
                }
                if (i < ids.length - 1) {
                    sb.append(", ");
                    placeholders.append(", ");
                }
            }
            Log.d(TAG, "getting credentials with ids " + sb.toString());
            Cursor query = this.database.query("credentials", this.credentialColumns, "_id IN (" + placeholders.toString() + ")",
                    selectionArgs.toArray(new String[0]), null, null, null);
            return readCredentials(context, query);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public String getMainPassword() {
        // The main password is kept in preferences row 2; checkPassword compares row 1 against an
        // MD5 hex.
        return readPreference(2);
    }

    public Integer getLoginAttempts() {
        try {
            Cursor query = this.database.query("audit", this.auditColumns, "audit_name = ?", new String[]{"loginAttempts"}, null, null, null);
            query.moveToFirst();
            // Parses the loginAttempts value, which is seeded as "0" when the table is created; if
            // the row is missing, getString throws and the failure is reported as Error.
            Integer loginAttempts = Integer.valueOf(query.getString(0));
            query.close();
            return loginAttempts;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public Boolean hasCredentials() {
        try {
            Cursor query = this.database.query("credentials", this.credentialColumns, null, null, null, null, null);
            query.moveToFirst();
            // True when the credentials table holds at least one row; every row is fetched just to
            // test this.
            boolean isAfterLast = query.isAfterLast();
            query.close();
            return !isAfterLast;
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void setLoginAttempts(int n) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("audit_value", String.valueOf(n));
            // Stores the count as text, which matches how getLoginAttempts parses it. It only
            // updates the existing row, so the seeded row must be present.
            this.database.update("audit", contentValues, "audit_name = 'loginAttempts'", null);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public boolean hasMainPassword() {
        String mainPassword = readPreference(2);
        // A missing row 2 and an empty stored value both count as no password.
        return mainPassword != null && !mainPassword.isEmpty();
    }

    public void storeMainPassword(String password) {
        try {
            // Removes the row 1 hash, then inserts the value as row 2; unlike updateMainPassword,
            // it does not remove an existing row 2 first.
            deleteMainPassword(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", 2);
            contentValues.put("contents", password);
            this.database.insert("preferences", null, contentValues);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void openDatabase() {
        this.database = this.helper.getWritableDatabase();
    }

    public void updateMainPassword(String password) {
        try {
            // Deletes row 2 when it holds a nonempty password, otherwise the row 1 hash, before
            // inserting the new value as row 2.
            if (hasMainPassword()) {
                deleteMainPassword(2);
            } else {
                deleteMainPassword(1);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", 2);
            contentValues.put("contents", password);

            this.database.insert("preferences", null, contentValues);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public void updateCredential(Context context, Credential credential) {
        long id = credential.getId();
        Log.i(TAG, "updating credentials with id " + id);

        try {
            // Re-encodes the whole entry and overwrites the contents of the row with its id; an id
            // with no row updates nothing.
            String encode = EntryCrypto.encodeEntry(credential, true, context);
            ContentValues contentValues = new ContentValues();
            contentValues.put("contents", encode);
            this.database.update("credentials", contentValues, "_id = " + id, null);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error");
        }
    }

    public boolean checkPassword(String password, boolean direct) {
        // With direct set, compares against the value stored in row 2; otherwise compares the MD5
        // hex of the input with row 1.
        if (direct) {
            return readPreference(2).equals(password);
        }
        return readPreference(1).equals(EntryCrypto.md5Hex(password));
    }
}
