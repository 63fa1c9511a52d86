/*
 * Persists payments in PaymentTable. It inserts one payment per call, deletes by one bill id, by a
 * list of bill ids or all at once, lists the current user's payments in a payment-date range, and
 * copies a customer's name and number onto their payments. Column names sit in final fields shared
 * by every method, so changing one changes writes, filters and reads together. Each method gets a
 * writable database from the shared DatabaseHelper and closes it before returning. The user id
 * from AppSettings is both written on rows and used as a read filter.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Customer;
import app.billing2.Payment;
import app.util.AppSettings;

import java.util.ArrayList;

public class PaymentDao {

    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * getPayments looks each of these columns up by name; a name missing from the table makes
     * getColumnIndex return -1, and the read with that index then fails.
     */
    private final String tableName = "PaymentTable";
    private final String columnPaymentId = "payment_id";
    private final String columnUserId = "user_id";
    private final String columnBillId = "bill_id";
    private final String columnCustomerName = "customer_name";
    private final String columnCustomerNumber = "customer_number";
    private final String columnPaymentDate = "payment_date";
    private final String columnPaidAmount = "paid_amount";
    private final String columnBillAmount = "bill_amount";
    private final String columnRemainedAmount = "remained_amount";
    private final String columnPaymentTypeId = "payment_type_id";
    private final String columnPaymentType = "payment_type";
    private final String columnChequeNo = "cheque_no";
    private final String columnChequeDate = "cheque_date";
    private final String columnBankName = "bank_name";
    private final String columnChequeOtherDetails = "cheque_other_details";
    private final String columnNotes = "notes";
    private final String columnCustomerId = "customer_id";
    /**
     * Reassigned and closed inside getPayments on each call, so it carries no state between calls.
     */
    private Cursor cursor = null;

    public PaymentDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    //insert
    public long insertPayment(Payment payment) {
        // Bill, paid and remained amounts are copied exactly as the Payment holds them, with no
        // arithmetic here. Returns the new row id, or -1 when the insert fails.
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put(columnUserId, AppSettings.getInstance().getUserId());
            values.put(columnBillId, payment.getBillId());
            values.put(columnCustomerName, payment.getCustomerName());
            values.put(columnCustomerNumber, payment.getCustomerNumber());
            values.put(columnPaymentDate, payment.getPaymentDate());
            values.put(columnPaidAmount, payment.getPaidAmount());
            values.put(columnRemainedAmount, payment.getRemainedAmount());
            values.put(columnBillAmount, payment.getBillAmount());
            values.put(columnPaymentTypeId, payment.getPaymentTypeId());
            values.put(columnPaymentType, payment.getPaymentType());
            values.put(columnChequeNo, payment.getChequeNo());
            values.put(columnChequeDate, payment.getChequeDate());
            values.put(columnBankName, payment.getBankName());
            values.put(columnChequeOtherDetails, payment.getChequeOtherDetails());
            values.put(columnNotes, payment.getNotes());
            values.put(columnCustomerId, payment.getCustomerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        long result = database.insert(tableName, null, values);

        database.close();

        return result;

    }

    /**
     * Removes every payment recorded against one bill. Returns true only when at least one row was
     * deleted; a bill with no payments, or an exception thrown by the delete, gives false.
     */
    public boolean deletePaymentsByBillId(int billId) {
        boolean isPaymentDeleted = false;

        try {
            database = dbHelper.getWritableDatabase();
            String where = columnBillId + " = " + "'" + billId + "'";
            int status = database.delete(tableName, where, null);
            isPaymentDeleted = status > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();
        return isPaymentDeleted;
    }

    /**
     * Runs one delete per bill id on a single open database and closes it once after the loop. An
     * empty list runs no delete and returns false.
     */
    public boolean deletePayments(ArrayList<Integer> allBillsID) {
        boolean isPaymentRecordsDeleted = false;

        try {
            database = dbHelper.getWritableDatabase();

            for (int id : allBillsID) {

                String where = columnBillId + " = " + "'" + id + "'";

                int status = database.delete(tableName, where, null);

                // Outcomes are combined with OR, so the result is true when any bill lost a
                // payment; for ids 3 and 7 where only 7 has rows, the result is still true.
                isPaymentRecordsDeleted = status > 0 || isPaymentRecordsDeleted;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();
        return isPaymentRecordsDeleted;

    }


    /**
     * Passing no where clause empties PaymentTable for every user, not just the current one; true
     * means at least one row was removed.
     */
    public boolean deleteAllPayments() {
        boolean isDeleted = false;

        database = dbHelper.getWritableDatabase();
        int status = database.delete(tableName, null, null);
        isDeleted = status > 0;

        database.close();
        return isDeleted;
    }

    //get all payments
    public ArrayList<Payment> getPayments(String fromDate, String toDate) {

        // Filters on the current user and an inclusive payment-date range, then maps every column
        // into a Payment; an empty list means no row matched.
        database = dbHelper.getWritableDatabase();
        ArrayList<Payment> payments = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + tableName + " WHERE " +
                columnUserId + " = " + "'" + AppSettings.getInstance().getUserId() + "'" + " AND " + columnPaymentDate + " BETWEEN ? AND ?";
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Payment payment = new Payment();
                payment.setPaymentId(cursor.getInt(cursor.getColumnIndex(columnPaymentId)));
                payment.setUserId(cursor.getInt(cursor.getColumnIndex(columnUserId)));
                payment.setBillId(cursor.getInt(cursor.getColumnIndex(columnBillId)));
                payment.setCustomerName(cursor.getString(cursor.getColumnIndex(columnCustomerName)));
                payment.setCustomerNumber(cursor.getString(cursor.getColumnIndex(columnCustomerNumber)));
                payment.setPaymentDate(cursor.getString(cursor.getColumnIndex(columnPaymentDate)));
                payment.setPaidAmount(cursor.getDouble(cursor.getColumnIndex(columnPaidAmount)));
                payment.setBillAmount(cursor.getDouble(cursor.getColumnIndex(columnBillAmount)));
                payment.setRemainedAmount(cursor.getDouble(cursor.getColumnIndex(columnRemainedAmount)));
                payment.setPaymentTypeId(cursor.getInt(cursor.getColumnIndex(columnPaymentTypeId)));
                payment.setPaymentType(cursor.getString(cursor.getColumnIndex(columnPaymentType)));
                payment.setChequeNo(cursor.getString(cursor.getColumnIndex(columnChequeNo)));
                payment.setChequeDate(cursor.getString(cursor.getColumnIndex(columnChequeDate)));
                payment.setBankName(cursor.getString(cursor.getColumnIndex(columnBankName)));
                payment.setChequeOtherDetails(cursor.getString(cursor.getColumnIndex(columnChequeOtherDetails)));
                payment.setNotes(cursor.getString(cursor.getColumnIndex(columnNotes)));
                payment.setCustomerId(cursor.getInt(cursor.getColumnIndex(columnCustomerId)));
                payments.add(payment);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();
        return payments;
    }


    //update customer details on all of the customer's payments
    public long updateCustomerPayments(Customer customer) {
        // Writes the customer's name and number onto every payment row with that customer id, so
        // older payments show the customer's current details. Those rows also get the current user
        // id. Returns the number of rows changed, which is 0 when the customer has no payments.
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put("user_id", AppSettings.getInstance().getUserId());
            values.put(columnCustomerName, customer.getName());
            values.put(columnCustomerNumber, customer.getNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String where = columnCustomerId + " = " + "'" + customer.getCustomerId() + "'";
        long result = database.update(tableName, values, where, null);

        database.close();

        return result;

    }

}
