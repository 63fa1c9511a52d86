/*
 * Stores cart line items in one SQLite table reached through DatabaseHelper. Every method follows
 * the same pattern on its normal path: it opens the writable database, runs one insert, delete,
 * query or update, and closes the database before returning, so no handle is kept between calls.
 * Writes stamp user_id from AppSettings instead of taking it from the item. Reads rebuild CartItem
 * objects by looking up each column by name. Aggregates such as count, totals and per-product
 * quantity sums are scoped to one cart id, while the max item id spans the whole table.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.CartItem;
import app.billing2.Product;
import app.util.AppSettings;

import java.util.ArrayList;

public class CartDao {

    /**
     * Reassigned by each method from getWritableDatabase and closed at the end of that call; it
     * carries nothing from one call to the next.
     */
    private SQLiteDatabase database;
    /**
     * Obtained once in the constructor and used by every method to open the database on demand.
     */
    private DatabaseHelper dbHelper;

    /**
     * These names are used both as ContentValues keys on write and in getColumnIndex lookups on
     * read, so a name that differs from the real column breaks both paths.
     */
    private final String cartTable = "CartTable";
    private final String cartItemIdColumn = "cart_item_id";
    private final String cartIdColumn = "cart_id";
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
    private final String hsnColumn = "hsn";
    private final String cgstColumn = "cgst";
    private final String sgstColumn = "sgst";
    private final String igstColumn = "igst";
    private final String isGstIncludedColumn = "is_gst_included";
    private final String isIgstApplicableColumn = "is_igst_applicable";
    private final String gstAmountColumn = "gst_amount";
    private final String gstSlabColumn = "gst_slab";

    /**
     * Scratch slot for the cursor of the current query; each read overwrites it and closes it on
     * its success path.
     */
    private Cursor cursor = null;

    public CartDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Builds one row from every CartItem field except user_id, which comes from AppSettings.
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long insert(CartItem product) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // If a getter throws, the exception is only printed and the insert still runs with the
        // values put before the failure.
        try {

            values.put(cartItemIdColumn, product.getCartItemId());
            values.put(cartIdColumn, product.getCartId());
            values.put(userIdColumn, AppSettings.getInstance().getUserId());
            values.put(productIdColumn, product.getProductId());
            values.put(categoryIdColumn, product.getCategoryId());
            values.put(productNameColumn, product.getProductName());
            values.put(categoryNameColumn, product.getCategoryName());
            values.put(priceColumn, product.getPrice());
            values.put(qtyColumn, product.getQty());
            values.put(selectedQtyColumn, product.getSelectedQty());
            values.put(amountColumn, product.getAmount());
            values.put(unitIdColumn, product.getUnitId());
            values.put(unitNameColumn, product.getUnitName());
            values.put(imageUrlColumn, product.getImageUrl());
            values.put(hsnColumn, product.getHsn());
            values.put(cgstColumn, product.getCgst());
            values.put(sgstColumn, product.getSgst());
            values.put(igstColumn, product.getIgst());
            values.put(isGstIncludedColumn, product.getIsGstIncluded());
            values.put(isIgstApplicableColumn, product.getIsIgstApplicable());
            values.put(gstAmountColumn, product.getGstAmount());
            values.put(gstSlabColumn, product.getGstSlab());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing null as the null-column hack means an empty ContentValues would make the insert
        // fail rather than add a blank row.
        long status = this.database.insert(this.cartTable, null, values);

        this.database.close();

        return status;

    }

    /**
     * Removes the product's rows from every cart, not just one. Returns true when at least one row
     * went; a thrown exception leaves rows at 0, so the caller sees false.
     */
    public boolean deleteByProductId(int productId) {

        int rows = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.cartTable, this.productIdColumn + " = '" + productId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    /**
     * Clears all lines of one cart. Returns false both for a cart with no rows and for a delete
     * that threw.
     */
    public boolean deleteByCartId(int cartId) {

        int rows = 0;

        try {

            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.cartTable, this.cartIdColumn + " = '" + cartId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    /**
     * Drops every cart row whose category matches, across all carts.
     */
    public boolean deleteByCategoryId(int categoryId) {

        int rows = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.cartTable, this.categoryIdColumn + " = '" + categoryId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    /**
     * Deletes a line only when all three ids match. For example, (7, 2, 15) removes item 15 of
     * product 7 in cart 2 but leaves item 16 of the same product and cart in place.
     */
    public boolean deleteItem(int productId, int cartId, int cartItemId) {

        int rows = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.cartTable,
                    this.productIdColumn + " = '" + productId + "' AND " + this.cartIdColumn + " = '" + cartId + "' AND " + this.cartItemIdColumn + " = '" + cartItemId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    /**
     * A null WHERE clause makes SQLite delete every row, for all carts and users. There is no try
     * block, so a failure propagates to the caller. Returns false when the table was already
     * empty.
     */
    public boolean deleteAll() {

        int rows;

        this.database = this.dbHelper.getWritableDatabase();

        rows = this.database.delete(this.cartTable, null, null);

        this.database.close();

        return rows > 0;

    }

    /**
     * Returns a new list of every line in the cart, in the order SQLite yields them. An unknown
     * cart gives an empty list, not null.
     */
    public ArrayList<CartItem> getByCartId(int cartId) {

        this.database = this.dbHelper.getWritableDatabase();

        ArrayList<CartItem> products = new ArrayList<>();

        String query;

        query = "SELECT * FROM " + this.cartTable + " WHERE " + this.cartIdColumn + " = '" + cartId + "'";

        this.cursor = this.database.rawQuery(query, null);

        if (this.cursor != null) {
            // moveToFirst is false on an empty result, which skips the do-while entirely; without
            // this check the body would read from a cursor that has no current row.
            if (this.cursor.moveToFirst()) {
                do {

                    CartItem product = new CartItem();
                    // Columns are located by name, so the mapping does not depend on the column
                    // order that SELECT * returns.
                    product.setCartItemId(this.cursor.getInt(this.cursor.getColumnIndex(this.cartItemIdColumn)));
                    product.setCartId(this.cursor.getInt(this.cursor.getColumnIndex(this.cartIdColumn)));
                    product.setProductId(this.cursor.getInt(this.cursor.getColumnIndex(this.productIdColumn)));
                    product.setCategoryId(this.cursor.getInt(this.cursor.getColumnIndex(this.categoryIdColumn)));
                    // This reads back the user id that insert stored from AppSettings, not
                    // whatever the item held when it was saved.
                    product.setUserId(this.cursor.getInt(this.cursor.getColumnIndex(this.userIdColumn)));
                    product.setProductName(this.cursor.getString(this.cursor.getColumnIndex(this.productNameColumn)));
                    product.setCategoryName(this.cursor.getString(this.cursor.getColumnIndex(this.categoryNameColumn)));
                    product.setPrice(this.cursor.getDouble(this.cursor.getColumnIndex(this.priceColumn)));
                    product.setQty(this.cursor.getDouble(this.cursor.getColumnIndex(this.qtyColumn)));
                    product.setSelectedQty(this.cursor.getDouble(this.cursor.getColumnIndex(this.selectedQtyColumn)));
                    product.setAmount(this.cursor.getDouble(this.cursor.getColumnIndex(this.amountColumn)));
                    product.setUnitId(this.cursor.getInt(this.cursor.getColumnIndex(this.unitIdColumn)));
                    product.setUnitName(this.cursor.getString(this.cursor.getColumnIndex(this.unitNameColumn)));
                    product.setImageUrl(this.cursor.getString(this.cursor.getColumnIndex(this.imageUrlColumn)));
                    product.setHsn(this.cursor.getString(this.cursor.getColumnIndex(this.hsnColumn)));
                    product.setCgst(this.cursor.getDouble(this.cursor.getColumnIndex(this.cgstColumn)));
                    product.setSgst(this.cursor.getDouble(this.cursor.getColumnIndex(this.sgstColumn)));
                    product.setIgst(this.cursor.getDouble(this.cursor.getColumnIndex(this.igstColumn)));
                    // The two GST flags are read as ints.
                    product.setIsGstIncluded(this.cursor.getInt(this.cursor.getColumnIndex(this.isGstIncludedColumn)));
                    product.setIsIgstApplicable(this.cursor.getInt(this.cursor.getColumnIndex(this.isIgstApplicableColumn)));
                    product.setGstAmount(this.cursor.getDouble(this.cursor.getColumnIndex(this.gstAmountColumn)));
                    product.setGstSlab(this.cursor.getInt(this.cursor.getColumnIndex(this.gstSlabColumn)));

                    products.add(product);

                } while (this.cursor.moveToNext());
            }
        }

        this.cursor.close();
        this.database.close();

        return products;

    }

    /**
     * Collapses the cart to one entry per product, with selected_qty summed over that product's
     * lines. Only productId and selectedQty are set; every other field keeps its CartItem default.
     * For example, lines (product 4, 1.5) and (product 4, 2.0) become one item with product 4 and
     * quantity 3.5.
     */
    public ArrayList<CartItem> getSummaryByCartId(int cartId) {

        this.database = this.dbHelper.getWritableDatabase();

        ArrayList<CartItem> products = new ArrayList<>();

        String query;

        // The SUM is aliased back to selected_qty so that the getColumnIndex lookup below finds it
        // under the same name as a plain row.
        query = "SELECT Sum(" + this.selectedQtyColumn + ") AS " + this.selectedQtyColumn + "," + this.productIdColumn + " FROM " + this.cartTable
                + " WHERE " + this.cartIdColumn + " = '" + cartId + "' GROUP BY " + this.productIdColumn;

        this.cursor = this.database.rawQuery(query, null);

        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {

                    CartItem product = new CartItem();
                    product.setProductId(this.cursor.getInt(this.cursor.getColumnIndex(this.productIdColumn)));
                    product.setSelectedQty(this.cursor.getDouble(this.cursor.getColumnIndex(this.selectedQtyColumn)));

                    products.add(product);

                } while (this.cursor.moveToNext());
            }
        }

        this.cursor.close();
        this.database.close();

        return products;

    }

    /**
     * Counts the cart's lines by fetching them and reading getCount. Returns 0 both for an empty
     * cart and when the query throws, so callers cannot tell the two cases apart.
     */
    public int countByCartId(int cartId) {
        try {

            this.database = this.dbHelper.getWritableDatabase();

            String query;

            int count;

            query = "SELECT * FROM " + this.cartTable + " WHERE " + this.cartIdColumn + " = '" + cartId + "'";

            this.cursor = this.database.rawQuery(query, null);

            count = this.cursor.getCount();

            this.cursor.close();
            this.database.close();

            return count;

        } catch (Exception e) {
            // The exception path closes the database itself, because the normal close lies inside
            // the try block.
            e.printStackTrace();

            this.database.close();
        }

        return 0;

    }

    /**
     * Reads the highest cart_item_id across all carts. The value is read with getInt and widened
     * to long. -1 means no row could be read or the query threw.
     */
    public long getMaxCartItemId() {

        this.database = this.dbHelper.getWritableDatabase();

        String query;

        try {

            query = "SELECT MAX(" + this.cartItemIdColumn + ") FROM " + this.cartTable;

            this.cursor = this.database.rawQuery(query, null);

            if (this.cursor != null)

                if (this.cursor.moveToFirst()) {

                    // An aggregate without GROUP BY yields exactly one row, so moveToFirst
                    // succeeds even on an empty table; MAX is then NULL.
                    int maxId = this.cursor.getInt(0);
                    this.cursor.close();
                    this.database.close();
                    return maxId;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return -1;

    }

    /**
     * Sums amount over the cart's lines. For example, lines of 120.0 and 30.5 return 150.5.
     * Returns 0 when no row could be read or the query threw.
     */
    public double getTotalAmountByCartId(int cartId) {

        try {

            this.database = this.dbHelper.getWritableDatabase();

            String query = "SELECT Sum(" + this.amountColumn + ") AS " + this.amountColumn + " FROM " + this.cartTable + " WHERE " + this.cartIdColumn
                    + " = '" + cartId + "'";

            this.cursor = this.database.rawQuery(query, null);

            if (this.cursor != null && this.cursor.moveToFirst()) {

                // For a cart with no lines SUM is NULL, so the value here comes from getDouble on
                // a NULL column.
                double total = this.cursor.getDouble(0);
                this.cursor.close();
                this.database.close();
                return total;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return 0;

    }

    /**
     * Rewrites the stored copy of the category name on every cart row in that category, and
     * overwrites user_id with the current user. Returns the number of rows changed, which is 0
     * when no cart row uses the category. Unlike the other updates, the id is compared unquoted.
     */
    public long updateCategoryName(int id, String categoryName) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {

            values.put(userIdColumn, AppSettings.getInstance().getUserId());
            values.put(categoryNameColumn, categoryName);

        } catch (Exception e) {

            e.printStackTrace();
        }

        long rows = this.database.update(this.cartTable, values, this.categoryIdColumn + "=  " + id, null);

        this.database.close();

        return rows;

    }

    /**
     * Refreshes catalogue fields on every cart row holding the product, across all carts.
     * cart_item_id, cart_id, selected_qty and amount are not written, so they keep their stored
     * values even when the price changes. Returns the count of updated rows.
     */
    public long updateByProductId(Product product) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {
            values.put(this.userIdColumn, AppSettings.getInstance().getUserId());
            values.put(this.categoryIdColumn, product.getCategoryId());
            values.put(this.productNameColumn, product.getProductName());
            values.put(this.categoryNameColumn, product.getCategoryName());
            values.put(this.priceColumn, product.getPrice());
            values.put(this.qtyColumn, product.getQty());
            values.put(this.unitIdColumn, product.getUnitId());
            values.put(this.unitNameColumn, product.getUnitName());
            values.put(this.imageUrlColumn, product.getImageUrl());
            values.put(this.hsnColumn, product.getHsn());
            values.put(this.cgstColumn, product.getCgst());
            values.put(this.sgstColumn, product.getSgst());
            values.put(this.igstColumn, product.getIgst());
            values.put(this.isGstIncludedColumn, product.getIsGstIncluded());
            values.put(this.isIgstApplicableColumn, product.getIsIgstApplicable());
            values.put(this.gstAmountColumn, product.getGstAmount());
            values.put(this.gstSlabColumn, product.getGstSlab());

        } catch (Exception e) {
            e.printStackTrace();
        }

        long rows = this.database.update(this.cartTable, values, this.productIdColumn + " = '" + product.getProductId() + "'", null);

        this.database.close();

        return rows;

    }

    /**
     * Zeroes every tax field and stamps the current user id on all rows. The null WHERE clause
     * applies it to the whole table regardless of cart. Returns the number of rows updated.
     */
    public long resetGst() {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {
            values.put(this.userIdColumn, AppSettings.getInstance().getUserId());
            values.put(this.cgstColumn, 0);
            values.put(this.sgstColumn, 0);
            values.put(this.igstColumn, 0);
            values.put(this.isGstIncludedColumn, 0);
            values.put(this.isIgstApplicableColumn, 0);
            values.put(this.gstAmountColumn, 0);
            values.put(this.gstSlabColumn, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long rows = this.database.update(this.cartTable, values, null, null);

        this.database.close();

        return rows;

    }

}
