/*
 * Owns the app's single SQLite file: TABLES holds every CREATE statement and FIRST_ROWS the rows a
 * fresh or cleared database starts with. getInstance hands out one shared helper bound to the
 * application context. SQLiteOpenHelper calls onCreate only when the file does not yet exist, and
 * it runs TABLES and then FIRST_ROWS; clearDatabase empties DATA_TABLES and runs FIRST_ROWS again.
 * Only PendingCartTable, BillingTable, PaymentTable, ExpensesTable, UserTable and VatTable declare
 * a primary key, so the other tables accept duplicate rows.
 */
package app.billing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the app's one database; assets/Retail_Barcode.db is this schema with FIRST_ROWS, copied on the first start
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "Retail_Barcode.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; opening a file whose
     * stored version is lower calls onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;
    private final Context context;

    /**
     * No statement references another table and none declares NOT NULL or a foreign key, so SQLite
     * accepts nulls and unmatched ids. UserTable's UNIQUE email makes a second user with the same
     * email fail to insert.
     */
    static final String[] TABLES = {
            "CREATE TABLE CategoryTable(category_id INTEGER, user_id INTEGER, category_name TEXT)",
            "CREATE TABLE ProductsTable(product_id INTEGER, category_id INTEGER, user_id INTEGER, product_name TEXT, category_name TEXT,"
                    + " price REAL, qty REAL, unit_id INTEGER, unit_name TEXT, image_url TEXT, stock REAL, stock_price REAL, hsn TEXT,"
                    + " cgst REAL, sgst REAL, igst REAL, is_gst_included INTEGER, is_igst_applicable INTEGER, gst_amount REAL, gst_slab INTEGER, barcode TEXT)",
            "CREATE TABLE CartTable(cart_item_id INTEGER, cart_id INTEGER, user_id INTEGER, product_id INTEGER, category_id INTEGER,"
                    + " product_name TEXT, category_name TEXT, price REAL, qty REAL, selected_qty REAL, amount REAL, unit_id INTEGER, unit_name TEXT,"
                    + " image_url TEXT, hsn TEXT, cgst REAL, sgst REAL, igst REAL, is_gst_included INTEGER, is_igst_applicable INTEGER,"
                    + " gst_amount REAL, gst_slab INTEGER)",
            "CREATE TABLE PendingCartTable(cart_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, cart_status INTEGER,"
                    + " customer_name TEXT, customer_number TEXT, date TEXT)",
            "CREATE TABLE BillingTable(bill_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, bill_date TEXT,"
                    + " total REAL, discount_perc REAL, discount REAL, bill_amount REAL, payment_option_id INTEGER, payment_option TEXT,"
                    + " customer_name TEXT, customer_number TEXT, is_payment_done INTEGER, remained_amount REAL, vat_perc REAL, vat_rs REAL,"
                    + " total_gst REAL, gst_number TEXT, customer_gst_number TEXT, customer_id INTEGER, packing_charge REAL, delivery_charge REAL)",
            "CREATE TABLE SoldItemsTable(bill_id INTEGER, user_id INTEGER, product_id INTEGER, category_id INTEGER, product_name TEXT,"
                    + " category_name TEXT, price REAL, qty REAL, selected_qty REAL, amount REAL, unit_id INTEGER, unit_name TEXT, image_url TEXT,"
                    + " bill_date TEXT, hsn TEXT, cgst REAL, sgst REAL, igst REAL, is_gst_included INTEGER, is_igst_applicable INTEGER,"
                    + " gst_amount REAL, gst_slab INTEGER)",
            "CREATE TABLE StockTable(stock_id INTEGER, product_id INTEGER, category_id INTEGER, user_id INTEGER, product_name TEXT,"
                    + " category_name TEXT, unit_id INTEGER, unit_name TEXT, image_url TEXT, stock REAL, stock_price REAL, date TEXT, stock_remaining REAL)",
            "CREATE TABLE CustomerTable(customer_id INTEGER, user_id INTEGER, name TEXT, job_title TEXT, number TEXT, email TEXT,"
                    + " loyality INTEGER, billing_name TEXT, address TEXT, city TEXT, region TEXT, postal TEXT, country TEXT, description TEXT, gst_number TEXT)",
            "CREATE TABLE PaymentTable(payment_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, bill_id INTEGER, customer_name TEXT,"
                    + " customer_number TEXT, payment_date TEXT, paid_amount REAL, bill_amount REAL, remained_amount REAL, payment_type_id INTEGER,"
                    + " payment_type TEXT, cheque_no TEXT, cheque_date TEXT, bank_name TEXT, cheque_other_details TEXT, notes TEXT, customer_id INTEGER)",
            "CREATE TABLE ExpensesTable(expense_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, to_whom TEXT, amount REAL,"
                    + " created_date TEXT, note TEXT)",
            "CREATE TABLE UserTable(user_id INTEGER PRIMARY KEY AUTOINCREMENT, first_name TEXT, last_name TEXT, email TEXT UNIQUE, password TEXT)",
            "CREATE TABLE VatTable(id INTEGER PRIMARY KEY AUTOINCREMENT, tax REAL, created_at TEXT)"
    };

    // the walk-in customer quick-sale bills are written to (customer_id 1)
    static final String[] FIRST_ROWS = {
            "INSERT INTO CustomerTable(customer_id, user_id, name, number, loyality, gst_number) VALUES (1, 0, 'Common', 'xxxxxxxxxx', 0, '')"
    };

    // the tables "clear database" empties; users and tax slabs stay
    private static final String[] DATA_TABLES = {"CategoryTable", "ProductsTable", "CartTable", "PendingCartTable", "BillingTable",
            "SoldItemsTable", "StockTable", "CustomerTable", "PaymentTable", "ExpensesTable"};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // The constructor stores the application context when getInstance builds the helper, so
        // comparing against it keeps one helper for every screen. An activity context passed in is
        // reduced to the application context first.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper wraps onCreate in a transaction, so a failing statement leaves no
        // partial schema.
        for (String sql : TABLES) db.execSQL(sql);
        // Runs after the CREATE statements because it inserts the walk-in customer into
        // CustomerTable.
        for (String sql : FIRST_ROWS) db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row. Deleting rows does not reset the AUTOINCREMENT
        // counters kept in sqlite_sequence, so new bills, payments and expenses keep counting from
        // the last id used.
        for (String table : DATA_TABLES) db.delete(table, null, null);
        // Re-adds the walk-in customer after CustomerTable was emptied. Run before the delete, the
        // row would be removed; without the delete, CustomerTable has no key and would hold two
        // copies.
        for (String sql : FIRST_ROWS) db.execSQL(sql);
        // Closes the connection this call opened; the next getWritableDatabase or
        // getReadableDatabase call reopens it.
        db.close();
    }
}
