/*
 * Keeps product categories in one SQLite table through DatabaseHelper, using the same pattern as
 * the other DAOs: each call opens the writable database, does one operation and closes it. Column
 * names appear as literals in each method rather than as fields, so a rename must be made
 * everywhere. getMaxId reads the highest stored id, and existsByName tests a name with a bound
 * argument.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Category;
import app.util.AppSettings;

import java.util.ArrayList;

public class CategoryDao {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private final String categoryTable = "CategoryTable";

    private Cursor cursor = null;

    public CategoryDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Inserts the caller's id and name along with the current user's id. Returns the new row id,
     * or -1 if SQLite rejects the insert.
     */
    public long insert(int categoryId, String categoryName) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {

            values.put("category_id", categoryId);
            values.put("user_id", AppSettings.getInstance().getUserId());
            values.put("category_name", categoryName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long status = this.database.insert(this.categoryTable, null, values);

        this.database.close();

        return status;
    }

    /**
     * Removes only the category row; any cart rows that carry this category are left for
     * CartDao.deleteByCategoryId.
     */
    public boolean deleteById(int categoryId) {

        int rows = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.categoryTable, "category_id = '" + categoryId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    public boolean deleteAll() {

        int rows;

        this.database = this.dbHelper.getWritableDatabase();

        rows = this.database.delete(this.categoryTable, null, null);

        this.database.close();

        return rows > 0;

    }

    /**
     * columnName is pasted into ORDER BY as raw SQL text, so it must name a real column or the
     * query fails. The sort is always ascending; for example, "category_name" gives alphabetical
     * order.
     */
    public ArrayList<Category> getAllOrderedBy(String columnName) {

        this.database = this.dbHelper.getWritableDatabase();

        ArrayList<Category> categories = new ArrayList<>();

        String query;

        query = "SELECT * FROM " + this.categoryTable + " ORDER BY " + columnName + " ASC";

        this.cursor = this.database.rawQuery(query, null);

        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {

                    Category category = new Category();

                    category.setCategoryId(this.cursor.getInt(this.cursor.getColumnIndex("category_id")));
                    category.setUserId(this.cursor.getInt(this.cursor.getColumnIndex("user_id")));
                    category.setCategoryName(this.cursor.getString(this.cursor.getColumnIndex("category_name")));

                    categories.add(category);

                } while (this.cursor.moveToNext());
            }
        }

        this.cursor.close();
        this.database.close();

        return categories;

    }

    /**
     * Returns the highest category_id, or -1 when no row could be read or the query threw.
     */
    public int getMaxId() {

        this.database = this.dbHelper.getWritableDatabase();

        try {

            this.cursor = this.database.rawQuery("SELECT MAX(category_id) from " + this.categoryTable, null);

            if (this.cursor != null)

                if (this.cursor.moveToFirst()) {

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
     * Exact match on category_name, with the name bound as an argument rather than concatenated.
     * Returns false when the name is absent or when the query fails.
     */
    public boolean existsByName(String categoryName) {

        try {
            this.database = this.dbHelper.getWritableDatabase();

            String query;

            query = "SELECT * FROM " + this.categoryTable + " WHERE category_name = ?";

            this.cursor = this.database.rawQuery(query, new String[]{categoryName});

            boolean exists = this.cursor.getCount() > 0;
            this.cursor.close();
            this.database.close();
            return exists;

        } catch (Exception e) {
            e.printStackTrace();
            this.database.close();
        }

        return false;

    }

    /**
     * Sets the new name and the current user id on the row with that id, and returns the number of
     * rows changed (0 for an unknown id). Cart copies of the name are changed separately through
     * CartDao.updateCategoryName.
     */
    public long updateName(int id, String categoryName) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {

            values.put("user_id", AppSettings.getInstance().getUserId());
            values.put("category_name", categoryName);

        } catch (Exception e) {
            e.printStackTrace();
        }

        long rows = this.database.update(this.categoryTable, values, "category_id=  " + id, null);

        this.database.close();

        return rows;

    }

}
