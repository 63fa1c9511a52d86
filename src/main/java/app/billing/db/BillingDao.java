/*
 * Stores, edits and reads bill rows in the SQLite table BillingTable through the shared
 * DatabaseHelper. Each public method opens the writable database, runs one insert, update, delete
 * or query, and closes the database before returning. Bill objects are mapped field by field to
 * ContentValues when writing and read back by column name from a Cursor. Most reads keep only rows
 * whose user_id matches the current user from AppSettings, and they filter by an inclusive
 * bill_date range passed as bound parameters. The database and cursor handles are instance fields
 * that every call reassigns, so overlapping calls on one instance share them.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Bill;
import app.billing2.Customer;
import app.util.AppSettings;

import java.util.ArrayList;

/**
 * Data access for bills. The caller creates one instance per Context, and each method manages its
 * own open and close of the database, so no setup call is needed between them.
 */
public class BillingDao {

    /**
     * These column names are shared by the writers, the cursor readers and the grouped query. The
     * columns discount_perc, packing_charge and delivery_charge are spelled as literals at each
     * use instead, so renaming one means editing every occurrence.
     */
    private final String billIdColumn = "bill_id";
    private final String userIdColumn = "user_id";
    private final String billDateColumn = "bill_date";
    private final String totalColumn = "total";
    private final String discountColumn = "discount";
    private final String billAmountColumn = "bill_amount";
    private final String paymentOptionIdColumn = "payment_option_id";
    private final String paymentOptionColumn = "payment_option";
    private final String customerNameColumn = "customer_name";
    private final String customerNumberColumn = "customer_number";
    private final String isPaymentDoneColumn = "is_payment_done";
    private final String remainedAmountColumn = "remained_amount";
    private final String vatPercColumn = "vat_perc";
    private final String vatRsColumn = "vat_rs";
    private final String totalGstColumn = "total_gst";
    private final String gstNumberColumn = "gst_number";
    private final String customerGstNumberColumn = "customer_gst_number";
    private final String customerIdColumn = "customer_id";
    /**
     * The helper is fetched once in the constructor. The database and cursor fields below are
     * overwritten by each method call and are not kept open between calls.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Cursor cursor = null;

    /**
     * Only the helper singleton is resolved here. No database is opened until a method runs.
     */
    public BillingDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Copies every persisted Bill field into one ContentValues row and inserts it. It returns the
     * new row id from SQLiteDatabase.insert, which is -1 when the insert fails. The bill's own id
     * is not written, so the table assigns it.
     */
    public long insertBill(Bill bill) {

        database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // If any getter throws, the exception is printed and the insert below still runs with only
        // the values that were put before the failure.
        try {
            // The owner is taken from the current AppSettings user, not from the Bill object. This
            // ties the new row to whoever is logged in when it is saved.
            contentValues.put(userIdColumn, AppSettings.getInstance().getUserId());
            contentValues.put(billDateColumn, bill.getBillDate());
            contentValues.put(totalColumn, bill.getTotal());
            contentValues.put("discount_perc", bill.getDiscountPerc());
            contentValues.put(discountColumn, bill.getDiscount());
            contentValues.put(billAmountColumn, bill.getBillAmount());
            contentValues.put(paymentOptionIdColumn, bill.getPaymentOptionId());
            contentValues.put(paymentOptionColumn, bill.getPaymentOption());
            contentValues.put(customerNameColumn, bill.getCustomerName());
            contentValues.put(customerNumberColumn, bill.getCustomerNumber());
            contentValues.put(isPaymentDoneColumn, bill.getIsPaymentDone());
            contentValues.put(remainedAmountColumn, bill.getRemainedAmount());
            contentValues.put(vatPercColumn, bill.getVatPerc());
            contentValues.put(vatRsColumn, bill.getVatRs());
            contentValues.put(totalGstColumn, bill.getTotalGst());
            contentValues.put(gstNumberColumn, bill.getGstNumber());
            contentValues.put(customerGstNumberColumn, bill.getCustomerGstNumber());
            contentValues.put(customerIdColumn, bill.getCustomerId());
            contentValues.put("packing_charge", bill.getPackingCharge());
            contentValues.put("delivery_charge", bill.getDeliveryCharge());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The database is closed right after the insert, so the returned id is the only result the
        // caller gets back.
        long i = database.insert("BillingTable", null, contentValues);
        database.close();
        return i;

    }

    /**
     * Deletes the row whose bill_id matches. It returns true only when at least one row was
     * removed, so an id with no match, or an exception during the delete, gives false.
     */
    public boolean deleteBill(int billId) {

        int i = 0;

        try {
            database = dbHelper.getWritableDatabase();
            // The id is quoted into the where clause as text instead of being passed as a bind
            // argument. No user_id filter is applied, so a matching bill is removed whatever user
            // owns it.
            i = database.delete("BillingTable", billIdColumn + " = '" + billId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();
        return i > 0;

    }

    /**
     * Deletes each id in turn and adds up the affected counts. For example, ids [3, 7] where only
     * 3 exists gives a count of 1 and returns true. An empty list returns false.
     */
    public boolean deleteBills(ArrayList<Integer> list) {

        int i = 0;

        // There is no transaction around the loop. If one delete throws, the rows already deleted
        // stay deleted, the remaining ids are skipped, and the result reflects only the earlier
        // deletes.
        try {
            database = dbHelper.getWritableDatabase();
            for (Integer billId : list) {
                i += database.delete("BillingTable", billIdColumn + " = '" + billId + "'", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();
        return i > 0;

    }

    /**
     * Passes no where clause, so every row in BillingTable is removed, including rows of other
     * user ids. It returns false when the table was already empty.
     */
    public boolean deleteAllBills() {

        int i = 0;
        database = dbHelper.getWritableDatabase();
        i = database.delete("BillingTable", null, null);

        database.close();
        return i > 0;

    }

    /**
     * Returns the current user's bills whose is_payment_done is '0' and whose bill_date lies
     * between the two arguments. SQL BETWEEN includes both ends. For text dates, the arguments
     * must use the same format as the stored bill_date for the range to compare correctly.
     */
    public ArrayList<Bill> getUnpaidBillsBetweenDates(String startDate, String endDate) {

        database = dbHelper.getWritableDatabase();

        ArrayList<Bill> dataArray = new ArrayList<>();

        // The user id is concatenated into the SQL text, while the two dates use the ?
        // placeholders bound in the next statement.
        String query = "SELECT * FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND is_payment_done= '0' AND bill_date BETWEEN ? AND ?";

        // String.valueOf on a null String picks the Object overload, so a null date binds the text
        // "null" rather than SQL NULL.
        cursor = database.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        // An empty result skips the loop, and the method returns an empty list rather than null.
        if (cursor != null && cursor.moveToFirst()) {

            do {

                Bill bill = new Bill();
                // Each value is read by the column name that insertBill wrote. Every name here
                // must exist in the result set, so a column renamed in the table has to be renamed
                // in each reader as well.
                bill.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                bill.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                bill.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));
                bill.setTotal(cursor.getDouble(cursor.getColumnIndex(totalColumn)));
                bill.setDiscountPerc(cursor.getDouble(cursor.getColumnIndex("discount_perc")));
                bill.setDiscount(cursor.getDouble(cursor.getColumnIndex(discountColumn)));
                bill.setBillAmount(cursor.getDouble(cursor.getColumnIndex(billAmountColumn)));
                bill.setPaymentOptionId(cursor.getInt(cursor.getColumnIndex(paymentOptionIdColumn)));
                bill.setPaymentOption(cursor.getString(cursor.getColumnIndex(paymentOptionColumn)));
                bill.setCustomerName(cursor.getString(cursor.getColumnIndex(customerNameColumn)));
                bill.setCustomerNumber(cursor.getString(cursor.getColumnIndex(customerNumberColumn)));
                bill.setIsPaymentDone(cursor.getInt(cursor.getColumnIndex(isPaymentDoneColumn)));
                bill.setRemainedAmount(cursor.getDouble(cursor.getColumnIndex(remainedAmountColumn)));
                bill.setVatPerc(cursor.getDouble(cursor.getColumnIndex(vatPercColumn)));
                bill.setVatRs(cursor.getDouble(cursor.getColumnIndex(vatRsColumn)));
                bill.setTotalGst(cursor.getDouble(cursor.getColumnIndex(totalGstColumn)));
                bill.setGstNumber(cursor.getString(cursor.getColumnIndex(gstNumberColumn)));
                bill.setCustomerGstNumber(cursor.getString(cursor.getColumnIndex(customerGstNumberColumn)));
                bill.setCustomerId(cursor.getInt(cursor.getColumnIndex(customerIdColumn)));
                bill.setPackingCharge(cursor.getDouble(cursor.getColumnIndex("packing_charge")));
                bill.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndex("delivery_charge")));

                dataArray.add(bill);
            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the database it was read from.
        cursor.close();
        database.close();

        return dataArray;

    }

    /**
     * Counts every row in BillingTable with no user filter by loading the full result and taking
     * its size. It returns 0 if the query throws.
     */
    public int getBillCount() {

        int billCount = 0;

        database = dbHelper.getWritableDatabase();
        try {
            // Select All Query
            String selectQuery = "select * from BillingTable";
            cursor = database.rawQuery(selectQuery, null);
            billCount = cursor.getCount();
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return billCount;
    }

    /**
     * Works the same way as getUnpaidBillsBetweenDates but without the payment filter, so paid and
     * unpaid bills of the current user in the inclusive date range are both returned.
     */
    public ArrayList<Bill> getBillsBetweenDates(String startDate, String endDate) {

        database = dbHelper.getWritableDatabase();

        ArrayList<Bill> dataArray = new ArrayList<>();

        String query = "SELECT * FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + billDateColumn + " BETWEEN ? AND ?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        if (cursor != null && cursor.moveToFirst()) {

            do {

                Bill bill = new Bill();
                bill.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                bill.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                bill.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));
                bill.setTotal(cursor.getDouble(cursor.getColumnIndex(totalColumn)));
                bill.setDiscountPerc(cursor.getDouble(cursor.getColumnIndex("discount_perc")));
                bill.setDiscount(cursor.getDouble(cursor.getColumnIndex(discountColumn)));
                bill.setBillAmount(cursor.getDouble(cursor.getColumnIndex(billAmountColumn)));
                bill.setPaymentOptionId(cursor.getInt(cursor.getColumnIndex(paymentOptionIdColumn)));
                bill.setPaymentOption(cursor.getString(cursor.getColumnIndex(paymentOptionColumn)));
                bill.setCustomerName(cursor.getString(cursor.getColumnIndex(customerNameColumn)));
                bill.setCustomerNumber(cursor.getString(cursor.getColumnIndex(customerNumberColumn)));
                bill.setIsPaymentDone(cursor.getInt(cursor.getColumnIndex(isPaymentDoneColumn)));
                bill.setRemainedAmount(cursor.getDouble(cursor.getColumnIndex(remainedAmountColumn)));
                bill.setVatPerc(cursor.getDouble(cursor.getColumnIndex(vatPercColumn)));
                bill.setVatRs(cursor.getDouble(cursor.getColumnIndex(vatRsColumn)));
                bill.setTotalGst(cursor.getDouble(cursor.getColumnIndex(totalGstColumn)));
                bill.setGstNumber(cursor.getString(cursor.getColumnIndex(gstNumberColumn)));
                bill.setCustomerGstNumber(cursor.getString(cursor.getColumnIndex(customerGstNumberColumn)));
                bill.setCustomerId(cursor.getInt(cursor.getColumnIndex(customerIdColumn)));
                bill.setPackingCharge(cursor.getDouble(cursor.getColumnIndex("packing_charge")));
                bill.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndex("delivery_charge")));

                dataArray.add(bill);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return dataArray;

    }

    /**
     * Matches the customer name exactly with = and adds the current-user and inclusive date-range
     * filters.
     */
    public ArrayList<Bill> getBillsByCustomerNameBetweenDates(String startDate, String endDate, String customerName) {

        database = dbHelper.getWritableDatabase();

        ArrayList<Bill> dataArray = new ArrayList<>();

        String query = "SELECT * FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + customerNameColumn + " = ? AND " + billDateColumn + " BETWEEN ? AND ?";

        // The bind array order must follow the placeholder order in the query: name first, then
        // start date, then end date. Reordering the conditions means reordering this array too.
        cursor = database.rawQuery(query, new String[]{String.valueOf(customerName), String.valueOf(startDate), String.valueOf(endDate)});

        if (cursor != null && cursor.moveToFirst()) {

            do {

                Bill bill = new Bill();
                bill.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                bill.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                bill.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));
                bill.setTotal(cursor.getDouble(cursor.getColumnIndex(totalColumn)));
                bill.setDiscountPerc(cursor.getDouble(cursor.getColumnIndex("discount_perc")));
                bill.setDiscount(cursor.getDouble(cursor.getColumnIndex(discountColumn)));
                bill.setBillAmount(cursor.getDouble(cursor.getColumnIndex(billAmountColumn)));
                bill.setPaymentOptionId(cursor.getInt(cursor.getColumnIndex(paymentOptionIdColumn)));
                bill.setPaymentOption(cursor.getString(cursor.getColumnIndex(paymentOptionColumn)));
                bill.setCustomerName(cursor.getString(cursor.getColumnIndex(customerNameColumn)));
                bill.setCustomerNumber(cursor.getString(cursor.getColumnIndex(customerNumberColumn)));
                bill.setIsPaymentDone(cursor.getInt(cursor.getColumnIndex(isPaymentDoneColumn)));
                bill.setRemainedAmount(cursor.getDouble(cursor.getColumnIndex(remainedAmountColumn)));
                bill.setVatPerc(cursor.getDouble(cursor.getColumnIndex(vatPercColumn)));
                bill.setVatRs(cursor.getDouble(cursor.getColumnIndex(vatRsColumn)));
                bill.setTotalGst(cursor.getDouble(cursor.getColumnIndex(totalGstColumn)));
                bill.setGstNumber(cursor.getString(cursor.getColumnIndex(gstNumberColumn)));
                bill.setCustomerGstNumber(cursor.getString(cursor.getColumnIndex(customerGstNumberColumn)));
                bill.setCustomerId(cursor.getInt(cursor.getColumnIndex(customerIdColumn)));
                bill.setPackingCharge(cursor.getDouble(cursor.getColumnIndex("packing_charge")));
                bill.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndex("delivery_charge")));

                dataArray.add(bill);
            }
            while (cursor.moveToNext());
        }
        database.close();

