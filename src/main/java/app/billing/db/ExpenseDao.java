/*
 * Stores and reads expense rows in ExpensesTable for the user id held by AppSettings, through the
 * shared DatabaseHelper instance. Each method opens a writable database, runs one insert, query or
 * update, then closes it (and any cursor) before returning. Reads are limited to the current user
 * and an inclusive created_date range. Writes stamp the current user id, not the one on the
 * Expense.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Expense;
import app.util.AppSettings;

import java.util.ArrayList;

public class ExpenseDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Reassigned and closed within each query method, so it carries nothing from one call to the
     * next.
     */
    private Cursor cursor = null;

    public ExpenseDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }


    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; the
     * Expense's own expense id and user id are not written.
     */
    public long insertExpense(Expense expense) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put("user_id", AppSettings.getInstance().getUserId());
            values.put("to_whom", expense.getToWhom());
            values.put("amount", expense.getAmount());
            values.put("created_date", expense.getCreatedDate());
            values.put("note", expense.getNote());
        } catch (Exception e) {
            e.printStackTrace();
        }

        long result = database.insert("ExpensesTable", null, values);

        database.close();

        return result;

    }


    /**
     * Builds one Expense per matching row. BETWEEN includes both ends, so passing the same value
     * as fromDate and toDate selects rows dated exactly that value. An empty list comes back when
     * nothing matches.
     */
    public ArrayList<Expense> getExpenses(String fromDate, String toDate) {

        database = dbHelper.getWritableDatabase();
        ArrayList<Expense> expenses = new ArrayList<>();

        String selectQuery = "SELECT * FROM ExpensesTable WHERE " +
                "user_id = " + "'" + AppSettings.getInstance().getUserId() + "'" + " AND created_date BETWEEN ? AND ?";

        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Expense expense = new Expense();
                expense.setExpenseId(cursor.getInt(cursor.getColumnIndex("expense_id")));
                expense.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                expense.setToWhom(cursor.getString(cursor.getColumnIndex("to_whom")));
                expense.setAmount(cursor.getDouble(cursor.getColumnIndex("amount")));
                expense.setCreatedDate(cursor.getString(cursor.getColumnIndex("created_date")));
                expense.setNote(cursor.getString(cursor.getColumnIndex("note")));
                expenses.add(expense);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return expenses;
    }


    /**
     * SQLite adds up the amounts over the same user and date filter as getExpenses. The sum is
     * aliased as amount so it can be read by column name; rows of 10.5 and 4.5 give 15.0.
     */
    public double getTotalAmount(String fromDate, String toDate) {

        database = dbHelper.getWritableDatabase();
        double amount = 0;

        String selectQuery = "SELECT  Sum(amount)" + " AS amount" +
                " FROM ExpensesTable WHERE " +
                "user_id = " + "'" + AppSettings.getInstance().getUserId() + "'" + " AND created_date BETWEEN ? AND ?";
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});

        if (cursor != null && cursor.moveToFirst()) {
            amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        }
        cursor.close();
        database.close();
        return amount;
    }


    /**
     * Matches the row by expense id and returns how many rows changed, which is 0 when no row has
     * that id.
     */
    public long updateExpense(Expense expense) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put("user_id", AppSettings.getInstance().getUserId());
            values.put("to_whom", expense.getToWhom());
            values.put("amount", expense.getAmount());
            values.put("created_date", expense.getCreatedDate());
            values.put("note", expense.getNote());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String where = "expense_id = " + "'" + expense.getExpenseId() + "'";
        long result = database.update("ExpensesTable", values, where, null);

        database.close();

        return result;

    }


}
