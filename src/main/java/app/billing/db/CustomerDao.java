/*
 * Keeps customer records in one SQLite table reached through DatabaseHelper. Writes map each
 * Customer field to a named column and stamp user_id from AppSettings. Reads rebuild Customer
 * objects by looking up each column by name. Reads come in three shapes: all rows, a substring
 * search on name, and a single id. Each repeats the same row-to-object mapping, so a new column
 * has to be added to all three as well as to insert and update.
 */
package app.billing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing2.Customer;
import app.util.AppSettings;

import java.util.ArrayList;

public class CustomerDao {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    /**
     * These names serve as ContentValues keys on write and as getColumnIndex lookups on read, so
     * they must match the table's columns exactly.
     */
    private final String customerTable = "CustomerTable";
    private final String customerIdColumn = "customer_id";
    private final String userIdColumn = "user_id";
    private final String nameColumn = "name";
    private final String jobTitleColumn = "job_title";
    private final String numberColumn = "number";
    private final String emailColumn = "email";
    private final String loyalityColumn = "loyality";
    private final String billingNameColumn = "billing_name";
    private final String addressColumn = "address";
    private final String cityColumn = "city";
    private final String regionColumn = "region";
    private final String postalColumn = "postal";
    private final String countryColumn = "country";
    private final String descriptionColumn = "description";
    private final String gstNumberColumn = "gst_number";

    /**
     * Scratch slot for the current query's cursor, overwritten by each read.
     */
    private Cursor cursor = null;

    public CustomerDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * customer_id is taken from the object, so the caller supplies the id (for example, from
     * getMaxId). Returns the new row id, or -1 on failure.
     */
    public long insert(Customer customer) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // A throwing getter is only printed, and the insert proceeds with the values collected so
        // far.
        try {

            values.put(customerIdColumn, customer.getCustomerId());
            values.put(userIdColumn, AppSettings.getInstance().getUserId());
            values.put(nameColumn, customer.getName());
            values.put(jobTitleColumn, customer.getJobTitle());
            values.put(numberColumn, customer.getNumber());
            values.put(emailColumn, customer.getEmail());
            values.put(loyalityColumn, customer.getLoyality());
            values.put(billingNameColumn, customer.getBillingName());
            values.put(addressColumn, customer.getAddress());
            values.put(cityColumn, customer.getCity());
            values.put(regionColumn, customer.getRegion());
            values.put(postalColumn, customer.getPostal());
            values.put(countryColumn, customer.getCountry());
            values.put(descriptionColumn, customer.getDescription());
            values.put(gstNumberColumn, customer.getGstNumber());

        } catch (Exception e) {
            e.printStackTrace();
        }

        long rows = this.database.insert(this.customerTable, null, values);

        this.database.close();

