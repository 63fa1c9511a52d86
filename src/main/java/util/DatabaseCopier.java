/*
 * Writes the caller's input stream to the database path named by DatabaseHelper.DATABASE_NAME,
 * creating the parent directories first.
 */
package util;

import com.alrelix.developer.biller.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.billing.db.DatabaseHelper;
import app.util.AppUtils;

// copies the bundled database (assets/Retail_Barcode.db) over the app's database file
public class DatabaseCopier {
    private final InputStream input;

    public DatabaseCopier(InputStream input) {
        this.input = input;
    }

    /**
     * mkdirs runs first because FileOutputStream cannot create a file whose parent directory does
     * not exist yet.
     */
    public void copy() throws IOException {
        File target = App.getAppContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        target.getParentFile().mkdirs();
        AppUtils.copy(input, new FileOutputStream(target));
    }
}
