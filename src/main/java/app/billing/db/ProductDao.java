/*
 * Stores, reads, updates and deletes product records in the single SQLite table "ProductsTable",
 * reached through a DatabaseHelper obtained once in the constructor. Each method fetches a
 * writable database, runs one insert, delete, update or query, and closes the database before
 * returning on its normal path. Writes map Product getters onto named columns through
 * ContentValues and take user_id from AppSettings; reads rebuild a Product per cursor row through
 * the matching setters. The database and cursor fields are shared by all methods and reassigned on
 * every call, so they carry no meaning between calls. Many methods catch exceptions, print them
 * and return a default such as 0, false, null, -1 or an empty list.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Product;
import app.util.AppSettings;

import java.util.ArrayList;

public class ProductDao {

    /**
     * Set once by the constructor; every method asks it for a writable database and stores the
     * result in the database field, which is then closed before the method returns on its normal
     * path.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Concatenated into every raw SQL string and passed as the table argument to insert, update
     * and delete, so all methods act on this one table.
     */
    private final String tableName = "ProductsTable";

    /*Cursor to navigate Database*/
    private Cursor cursor = null;

    /**
     * Only fetches the shared helper instance; no database is opened until a method is called.
     */
    public ProductDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Copies every column, including product_id, from the product into ContentValues and inserts
     * one row, returning the row ID from SQLiteDatabase.insert, which is -1 when the insert fails.
     * If a getter throws, the puts made so far are kept and the insert still runs with them.
     */
    public long insertProduct(Product product) {

        database = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        try {
            values.put("product_id", product.getProductId()); //1
            values.put("category_id", product.getCategoryId()); //2
            // user_id comes from the current settings, not from the product, so each inserted row
            // is stamped with the signed-in user.
            values.put("user_id", AppSettings.getInstance().getUserId()); //3
            values.put("product_name", product.getProductName());//4
            values.put("category_name", product.getCategoryName());//5
            values.put("price", product.getPrice());//6
            values.put("qty", product.getQty());//7
            values.put("unit_id", product.getUnitId());//8
            values.put("unit_name", product.getUnitName());//9
            values.put("image_url", product.getImageUrl()); //10
            values.put("stock", product.getStock());//11
            values.put("stock_price", product.getStockPrice());//12
            values.put("hsn", product.getHsn());//13
            values.put("cgst", product.getCgst());
            values.put("sgst", product.getSgst());
            values.put("igst", product.getIgst());
            values.put("is_gst_included", product.getIsGstIncluded());
            values.put("is_igst_applicable", product.getIsIgstApplicable());
            values.put("gst_amount", product.getGstAmount());
            values.put("gst_slab", product.getGstSlab());
            values.put("barcode", product.getBarcode());

        } catch (Exception e) {

            e.printStackTrace();

        }

        // Insert Row
        long rowInsert = database.insert(tableName, null, values);

        // Close database connection
        database.close();

        return rowInsert;
    }


    /**
     * Returns true when at least one row was removed; if the delete throws, checkDelete stays 0
     * and the method returns false.
     */
    public boolean deleteByProductId(int product_id) {

        int checkDelete = 0;

        // The id is written as a quoted literal, so product_id 7 gives the clause product_id =
        // '7'.
        String whereClause = "product_id = " + "'" + product_id + "'";
        try {
            database = dbHelper.getWritableDatabase();

            checkDelete = database.delete(tableName, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        database.close();

        return checkDelete > 0;

    }


    /**
     * Works like deleteByProductId, but removes every product in the category, for example
     * category_id 3 gives category_id = '3'; returns true if any row was removed.
     */
    public boolean deleteByCategoryId(int category_id) {

        int checkDelete = 0;

        String whereClause = "category_id = " + "'" + category_id + "'";
        try {
            database = dbHelper.getWritableDatabase();

            checkDelete = database.delete(tableName, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        database.close();

        return checkDelete > 0;

    }


    /**
     * A null where clause makes delete remove every row and return how many were removed, so the
     * result is false only for a table that was already empty. No exception is caught here, so
     * failures reach the caller.
     */
    public boolean deleteAll() {

        database = dbHelper.getWritableDatabase();

        int checkDelete = database.delete(tableName, null, null);

        database.close();

        return checkDelete > 0;

    }

    /****Product Methods***/


    public ArrayList<Product> getAllSortedBy(String columnName) {
        // columnName goes into ORDER BY unquoted, so it must name an existing column; for example
        // "price" orders products from cheapest to dearest.
        database = dbHelper.getWritableDatabase();

        ArrayList<Product> products = new ArrayList<Product>();

        String selectQuery = "SELECT * FROM " + tableName + " ORDER BY " + columnName + " ASC";

        cursor = database.rawQuery(selectQuery, null);

        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Columns are found by name through getColumnIndex, so the mapping does not depend
                // on the column order of SELECT *.
                Product product = new Product();
                product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id"))); //1
                product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));//2
                product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));//3
                product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));//4
                product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));//5
                product.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));//6
                product.setQty(cursor.getDouble(cursor.getColumnIndex("qty")));//7
                product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));//8
                product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));//9
                product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url"))); //10
                product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));//11
                product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));//12
                product.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));//13

                product.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                product.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                product.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                // The two GST flags are stored and read back as int values rather than booleans.
                product.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                product.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                product.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                product.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));
                product.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));


                products.add(product);

            } while (cursor.moveToNext());
        }
        // Closing here runs after the loop, once all rows have been copied into the list.
        database.close();

        return products;
    }


    /**
     * Counts rows by fetching every row and reading the cursor's getCount; if the query throws,
     * the method returns 0.
     */
    public int getProductCount() {
        database = dbHelper.getWritableDatabase();
        int count = 0;
        try {
            //get count of rows stored
            String selectQuery = "SELECT * FROM " + tableName;

            cursor = database.rawQuery(selectQuery, null);

            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        database.close();

        return count;
    }


    /**
     * Reads the first column of the single aggregate row as an int and widens it to the long
     * return type. -1 is returned only when no row comes back or the query throws.
     */
    public long getMaxProductId() {
        database = dbHelper.getWritableDatabase();

        try {

            String query = "SELECT MAX(product_id) FROM " + tableName;

            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.moveToFirst()) {

                // The cursor and database are closed before this early return because the shared
                // close at the end of the method is skipped on this path.
                int maxId = cursor.getInt(0);
                cursor.close();
                database.close();
                return maxId;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        database.close();


        return -1;
    }


    /**
     * Returns the category's products in ascending product_name order. If an exception occurs
     * partway through, the rows already added are still returned and the close inside the try is
     * skipped.
     */
    public ArrayList<Product> getProductsByCategory(int category_id) {

        ArrayList<Product> products = new ArrayList<Product>();

        try {
            database = dbHelper.getWritableDatabase();

            // For category_id 3 the query ends WHERE category_id = '3' ORDER BY product_name ASC.
            String selectQuery = "SELECT * FROM " + tableName + " WHERE category_id = " + "'" + category_id + "' ORDER BY product_name ASC";

            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Product product = new Product();
                    product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id"))); //1
                    product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));//2
                    product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));//3
                    product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));//4
                    product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));//5
                    product.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));//6
                    product.setQty(cursor.getDouble(cursor.getColumnIndex("qty")));//7
                    product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));//8
                    product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));//9
                    product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url"))); //10
                    product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));//11
                    product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));//12
                    product.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));//13

                    product.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                    product.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                    product.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                    product.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                    product.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                    product.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                    product.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));
                    product.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));

                    products.add(product);

                } while (cursor.moveToNext());
            }
            database.close();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return products;
    }


    /**
     * Returns null when no row matches or an exception occurs; if several rows share the id, only
     * the first is read.
     */
    public Product getProductById(int product_id) {
        Product product = null;
        try {

            database = dbHelper.getWritableDatabase();

            String selectQuery = "SELECT * FROM " + tableName + " WHERE product_id = " + "'" + product_id + "' ";


            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {

                product = new Product();


                // Fills the same fields in the same order as the list readers above, so a new
                // column has to be added in all three places and in both writers.
                product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id"))); //1
                product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));//2
                product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));//3
                product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));//4
                product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));//5
                product.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));//6
                product.setQty(cursor.getDouble(cursor.getColumnIndex("qty")));//7
                product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));//8
                product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));//9
                product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url"))); //10
                product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));//11
                product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));//12
                product.setHsn(cursor.getString(cursor.getColumnIndex("hsn")));//13


                product.setCgst(cursor.getDouble(cursor.getColumnIndex("cgst")));
                product.setSgst(cursor.getDouble(cursor.getColumnIndex("sgst")));
                product.setIgst(cursor.getDouble(cursor.getColumnIndex("igst")));
                product.setIsGstIncluded(cursor.getInt(cursor.getColumnIndex("is_gst_included")));
                product.setIsIgstApplicable(cursor.getInt(cursor.getColumnIndex("is_igst_applicable")));
                product.setGstAmount(cursor.getDouble(cursor.getColumnIndex("gst_amount")));
                product.setGstSlab(cursor.getInt(cursor.getColumnIndex("gst_slab")));
                product.setBarcode(cursor.getString(cursor.getColumnIndex("barcode")));


            }
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return product;
    }


    /**
     * The name and id are passed as bound arguments, so the name is matched exactly as given. A
     * failure is reported as false, meaning "not found".
     */
    public boolean isNameInCategory(String productName, int category_id) {
        try {
            database = dbHelper.getWritableDatabase();
            String selectQuery = "SELECT * FROM " + tableName + " WHERE product_name = ? AND category_id = ?";

            cursor = database.rawQuery(selectQuery, new String[]{productName, String.valueOf(category_id)});

            // getCount only reports whether any row matched; the row contents are never read.
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            database.close();
            return exists;
        } catch (Exception e) {

            e.printStackTrace();
            database.close();
            return false;
        }
    }


    /**
     * Excludes the product being edited, so it keeps its own name: for name "Tea" and id 5, a row
     * with id 5 named Tea does not count, but a row with id 8 named Tea makes this return true.
     */
    public boolean isNameTakenByOtherProduct(String productName, int product_id) {
        try {
            database = dbHelper.getWritableDatabase();
            String selectQuery = "SELECT * FROM " + tableName + " WHERE product_name = ? AND product_id != ?";

            cursor = database.rawQuery(selectQuery, new String[]{productName, String.valueOf(product_id)});

            boolean exists = cursor.getCount() > 0;
            cursor.close();
            database.close();
            return exists;
        } catch (Exception e) {

            e.printStackTrace();
            database.close();
            return false;
        }
    }


    /**
     * Rewrites the copied category_name on every product in the category and restamps user_id,
     * returning the number of rows changed, which is 0 when the category has no products.
     */
    public long updateCategoryName(int categoryId, String newName) {

        //create an object of database for writing
        database = dbHelper.getWritableDatabase();
        //create instance of content value which contains column names and values
        ContentValues values = new ContentValues();
        try {


            //put respective key value pair into values

            values.put("user_id", AppSettings.getInstance().getUserId()); //3
            // category_name is stored on each product row, which is why a rename must update all
            // products that share the category_id.
            values.put("category_name", newName);

        } catch (Exception e) {
            e.printStackTrace();


        }

        // Update Row
        long update = database.update(tableName, values, "category_id=  " + categoryId, null);
        // Close database connection

        database.close();

        return update;
    }


    /**
     * Writes every column except product_id, which instead selects the row in the where clause,
     * and returns the number of rows changed, so 0 means no product had that id.
     */
    public long updateProduct(Product product) {

        //create an object of database for writing
        database = dbHelper.getWritableDatabase();
        //create instance of content value which contains column names and values
        ContentValues values = new ContentValues();
        try {

            // category_name is taken from the product rather than looked up by category_id, so the
            // caller must set both to match.
            values.put("category_id", product.getCategoryId()); //2
            values.put("user_id", AppSettings.getInstance().getUserId()); //3
            values.put("product_name", product.getProductName());//4
            values.put("category_name", product.getCategoryName());//5
            values.put("price", product.getPrice());//6
            values.put("qty", product.getQty());//7
            values.put("unit_id", product.getUnitId());//8
            values.put("unit_name", product.getUnitName());//9
            values.put("image_url", product.getImageUrl()); //10
            values.put("stock", product.getStock());//11
            values.put("stock_price", product.getStockPrice());//12
            values.put("hsn", product.getHsn());//13

            values.put("cgst", product.getCgst());
            values.put("sgst", product.getSgst());
            values.put("igst", product.getIgst());
            values.put("is_gst_included", product.getIsGstIncluded());
            values.put("is_igst_applicable", product.getIsIgstApplicable());
            values.put("gst_amount", product.getGstAmount());
            values.put("gst_slab", product.getGstSlab());
            values.put("barcode", product.getBarcode());

        } catch (Exception e) {
            e.printStackTrace();


        }

        // Update Row
        long update = database.update(tableName, values, "product_id = " + "'" + product.getProductId() + "'", null);
        // Close database connection

        database.close();

        return update;
    }


    /**
     * Passes no where clause, so every product gets all GST values and flags set to 0 and user_id
     * restamped; returns how many rows were changed.
     */
    public long resetGstFields() {

        //create an object of database for writing
        database = dbHelper.getWritableDatabase();
        //create instance of content value which contains column names and values
        ContentValues values = new ContentValues();
        try {


            values.put("user_id", AppSettings.getInstance().getUserId()); //3

            values.put("cgst", 0);
            values.put("sgst", 0);
            values.put("igst", 0);
            values.put("is_gst_included", 0);
            values.put("is_igst_applicable", 0);
            values.put("gst_amount", 0);
            values.put("gst_slab", 0);

        } catch (Exception e) {
            e.printStackTrace();


        }

        // Update Row
        long update = database.update(tableName, values, null, null);
        // Close database connection

        database.close();

        return update;

    }


}