        return rows;

    }

    /**
     * Deletes the row with that id. Returns false when no row matched or the delete threw.
     */
    public boolean deleteById(int customerId) {

        int rows = 0;

        try {
            this.database = this.dbHelper.getWritableDatabase();

            rows = this.database.delete(this.customerTable, this.customerIdColumn + " = '" + customerId + "'", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return rows > 0;

    }

    /**
     * Returns every customer in the order SQLite yields rows. An empty table gives an empty list,
     * not null.
     */
    public ArrayList<Customer> getAll() {

        this.database = this.dbHelper.getWritableDatabase();

        ArrayList<Customer> customers = new ArrayList<>();

        String query;

        query = "SELECT * FROM " + this.customerTable;

        this.cursor = this.database.rawQuery(query, null);

        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {

                    Customer customer = new Customer();
                    customer.setCustomerId(this.cursor.getInt(this.cursor.getColumnIndex(this.customerIdColumn)));
                    customer.setUserId(this.cursor.getInt(this.cursor.getColumnIndex(this.userIdColumn)));
                    customer.setName(this.cursor.getString(this.cursor.getColumnIndex(this.nameColumn)));
                    customer.setJobTitle(this.cursor.getString(this.cursor.getColumnIndex(this.jobTitleColumn)));
                    customer.setNumber(this.cursor.getString(this.cursor.getColumnIndex(this.numberColumn)));
                    customer.setEmail(this.cursor.getString(this.cursor.getColumnIndex(this.emailColumn)));
                    customer.setLoyality(this.cursor.getInt(this.cursor.getColumnIndex(this.loyalityColumn)));
                    customer.setBillingName(this.cursor.getString(this.cursor.getColumnIndex(this.billingNameColumn)));
                    customer.setAddress(this.cursor.getString(this.cursor.getColumnIndex(this.addressColumn)));
                    customer.setCity(this.cursor.getString(this.cursor.getColumnIndex(this.cityColumn)));
                    customer.setRegion(this.cursor.getString(this.cursor.getColumnIndex(this.regionColumn)));
                    customer.setPostal(this.cursor.getString(this.cursor.getColumnIndex(this.postalColumn)));
                    customer.setCountry(this.cursor.getString(this.cursor.getColumnIndex(this.countryColumn)));
                    customer.setDescription(this.cursor.getString(this.cursor.getColumnIndex(this.descriptionColumn)));
                    customer.setGstNumber(this.cursor.getString(this.cursor.getColumnIndex(this.gstNumberColumn)));

                    customers.add(customer);

                } while (this.cursor.moveToNext());
            }
        }

        this.database.close();

        return customers;

    }

    /**
     * Substring search: the term is wrapped in % wildcards and bound as an argument. SQLite's LIKE
     * ignores ASCII case, so "abc" matches "xABCy". A % or _ typed in the term acts as a wildcard,
     * and an empty term matches every non-null name.
     */
    public ArrayList<Customer> searchByName(String name) {

        this.database = this.dbHelper.getWritableDatabase();

        ArrayList<Customer> customers = new ArrayList<>();

        String query;

        query = "SELECT * FROM " + this.customerTable + " WHERE " + this.nameColumn + " LIKE ?";

        this.cursor = this.database.rawQuery(query, new String[]{"%" + name + "%"});

        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {

                    Customer customer = new Customer();
                    customer.setCustomerId(this.cursor.getInt(this.cursor.getColumnIndex(this.customerIdColumn)));
                    customer.setUserId(this.cursor.getInt(this.cursor.getColumnIndex(this.userIdColumn)));
                    customer.setName(this.cursor.getString(this.cursor.getColumnIndex(this.nameColumn)));
                    customer.setJobTitle(this.cursor.getString(this.cursor.getColumnIndex(this.jobTitleColumn)));
                    customer.setNumber(this.cursor.getString(this.cursor.getColumnIndex(this.numberColumn)));
                    customer.setEmail(this.cursor.getString(this.cursor.getColumnIndex(this.emailColumn)));
                    customer.setLoyality(this.cursor.getInt(this.cursor.getColumnIndex(this.loyalityColumn)));
                    customer.setBillingName(this.cursor.getString(this.cursor.getColumnIndex(this.billingNameColumn)));
                    customer.setAddress(this.cursor.getString(this.cursor.getColumnIndex(this.addressColumn)));
                    customer.setCity(this.cursor.getString(this.cursor.getColumnIndex(this.cityColumn)));
                    customer.setRegion(this.cursor.getString(this.cursor.getColumnIndex(this.regionColumn)));
                    customer.setPostal(this.cursor.getString(this.cursor.getColumnIndex(this.postalColumn)));
                    customer.setCountry(this.cursor.getString(this.cursor.getColumnIndex(this.countryColumn)));
                    customer.setDescription(this.cursor.getString(this.cursor.getColumnIndex(this.descriptionColumn)));
                    customer.setGstNumber(this.cursor.getString(this.cursor.getColumnIndex(this.gstNumberColumn)));

                    customers.add(customer);

                } while (this.cursor.moveToNext());
            }
        }

        this.database.close();

        return customers;

    }

    /**
     * Returns null when no row has the id. The loop assigns a new Customer on each row, so if
     * several rows shared the id, the last one read is returned.
     */
    public Customer getById(int id) {

        this.database = this.dbHelper.getWritableDatabase();

        Customer customer = null;

        String query = "SELECT * FROM " + this.customerTable + " WHERE " + this.customerIdColumn + " = '" + id + "'";

        this.cursor = this.database.rawQuery(query, null);

        if (this.cursor != null) {
            if (this.cursor.moveToFirst()) {
                do {

                    customer = new Customer();
                    customer.setCustomerId(this.cursor.getInt(this.cursor.getColumnIndex(this.customerIdColumn)));
                    customer.setUserId(this.cursor.getInt(this.cursor.getColumnIndex(this.userIdColumn)));
                    customer.setName(this.cursor.getString(this.cursor.getColumnIndex(this.nameColumn)));
                    customer.setJobTitle(this.cursor.getString(this.cursor.getColumnIndex(this.jobTitleColumn)));
                    customer.setNumber(this.cursor.getString(this.cursor.getColumnIndex(this.numberColumn)));
                    customer.setEmail(this.cursor.getString(this.cursor.getColumnIndex(this.emailColumn)));
                    customer.setLoyality(this.cursor.getInt(this.cursor.getColumnIndex(this.loyalityColumn)));
                    customer.setBillingName(this.cursor.getString(this.cursor.getColumnIndex(this.billingNameColumn)));
                    customer.setAddress(this.cursor.getString(this.cursor.getColumnIndex(this.addressColumn)));
                    customer.setCity(this.cursor.getString(this.cursor.getColumnIndex(this.cityColumn)));
                    customer.setRegion(this.cursor.getString(this.cursor.getColumnIndex(this.regionColumn)));
                    customer.setPostal(this.cursor.getString(this.cursor.getColumnIndex(this.postalColumn)));
                    customer.setCountry(this.cursor.getString(this.cursor.getColumnIndex(this.countryColumn)));
                    customer.setDescription(this.cursor.getString(this.cursor.getColumnIndex(this.descriptionColumn)));
                    customer.setGstNumber(this.cursor.getString(this.cursor.getColumnIndex(this.gstNumberColumn)));

                } while (this.cursor.moveToNext());
            }
        }

        this.database.close();

        return customer;

    }

    /**
     * Reads the highest customer_id. On an empty table MAX yields a single NULL row. -1 is
     * returned only when no row could be read or the query threw.
     */
    public long getMaxId() {

        this.database = this.dbHelper.getWritableDatabase();

        String query;

        try {

            query = "SELECT MAX(" + this.customerIdColumn + ") FROM " + this.customerTable;

            this.cursor = this.database.rawQuery(query, null);

            if (this.cursor != null)

                if (this.cursor.moveToFirst())

                    return this.cursor.getInt(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        this.database.close();

        return -1;

    }

    /**
     * Finds the row by customer_id, then writes every other field plus the current user id; the id
     * itself is never changed. Returns the number of rows changed, which is 0 when the id does not
     * exist.
     */
    public long update(Customer customer) {

        this.database = this.dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        try {

            values.put(userIdColumn, AppSettings.getInstance().getUserId());
            values.put(this.nameColumn, customer.getName());
            values.put(this.jobTitleColumn, customer.getJobTitle());
            values.put(this.numberColumn, customer.getNumber());
            values.put(this.emailColumn, customer.getEmail());
            values.put(this.loyalityColumn, customer.getLoyality());
            values.put(this.billingNameColumn, customer.getBillingName());
            values.put(this.addressColumn, customer.getAddress());
            values.put(this.cityColumn, customer.getCity());
            values.put(this.regionColumn, customer.getRegion());
            values.put(this.postalColumn, customer.getPostal());
            values.put(this.countryColumn, customer.getCountry());
            values.put(this.descriptionColumn, customer.getDescription());
            values.put(this.gstNumberColumn, customer.getGstNumber());

        } catch (Exception e) {
            e.printStackTrace();
        }

        long rows = this.database.update(this.customerTable, values, this.customerIdColumn + " = '" + customer.getCustomerId() + "'", null);

        this.database.close();

        return rows;

    }

}
