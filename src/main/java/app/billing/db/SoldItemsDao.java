/*
 * Stores the line items of each bill in one SQLite table and reads them back as BillItem objects.
 * insertBillItems writes one row per CartItem and stamps each row with the bill id, the bill date
 * and the current user id from AppSettings. The three read methods select rows by bill id, by a
 * bill-date range, or by a date range collapsed to one row per product, and each maps every column
 * back onto a BillItem the same way. Each method gets a handle from the shared helper, does its
 * work and closes the database at the end of its normal path, overwriting the database and cursor
 * fields as it goes.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.BillItem;
import app.billing2.CartItem;
import app.util.AppSettings;

import java.util.ArrayList;

public class SoldItemsDao {
    /**
     * Source of every database handle used by the methods; it is set once in the constructor and
     * never replaced.
     */
    private DatabaseHelper helper;
    /**
     * Reassigned at the start of each method and closed before that method returns normally, so no
     * open handle is meant to carry over between calls.
     */
    private SQLiteDatabase database;
    /**
     * The column-name fields below are shared by the insert and the three read methods, while the
     * GST-related columns are written and read by literal names in both places, so a rename must
     * be made in each spot.
     */
    private final String tableName = "SoldItemsTable";
    private final String billIdColumn = "bill_id";
    private final String userIdColumn = "user_id";
    private final String productIdColumn = "product_id";
    private final String categoryIdColumn = "category_id";
    private final String productNameColumn = "product_name";
    private final String categoryNameColumn = "category_name";
    private final String priceColumn = "price";
    private final String qtyColumn = "qty";
    private final String selectedQtyColumn = "selected_qty";
    private final String amountColumn = "amount";
    private final String unitIdColumn = "unit_id";
    private final String unitNameColumn = "unit_name";
    private final String imageUrlColumn = "image_url";
    private final String billDateColumn = "bill_date";

    /**
     * Shared by the query methods; each query replaces it with a new result set and closes it
     * before returning.
     */
    private Cursor cursor = null;

    public SoldItemsDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Writes one row per cart item, all under the same billId and billDate. An empty list inserts
     * nothing but still opens and closes the database.
     */
    public void insertBillItems(int billId, String billDate, ArrayList<CartItem> cartItems) {
        database = helper.getWritableDatabase();
        // A single ContentValues is reused for every item. Each iteration puts the same full set
        // of keys, so all values from the previous item are overwritten before the next insert.
        ContentValues contentValues = new ContentValues();
        try {
            for (CartItem cartItem : cartItems) {
                contentValues.put(billIdColumn, billId);
                // The user id is read from AppSettings for each item, so the rows record whichever
                // user is current at insert time, not a value held on the CartItem.
                contentValues.put(userIdColumn, AppSettings.getInstance().getUserId());
                contentValues.put(productIdColumn, cartItem.getProductId());
                contentValues.put(categoryIdColumn, cartItem.getCategoryId());
                contentValues.put(productNameColumn, cartItem.getProductName());
                contentValues.put(categoryNameColumn, cartItem.getCategoryName());
                contentValues.put(priceColumn, cartItem.getPrice());
                contentValues.put(qtyColumn, cartItem.getQty());
                contentValues.put(selectedQtyColumn, cartItem.getSelectedQty());
                contentValues.put("hsn", cartItem.getHsn());
                contentValues.put("cgst", cartItem.getCgst());
                contentValues.put("sgst", cartItem.getSgst());
                contentValues.put("igst", cartItem.getIgst());
                contentValues.put("is_gst_included", cartItem.getIsGstIncluded());
                contentValues.put("is_igst_applicable", cartItem.getIsIgstApplicable());
                contentValues.put("gst_amount", cartItem.getGstAmount());
                contentValues.put("gst_slab", cartItem.getGstSlab());

                // The stored amount always includes GST. When GST is already included (flag 1) the
                // cart amount is kept as is; for any other flag value the GST amount is added. For
                // example, amount 100 with gst_amount 18 and flag 0 is stored as 118, but with
                // flag 1 it is stored as 100.
                if (cartItem.getIsGstIncluded()==1){
                    contentValues.put(amountColumn, cartItem.getAmount());
                }else {
                    contentValues.put(amountColumn,cartItem.getAmount()+cartItem.getGstAmount());
                }

                contentValues.put(unitIdColumn, cartItem.getUnitId());
                contentValues.put(unitNameColumn, cartItem.getUnitName());
                contentValues.put(imageUrlColumn, cartItem.getImageUrl());
                contentValues.put(billDateColumn, billDate);

                database.insert(tableName, null, contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
    }

    /**
     * Returns true only if at least one row for the bill was removed; an unknown id or a caught
     * exception yields false.
     */
    public boolean deleteByBillId(int billId) {
        int check = 0;
        try {
            database = helper.getWritableDatabase();
            // The id is embedded in the where clause as a quoted literal rather than passed as a
            // bound argument.
            check = database.delete(tableName, billIdColumn + " = '" + billId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return check > 0;
    }

    /**
     * Deletes each listed bill in turn and adds up the removed row counts, so the result is true
     * if any bill had rows. For example, ids 4 and 9 with 3 and 0 rows give a total of 3 and
     * return true, while an empty list returns false. An exception stops the loop, but the earlier
     * deletes remain.
     */
    public boolean deleteByBillIds(ArrayList<Integer> billIds) {
        int check = 0;
        try {
            database = helper.getWritableDatabase();
            for (int billId : billIds)
                check += database.delete(tableName, billIdColumn + " = '" + billId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return check > 0;
    }

    /**
     * No exception handling here, so a failure propagates to the caller. Returns false when the
     * table was already empty.
     */
    public boolean deleteAll() {
        int check = 0;
        database = helper.getWritableDatabase();
        check = database.delete(tableName, null, null);
        database.close();
        return check > 0;
    }

    /**
     * Returns every stored line of one bill, or an empty list when the bill has no rows. The
     * amount read back already includes GST as computed in insertBillItems.
     */
    public ArrayList<BillItem> getItemsByBillId(int billId) {
        database = helper.getWritableDatabase();
        ArrayList<BillItem> items = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + billIdColumn + " = '" + billId + "'";
        cursor = database.rawQuery(selectQuery, null);
        // An empty result leaves moveToFirst false, so the loop is skipped and the empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BillItem billItem = new BillItem();
                billItem.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                billItem.setProductId(cursor.getInt(cursor.getColumnIndex(productIdColumn)));
                billItem.setCategoryId(cursor.getInt(cursor.getColumnIndex(categoryIdColumn)));
                billItem.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));

                billItem.setProductName(cursor.getString(cursor.getColumnIndex(productNameColumn)));
                billItem.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));

                billItem.setPrice(cursor.getDouble(cursor.getColumnIndex(priceColumn)));

                billItem.setQty(cursor.getDouble(cursor.getColumnIndex(qtyColumn)));
                billItem.setSelectedQty(cursor.getDouble(cursor.getColumnIndex(selectedQtyColumn)));
                billItem.setAmount(cursor.getDouble(cursor.getColumnIndex(amountColumn)));

                billItem.setUnitId(cursor.getInt(cursor.getColumnIndex(unitIdColumn)));
                billItem.setUnitName(cursor.getString(cursor.getColumnIndex(unitNameColumn)));
                billItem.setImageUrl(cursor.getString(cursor.getColumnIndex(imageUrlColumn)));
                billItem.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));
                billItem.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));
                billItem.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                billItem.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                billItem.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                billItem.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                billItem.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                billItem.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                billItem.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));

                items.add(billItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return items;
    }

    /**
     * Returns every line item whose bill_date lies in the range, both ends included by BETWEEN.
     * The dates are bound as string arguments, so the match follows how SQLite compares the stored
     * bill_date values with those strings.
     */
    public ArrayList<BillItem> getItemsBetweenDates(String fromDate, String toDate) {
        database = helper.getWritableDatabase();
        ArrayList<BillItem> items = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + billDateColumn + " BETWEEN ? AND ?";
        // Bound arguments keep the date strings out of the SQL text itself.
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BillItem billItem = new BillItem();
                billItem.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                billItem.setProductId(cursor.getInt(cursor.getColumnIndex(productIdColumn)));
                billItem.setCategoryId(cursor.getInt(cursor.getColumnIndex(categoryIdColumn)));
                billItem.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));

                billItem.setProductName(cursor.getString(cursor.getColumnIndex(productNameColumn)));
                billItem.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));

                billItem.setPrice(cursor.getDouble(cursor.getColumnIndex(priceColumn)));

                billItem.setQty(cursor.getDouble(cursor.getColumnIndex(qtyColumn)));
                billItem.setSelectedQty(cursor.getDouble(cursor.getColumnIndex(selectedQtyColumn)));

                billItem.setAmount(cursor.getDouble(cursor.getColumnIndex(amountColumn)));

                billItem.setUnitId(cursor.getInt(cursor.getColumnIndex(unitIdColumn)));
                billItem.setUnitName(cursor.getString(cursor.getColumnIndex(unitNameColumn)));

                billItem.setImageUrl(cursor.getString(cursor.getColumnIndex(imageUrlColumn)));
                billItem.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));

                billItem.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));
                billItem.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                billItem.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                billItem.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                billItem.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                billItem.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                billItem.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                billItem.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));

                items.add(billItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return items;
    }

    /**
     * Returns one BillItem per product sold within the date range, with the same inclusive BETWEEN
     * bounds as getItemsBetweenDates.
     */
    public ArrayList<BillItem> getItemsGroupedByProduct(String fromDate, String toDate) {
        database = helper.getWritableDatabase();
        ArrayList<BillItem> items = new ArrayList<>();
        // GROUP BY with SELECT * and no aggregate functions makes SQLite return one row per
        // product_id, taking each other column from one row of that group. Quantities and amounts
        // are therefore not summed across bills.
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + billDateColumn + " BETWEEN ? AND ? Group By " + productIdColumn;
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                BillItem billItem = new BillItem();
                // The bill id, date, quantity and amount set below describe a single sale of the
                // product, not the whole range.
                billItem.setBillId(cursor.getInt(cursor.getColumnIndex(billIdColumn)));
                billItem.setProductId(cursor.getInt(cursor.getColumnIndex(productIdColumn)));
                billItem.setCategoryId(cursor.getInt(cursor.getColumnIndex(categoryIdColumn)));
                billItem.setUserId(cursor.getInt(cursor.getColumnIndex(userIdColumn)));
                billItem.setProductName(cursor.getString(cursor.getColumnIndex(productNameColumn)));
                billItem.setCategoryName(cursor.getString(cursor.getColumnIndex(categoryNameColumn)));
                billItem.setPrice(cursor.getDouble(cursor.getColumnIndex(priceColumn)));
                billItem.setQty(cursor.getDouble(cursor.getColumnIndex(qtyColumn)));
                billItem.setSelectedQty(cursor.getDouble(cursor.getColumnIndex(selectedQtyColumn)));
                billItem.setAmount(cursor.getDouble(cursor.getColumnIndex(amountColumn)));
                billItem.setUnitId(cursor.getInt(cursor.getColumnIndex(unitIdColumn)));
                billItem.setUnitName(cursor.getString(cursor.getColumnIndex(unitNameColumn)));
                billItem.setImageUrl(cursor.getString(cursor.getColumnIndex(imageUrlColumn)));
                billItem.setBillDate(cursor.getString(cursor.getColumnIndex(billDateColumn)));

                billItem.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));
                billItem.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                billItem.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                billItem.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                billItem.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                billItem.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                billItem.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                billItem.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));

                items.add(billItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return items;
    }
}
