/*
 * Keeps stock entries for products in one SQLite table, where one product can have several rows,
 * each with its own stock_id, quantity, price, date and remaining quantity. Rows are added by
 * insert, changed by update (matched on stock_id) or by updateCategoryName, and removed by
 * product, by category or all at once. getMaxStockId reports the highest stock_id in use. getAll
 * returns the raw rows, while getAllOrderedBy and getByProductId collapse each product's rows into
 * one with stock_remaining summed.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Product2;
import app.util.AppSettings;

import java.util.ArrayList;

public class StockDao {
    /**
     * Source of every database handle used by the methods; set once in the constructor.
     */
    private DatabaseHelper helper;
    /**
     * Reassigned at the start of each method and closed on its normal path.
     */
    private SQLiteDatabase database;
    private final String tableName = "StockTable";
    /**
     * Shared by the query methods, and each query overwrites it.
     */
    private Cursor cursor = null;

    public StockDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /**
     * Adds one stock row using the stock_id carried by the product, so the caller supplies that
     * id, for example from getMaxStockId. Returns the value of SQLiteDatabase.insert, which is the
     * new row id, or -1 when the insert fails.
     */
    public long insert(Product2 product) {
        database = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("stock_id", product.getStockId());
            contentValues.put("product_id", product.getProductId());
            contentValues.put("category_id", product.getCategoryId());
            // The user id comes from AppSettings at insert time, not from the product.
            contentValues.put("user_id", AppSettings.getInstance().getUserId());
            contentValues.put("product_name", product.getProductName());
            contentValues.put("category_name", product.getCategoryName());
            contentValues.put("unit_id", product.getUnitId());
            contentValues.put("unit_name", product.getUnitName());
            contentValues.put("image_url", product.getImageUrl());

            contentValues.put("stock", product.getStock());
            contentValues.put("stock_price", product.getStockPrice());
            contentValues.put("date", product.getDate());
            contentValues.put("stock_remaining", product.getStockRemaining());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long insert = database.insert(tableName, null, contentValues);
        database.close();
        return insert;
    }

    /**
     * Removes every stock row of the product and returns true if at least one existed; a caught
     * exception yields false.
     */
    public boolean deleteByProductId(int productId) {
        int check = 0;
        try {
            database = helper.getWritableDatabase();
            check = database.delete(tableName, "product_id = '" + productId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return check > 0;
    }

    /**
     * Removes every stock row in the category, with the same true/false rule as deleteByProductId.
     */
    public boolean deleteByCategoryId(int categoryId) {
        int check = 0;
        try {
            database = helper.getWritableDatabase();
            check = database.delete(tableName, "category_id = '" + categoryId + "'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return check > 0;
    }

    /**
     * No exception handling, so failures propagate. Returns false when the table was already
     * empty.
     */
    public boolean deleteAll() {
        int check = 0;
        database = helper.getWritableDatabase();
        check = database.delete(tableName, null, null);
        database.close();
        return check > 0;
    }

    /**
     * Returns one Product2 per stored row, with no grouping. A product stocked twice therefore
     * appears twice, each copy carrying its own stock_remaining.
     */
    public ArrayList<Product2> getAll() {
        database = helper.getWritableDatabase();
        ArrayList<Product2> products = new ArrayList<Product2>();
        String selectQuery = "SELECT * FROM " + tableName;
        cursor = database.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product2 product = new Product2();
                product.setStockId(cursor.getInt(cursor.getColumnIndex("stock_id")));
                product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
                product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));

                product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));

                product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));
                product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));

                product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));
                product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));
                product.setDate(cursor.getString(cursor.getColumnIndex("date")));

                product.setStockRemaining(cursor.getDouble(cursor.getColumnIndex("stock_remaining")));
                products.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return products;
    }

    /**
     * Returns one Product2 per product, sorted ascending by the given column expression, which is
     * inserted into the SQL text as is.
     */
    public ArrayList<Product2> getAllOrderedBy(String orderBy) {
        database = helper.getWritableDatabase();
        ArrayList<Product2> products = new ArrayList<>();
        String selectQuery = "SELECT stock_id,product_id,category_id,user_id,product_name,category_name,unit_id,unit_name,image_url"
                + ", stock,stock_price,date"
                + ", Sum(stock_remaining) AS stock_remaining FROM " + tableName + " Group By product_id" +
                " ORDER BY " + orderBy + " ASC";

        cursor = database.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Product2 product = new Product2();
                product.setStockId(cursor.getInt(cursor.getColumnIndex("stock_id")));
                product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
                product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));

                product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));

                product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));
                product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));

                product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));
                product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));
                product.setDate(cursor.getString(cursor.getColumnIndex("date")));
                product.setStockRemaining(cursor.getDouble(cursor.getColumnIndex("stock_remaining")));
                products.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return products;
    }

    /**
     * Returns the largest stock_id in the table. Because an aggregate query yields one row even on
     * an empty table, the -1 result is reached when the query throws.
     */
    public int getMaxStockId() {
        database = helper.getWritableDatabase();
        try {
            String selectQuery = "SELECT MAX(stock_id) FROM " + tableName;
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                int maxId = cursor.getInt(0);
                cursor.close();
                database.close();
                return maxId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return -1;
    }

    /**
     * Returns the product's combined stock entry with stock_remaining summed over its rows, as in
     * getAllOrderedBy. Returns null when the product has no rows, because GROUP BY then produces
     * no row, or when an exception is caught.
     */
    public Product2 getByProductId(int productId) {
        Product2 product = null;
        try {
            database = helper.getWritableDatabase();
            String selectQuery = "SELECT stock_id,product_id,category_id,user_id,product_name,category_name,unit_id,unit_name,image_url"
                    + ",stock,stock_price,date"
                    + ", SUM(stock_remaining) AS stock_remaining FROM " + tableName + " WHERE product_id = '" + productId + "' GROUP BY product_id"
                    ;
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                product = new Product2();
                product.setStockId(cursor.getInt(cursor.getColumnIndex("stock_id")));
                product.setProductId(cursor.getInt(cursor.getColumnIndex("product_id")));
                product.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));

                product.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                product.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
                product.setCategoryName(cursor.getString(cursor.getColumnIndex("category_name")));

                product.setUnitId(cursor.getInt(cursor.getColumnIndex("unit_id")));
                product.setUnitName(cursor.getString(cursor.getColumnIndex("unit_name")));

                product.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                product.setStock(cursor.getDouble(cursor.getColumnIndex("stock")));
                product.setStockPrice(cursor.getDouble(cursor.getColumnIndex("stock_price")));
                product.setDate(cursor.getString(cursor.getColumnIndex("date")));
                product.setStockRemaining(cursor.getDouble(cursor.getColumnIndex("stock_remaining")));
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * True if any stock row has exactly this product name within the category. The name is passed
     * as a bound argument, and the category id is written into the SQL text.
     */
    public boolean exists(String productName, int categoryId) {
        try {
            database = helper.getWritableDatabase();
            String selectQuery = "SELECT * FROM " + tableName + " WHERE product_name = ? AND category_id = '" + categoryId + "'";
            cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(productName)});
            // getCount is enough here, since only the presence of a matching row matters.
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            database.close();
            return exists;
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();
        return false;
    }

    /**
     * Sets the new category name on every stock row of the category and also stamps each with the
     * current user id. Returns the number of rows changed, which is 0 when the category has no
     * stock rows.
     */
    public long updateCategoryName(int categoryId, String name) {
        database = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("user_id", AppSettings.getInstance().getUserId());
            contentValues.put("category_name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long rows = database.update(tableName, contentValues, "category_id=  " + categoryId, null);
        database.close();
        return rows;
    }

    /**
     * Overwrites the row whose stock_id matches the product's. stock_id, product_id and date are
     * not in the values, so they keep their stored contents. Returns the number of rows updated,
     * so 0 means no row has that stock_id.
     */
    public long update(Product2 product) {
        database = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            contentValues.put("category_id", product.getCategoryId());
            contentValues.put("user_id", AppSettings.getInstance().getUserId());
            contentValues.put("product_name", product.getProductName());
            contentValues.put("category_name", product.getCategoryName());
            contentValues.put("unit_id", product.getUnitId());
            contentValues.put("unit_name", product.getUnitName());
            contentValues.put("image_url", product.getImageUrl());
            contentValues.put("stock", product.getStock());
            contentValues.put("stock_price", product.getStockPrice());
            contentValues.put("stock_remaining", product.getStockRemaining());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long rows = database.update(tableName, contentValues, "stock_id = '" + product.getStockId() + "' ", null);
        database.close();
        return rows;
    }
}