        return dataArray;

    }

    /**
     * Returns only bill_id values for the current user in the inclusive range, in whatever order
     * SQLite yields them, since there is no ORDER BY. The list has the ArrayList<Integer> shape
     * that deleteBills accepts.
     */
    public ArrayList<Integer> getBillIdsBetweenDates(String startDate, String endDate) {

        database = dbHelper.getWritableDatabase();

        ArrayList<Integer> dataArray = new ArrayList<>();

        String query = "SELECT * FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + billDateColumn + " BETWEEN ? AND ?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        if (cursor != null && cursor.moveToFirst()) {

            do {

                dataArray.add(cursor.getInt(cursor.getColumnIndex(billIdColumn)));

            }
            while (cursor.moveToNext());
        }
        database.close();

        return dataArray;

    }

    /**
     * Same as getBillIdsBetweenDates, with an added customer_id filter. The customer id arrives as
     * a String and is bound as the first placeholder, before the two dates.
     */
    public ArrayList<Integer> getBillIdsByCustomerIdBetweenDates(String startDate, String endDate, String customerId) {

        database = dbHelper.getWritableDatabase();

        ArrayList<Integer> dataArray = new ArrayList<>();

        String query = "SELECT * FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + customerIdColumn + " = ? AND " + billDateColumn + " BETWEEN ? AND ?";

        cursor = database.rawQuery(query, new String[]{String.valueOf(customerId), String.valueOf(startDate), String.valueOf(endDate)});

        if (cursor != null && cursor.moveToFirst()) {

            do {

                dataArray.add(cursor.getInt(cursor.getColumnIndex(billIdColumn)));

            }
            while (cursor.moveToNext());
        }
        database.close();

        return dataArray;

    }

    /**
     * Builds one summary Bill per year, month or day within the inclusive date range for the
     * current user. timePeriod 3 groups by strftime('%Y'), 2 by '%m/%Y' and 1 by '%d/%m/%Y'. Any
     * other value leaves the query string empty.
     */
    public ArrayList<Bill> getBillsGroupedByPeriod(int timePeriod, String startDate, String endDate) {

        ArrayList<Bill> dataArray = new ArrayList<>();

        try {

            database = dbHelper.getWritableDatabase();

            String query = "";

            // 3 = per year, 2 = per month, 1 = per day
            if (timePeriod == 3) {
                // Within each group, bill_id carries Count(bill_id), which is the number of bills,
                // not an id. The money columns and discount_perc are summed. For example, three
                // bills in one month with totals 100, 250 and 50 give one Bill with billId 3 and
                // total 400 when timePeriod is 2.
                query = "SELECT Count(" + billIdColumn + ") AS " + billIdColumn + "," + userIdColumn + "," + billDateColumn + ", strftime('%Y'," + billDateColumn + ") AS \"Time\", Sum(" + totalColumn + ") AS " + totalColumn + ", Sum(discount_perc) AS discount_perc, Sum(" + discountColumn + ") AS " + discountColumn + ", Sum(" + billAmountColumn + ") AS " + billAmountColumn + ","
                        + paymentOptionIdColumn + "," + paymentOptionColumn + "," + customerNameColumn + "," + customerNumberColumn + "," + isPaymentDoneColumn + ", Sum(" + remainedAmountColumn + ") AS " + remainedAmountColumn + ","
                        + vatPercColumn + ", Sum(" + vatRsColumn + ") AS " + vatRsColumn + ", Sum(" + totalGstColumn + ") AS " + totalGstColumn + "," + gstNumberColumn + "," + customerGstNumberColumn + "," + customerIdColumn + ","
                        + " Sum(packing_charge) AS packing_charge, Sum(delivery_charge) AS delivery_charge FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + billDateColumn + " BETWEEN ? AND ?"
                        + " Group By \"Time\" ORDER BY " + billDateColumn + " ASC";
            } else if (timePeriod == 2) {
                query = "SELECT Count(" + billIdColumn + ") AS " + billIdColumn + "," + userIdColumn + "," + billDateColumn + ", strftime('%m/%Y'," + billDateColumn + ") AS \"Time\", Sum(" + totalColumn + ") AS " + totalColumn + ", Sum(discount_perc) AS discount_perc, Sum(" + discountColumn + ") AS " + discountColumn + ", Sum(" + billAmountColumn + ") AS " + billAmountColumn + ","
                        + paymentOptionIdColumn + "," + paymentOptionColumn + "," + customerNameColumn + "," + customerNumberColumn + "," + isPaymentDoneColumn + ", Sum(" + remainedAmountColumn + ") AS " + remainedAmountColumn + ","
                        + vatPercColumn + ", Sum(" + vatRsColumn + ") AS " + vatRsColumn + ", Sum(" + totalGstColumn + ") AS " + totalGstColumn + "," + gstNumberColumn + "," + customerGstNumberColumn + "," + customerIdColumn + ","
                        + " Sum(packing_charge) AS packing_charge, Sum(delivery_charge) AS delivery_charge FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + billDateColumn + " BETWEEN ? AND ?"
                        + " Group By \"Time\" ORDER BY " + billDateColumn + " ASC";
            } else if (timePeriod == 1) {
                query = "SELECT Count(" + billIdColumn + ") AS " + billIdColumn + "," + userIdColumn + "," + billDateColumn + ", strftime('%d/%m/%Y'," + billDateColumn + ") AS \"Time\", Sum(" + totalColumn + ") AS " + totalColumn + ", Sum(discount_perc) AS discount_perc, Sum(" + discountColumn + ") AS " + discountColumn + ", Sum(" + billAmountColumn + ") AS " + billAmountColumn + ","
                        + paymentOptionIdColumn + "," + paymentOptionColumn + "," + customerNameColumn + "," + customerNumberColumn + "," + isPaymentDoneColumn + ", Sum(" + remainedAmountColumn + ") AS " + remainedAmountColumn + ","
                        + vatPercColumn + ", Sum(" + vatRsColumn + ") AS " + vatRsColumn + ", Sum(" + totalGstColumn + ") AS " + totalGstColumn + "," + gstNumberColumn + "," + customerGstNumberColumn + "," + customerIdColumn + ","
                        + " Sum(packing_charge) AS packing_charge, Sum(delivery_charge) AS delivery_charge FROM BillingTable WHERE " + userIdColumn + " = '" + AppSettings.getInstance().getUserId() + "' AND " + billDateColumn + " BETWEEN ? AND ?"
                        + " Group By \"Time\" ORDER BY " + billDateColumn + " ASC";
            }


            // The same two bind arguments serve all three query shapes, because each shape has
            // exactly the two date placeholders.
            cursor = database.rawQuery(query, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    Bill bill = new Bill();
                    // The billId set here is the group's bill count from the aliased Count column.
                    bill.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                    bill.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                    // The bill date is replaced by the group label from the "Time" alias, for
                    // example the four-digit year when timePeriod is 3. It is not a full stored
                    // date.
                    bill.setBillDate(cursor.getString(cursor.getColumnIndex("Time")));
                    bill.setTotal(cursor.getDouble(cursor.getColumnIndex(totalColumn)));
                    bill.setDiscountPerc(cursor.getDouble(cursor.getColumnIndex("discount_perc")));
                    bill.setDiscount(cursor.getDouble(cursor.getColumnIndex(discountColumn)));
                    bill.setBillAmount(cursor.getDouble(cursor.getColumnIndex(billAmountColumn)));
                    bill.setPaymentOptionId(cursor.getInt(cursor.getColumnIndex(paymentOptionIdColumn)));
                    bill.setPaymentOption(cursor.getString(cursor.getColumnIndex(paymentOptionColumn)));
                    bill.setCustomerName(cursor.getString(cursor.getColumnIndex(customerNameColumn)));
                    bill.setCustomerNumber(cursor.getString(cursor.getColumnIndex(customerNumberColumn)));
                    bill.setIsPaymentDone(cursor.getInt(cursor.getColumnIndex(isPaymentDoneColumn)));
                    bill.setRemainedAmount(cursor.getDouble(cursor.getColumnIndex(remainedAmountColumn)));
                    bill.setVatPerc(cursor.getDouble(cursor.getColumnIndex(vatPercColumn)));
                    bill.setVatRs(cursor.getDouble(cursor.getColumnIndex(vatRsColumn)));
                    bill.setTotalGst(cursor.getDouble(cursor.getColumnIndex(totalGstColumn)));
                    bill.setGstNumber(cursor.getString(cursor.getColumnIndex(gstNumberColumn)));
                    bill.setCustomerGstNumber(cursor.getString(cursor.getColumnIndex(customerGstNumberColumn)));
                    bill.setCustomerId(cursor.getInt(cursor.getColumnIndex(customerIdColumn)));
                    bill.setPackingCharge(cursor.getDouble(cursor.getColumnIndex("packing_charge")));
                    bill.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndex("delivery_charge")));

                    dataArray.add(bill);
                }
                while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();

        return dataArray;

    }

    /**
     * Rewrites every mapped column of the row whose bill_id equals bill.getBillId(). It returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public long updateBill(Bill bill) {

        database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        try {
            // The user_id of the row is reset to the current AppSettings user on every update,
            // whatever user it held before.
            contentValues.put(userIdColumn, AppSettings.getInstance().getUserId());
            contentValues.put(billDateColumn, bill.getBillDate());
            contentValues.put(totalColumn, bill.getTotal());
            contentValues.put("discount_perc", bill.getDiscountPerc());
            contentValues.put(discountColumn, bill.getDiscount());
            contentValues.put(billAmountColumn, bill.getBillAmount());
            contentValues.put(paymentOptionIdColumn, bill.getPaymentOptionId());
            contentValues.put(paymentOptionColumn, bill.getPaymentOption());
            contentValues.put(customerNameColumn, bill.getCustomerName());
            contentValues.put(customerNumberColumn, bill.getCustomerNumber());
            contentValues.put(isPaymentDoneColumn, bill.getIsPaymentDone());
            contentValues.put(remainedAmountColumn, bill.getRemainedAmount());
            contentValues.put(vatPercColumn, bill.getVatPerc());
            contentValues.put(vatRsColumn, bill.getVatRs());
            contentValues.put(totalGstColumn, bill.getTotalGst());
            contentValues.put(gstNumberColumn, bill.getGstNumber());
            contentValues.put(customerGstNumberColumn, bill.getCustomerGstNumber());
            contentValues.put(customerIdColumn, bill.getCustomerId());
            contentValues.put("packing_charge", bill.getPackingCharge());
            contentValues.put("delivery_charge", bill.getDeliveryCharge());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bill id is quoted into the where clause as text, and no user_id condition is added.
        long i = database.update("BillingTable", contentValues, billIdColumn + " = '" + bill.getBillId() + "'", null);
        database.close();
        return i;

    }

    /**
     * Copies the customer's name, number and GST number onto every bill row with that customer_id.
     * It also sets user_id on those rows to the current user, since the where clause has no user
     * filter. It returns how many bill rows were changed, which is 0 when that customer has no
     * bills.
     */
    public long updateCustomerDetails(Customer customer) { // customer update

        database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        try {
            contentValues.put(userIdColumn, AppSettings.getInstance().getUserId());
            contentValues.put(customerNameColumn, customer.getName());
            contentValues.put(customerNumberColumn, customer.getNumber());
            contentValues.put(customerGstNumberColumn, customer.getGstNumber());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The customer id is quoted into the where clause as text, so this matches every bill
        // linked to that customer in a single update.
        long i = database.update("BillingTable", contentValues, customerIdColumn + " = '" + customer.getCustomerId() + "'", null);
        database.close();
        return i;

    }

}
