/*
 * Manages the tax rates stored in VatTable, mapping each row to a CategoryItem with id, tax and
 * created_at. getAllVats lists the rates by ascending tax. isVatExists looks up a rate given as
 * text. insertVat adds a rate, and updateVat and deleteVat act on a row chosen by id. The
 * DatabaseHelper instance is fetched once at construction, and each method then opens the
 * database, runs one statement and closes it.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.billing.db.DatabaseHelper;
import app.billing2.CategoryItem;

// the tax slabs (VatTable in Retail_Barcode.db)
public class AuxDataHelper {
    private final DatabaseHelper helper;

    public AuxDataHelper(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    public ArrayList<CategoryItem> getAllVats() {
        SQLiteDatabase database = helper.getWritableDatabase();
        ArrayList<CategoryItem> vats = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM VatTable ORDER BY tax ASC", null);
        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            item.setTax(cursor.getDouble(cursor.getColumnIndex("tax")));
            item.setCreatedAt(cursor.getString(cursor.getColumnIndex("created_at")));
            vats.add(item);
        }
        cursor.close();
        database.close();
        return vats;
    }

    /**
     * Returns true if any row's tax equals the given value, which is bound as a string argument.
     */
    public boolean isVatExists(String vat) {
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT id FROM VatTable WHERE tax = ?", new String[]{vat});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        database.close();
        return exists;
    }

    /**
     * Only tax and created_at are written. The new id comes back from insert, or -1 if the insert
     * fails.
     */
    public long insertVat(CategoryItem item) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tax", item.getTax());
        values.put("created_at", item.getCreatedAt());
        long id = database.insert("VatTable", null, values);
        database.close();
        return id;
    }

    /**
     * Only tax changes and created_at keeps its stored value. Returns the number of rows whose id
     * matched, so 0 means no such row.
     */
    public int updateVat(CategoryItem item) {
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tax", item.getTax());
        int count = database.update("VatTable", values, "id = ?", new String[]{String.valueOf(item.getId())});
        database.close();
        return count;
    }

    /**
     * An id with no row changes nothing and raises no error. The count of deleted rows is not
     * returned.
     */
    public void deleteVat(int id) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("VatTable", "id = ?", new String[]{String.valueOf(id)});
        database.close();
    }
}
