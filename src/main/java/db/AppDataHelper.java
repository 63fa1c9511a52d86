/*
 * Reads and writes user rows in UserTable through the shared DatabaseHelper instance. insertUser
 * adds a row, userExists checks an email, and login loads the row that matches both email and
 * password into a UserProfile. checkPassword reuses login, so both run the same query. Each method
 * opens the database, runs one statement and closes it before returning.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.db.DatabaseHelper;
import app.billing2.UserProfile;

// the users (UserTable in Retail_Barcode.db): register, login, password check
public class AppDataHelper {
    // RegisterActivity makes one before its context is attached, so the database is looked up on use
    private final Context context;

    public AppDataHelper(Context context) {
        this.context = context;
    }

    /**
     * user_id is not put here. The result is the row id from SQLiteDatabase.insert, which is -1
     * when the insert fails.
     */
    public long insertUser(UserProfile user) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("email", user.getEmail());
        values.put("password", user.getPassword());
        long id = database.insert("UserTable", null, values);
        database.close();
        return id;
    }

    /**
     * Returns true when at least one row has this email. The email is a bound argument, so it is
     * matched literally.
     */
    public boolean userExists(String email) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT user_id FROM UserTable WHERE email = ?", new String[]{email});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        database.close();
        return exists;
    }

    /**
     * Returns null when no row matches both values. If several rows match, only the first one read
     * is used.
     */
    public UserProfile login(String email, String password) {
        SQLiteDatabase database = DatabaseHelper.getInstance(context).getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM UserTable WHERE email = ? AND password = ?", new String[]{email, password});
        UserProfile user = null;
        if (cursor.moveToFirst()) {
            user = new UserProfile();
            user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            user.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
            user.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
            user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        }
        cursor.close();
        database.close();
        return user;
    }

    /**
     * Delegates to login, so a match also builds a full UserProfile that is then discarded.
     */
    public boolean checkPassword(String email, String password) {
        return login(email, password) != null;
    }
}
