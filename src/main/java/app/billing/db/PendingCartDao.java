/*
 * Keeps carts in PendingCartTable, each with a status, customer name and number, and a date; reads
 * that list carts are limited to the AppSettings user. Callers insert a cart, fetch the one with
 * status 1 through getActiveCart, list all the user's carts, update or delete a cart by its id,
 * and ask getLastCartId for the highest id in the table. Every method opens a writable database
 * from the shared DatabaseHelper and closes it before returning.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Cart;
import app.util.AppSettings;

import java.util.ArrayList;

public class PendingCartDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private final String columnCartId = "cart_id";
    private final String columnUserId = "user_id";
    private final String columnCartStatus = "cart_status";
    private final String columnCustomerName = "customer_name";
    private final String columnCustomerNumber = "customer_number";
    private final String columnDate = "date";
    /**
     * Reassigned and closed by each query method, so no cursor outlives the call that opened it.
     */
    private Cursor cursor = null;

    public PendingCartDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }


    /**
     * cart_id is not taken from the Cart, and user_id is the current one from AppSettings. Returns
     * the new row id, or -1 when the insert fails.
     */
    public long insertPendingCart(Cart cart) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put(columnUserId, AppSettings.getInstance().getUserId());
            values.put(columnCartStatus, cart.getCartStatus());
            values.put(columnCustomerName, cart.getCustomerName());
            values.put(columnCustomerNumber, cart.getCustomerNumber());
            values.put(columnDate, cart.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        long result = database.insert("PendingCartTable", null, values);
        database.close();
        return result;
    }


    /**
     * Returns true only when a row with that cart id was removed; no match, or an exception thrown
     * by the delete, gives false.
     */
    public boolean deletePendingCart(int cartId) {
        boolean isCartDeleted = false;

        try {
            database = dbHelper.getWritableDatabase();
            String where = columnCartId + " = " + "'" + cartId + "'";
            int status = database.delete("PendingCartTable", where, null);
            isCartDeleted = status > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();

        return isCartDeleted;
    }


    /**
     * Status 1 counts as active, and only the first matching row is read, so any further active
     * carts of the user are ignored. Returns null when the user has no active cart.
     */
    public Cart getActiveCart() {
        database = dbHelper.getWritableDatabase();
        Cart cart = null;

        String selectQuery = "SELECT * FROM PendingCartTable" +
                " WHERE " + columnCartStatus + " = '1' AND " + columnUserId + " = '" + AppSettings.getInstance().getUserId() + "'";

        cursor = database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            cart = new Cart();
            cart.setCartId(cursor.getInt(cursor.getColumnIndex(columnCartId)));
            cart.setUserId(cursor.getInt(cursor.getColumnIndex(columnUserId)));
            cart.setCartStatus(cursor.getInt(cursor.getColumnIndex(columnCartStatus)));
            cart.setCustomerName(cursor.getString(cursor.getColumnIndex(columnCustomerName)));
            cart.setCustomerNumber(cursor.getString(cursor.getColumnIndex(columnCustomerNumber)));
            cart.setDate(cursor.getString(cursor.getColumnIndex(columnDate)));
        }
        cursor.close();
        database.close();

        return cart;
    }


    /**
     * Takes MAX(cart_id) across the whole table, every user's carts included, and returns it
     * widened to long. Returns -1 when the cursor yields no first row or the query throws.
     */
    public long getLastCartId() {
        database = dbHelper.getWritableDatabase();

        try {
            cursor = database.rawQuery("SELECT MAX(cart_id) FROM PendingCartTable", null);

            // a found id is returned right away, once the cursor and the database are closed
            if (cursor != null && cursor.moveToFirst()) {
                int lastId = cursor.getInt(0);
                cursor.close();
                database.close();
                return lastId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();

        return -1L;
    }


    /**
     * Lists every cart of the current user whatever its status, in the order SQLite returns them;
     * the list is empty when the user has none.
     */
    public ArrayList<Cart> getPendingCarts() {

        database = dbHelper.getWritableDatabase();
        ArrayList<Cart> carts = new ArrayList<>();

        String selectQuery = "SELECT * FROM PendingCartTable WHERE " +
                columnUserId + " = " + "'" + AppSettings.getInstance().getUserId() + "'";
        cursor = database.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Cart cart = new Cart();
                cart.setCartId(cursor.getInt(cursor.getColumnIndex(columnCartId)));
                cart.setUserId(cursor.getInt(cursor.getColumnIndex(columnUserId)));
                cart.setCartStatus(cursor.getInt(cursor.getColumnIndex(columnCartStatus)));
                cart.setCustomerName(cursor.getString(cursor.getColumnIndex(columnCustomerName)));
                cart.setCustomerNumber(cursor.getString(cursor.getColumnIndex(columnCustomerNumber)));
                cart.setDate(cursor.getString(cursor.getColumnIndex(columnDate)));
                carts.add(cart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return carts;
    }

    /**
     * Overwrites the status, customer fields, date and user id of the row with the Cart's id.
     * Returns the number of rows changed, which is 0 when that id is absent. Saving a status other
     * than 1 keeps getActiveCart from returning this cart.
     */
    public long updatePendingCart(Cart cart) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put(columnUserId, AppSettings.getInstance().getUserId());
            values.put(columnCartStatus, cart.getCartStatus());
            values.put(columnCustomerName, cart.getCustomerName());
            values.put(columnCustomerNumber, cart.getCustomerNumber());
            values.put(columnDate, cart.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String where = columnCartId + " = " + "'" + cart.getCartId() + "'";
        long result = database.update("PendingCartTable", values, where, null);

        database.close();

        return result;

    }
}
