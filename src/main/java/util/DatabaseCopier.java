package util;

import com.alrelix.developer.biller.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.billing.db.DatabaseHelper;

// copies the bundled database (assets/Retail_Barcode.db) over the app's database file
public class DatabaseCopier {
    private final InputStream input;

    public DatabaseCopier(InputStream input) {
        this.input = input;
    }

    public void copy() throws IOException {
        File target = App.getAppContext().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        target.getParentFile().mkdirs();
        OutputStream output = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) > 0) output.write(buffer, 0, length);
        output.flush();
        output.close();
        input.close();
    }
}
