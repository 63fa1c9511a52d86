/*
 * Drives the settings screen's backup, restore and clear-database actions through Robolectric,
 * answering the system file picker by hand. Each test starts MainActivity on the settings screen
 * and uses the category table as a marker of what the database holds. It then checks toasts,
 * password errors and the activity started next.
 */
package app.billing;

import static app.billing.CatalogueScreens.dialog;
import static app.billing.CatalogueScreens.press;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alrelix.developer.biller.LoginActivity;
import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_settings).getView();
    }

    /**
     * Takes the picker intent the screen just started and returns RESULT_OK with the file's Uri.
     * The main looper then runs for a second so the copy can finish. The intent is returned so its
     * suggested title can be checked.
     */
    private Intent answer(File file) {
        Intent picker = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return picker;
    }

    private void restore(File file) {
        click(screen, R.id.tv_restore);
        // Restore first asks for confirmation, and the picker opens only after its positive
        // button.
        press(AlertDialog.BUTTON_POSITIVE);
        answer(file);
    }

    @Test
    public void backupIsRestoredFromADbFileOnly() throws Exception {
        MainActivity.getCategoryDao(main).insert(1, "Grain");
        File backup = File.createTempFile("backup", ".db");
        click(screen, R.id.tv_backup);
        Intent picker = answer(backup);
        // The suggested name is Database_, eight digits, an underscore, six digits and .db.
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).matches("Database_\\d{8}_\\d{6}\\.db"));
        // The backup is a byte-for-byte copy of the app's database file.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("Retail_Barcode.db").toPath()), Files.readAllBytes(backup.toPath()));
        assertEquals(main.getString(R.string.file_success), ShadowToast.getTextOfLatestToast());

        MainActivity.getCategoryDao(main).deleteAll();
        File notADatabase = File.createTempFile("backup", ".txt");
        // The bytes are the same as the backup's but the name ends in .txt, so the rejection can
        // only come from the name.
        Files.copy(backup.toPath(), notADatabase.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        restore(notADatabase);
        assertEquals(main.getString(R.string.file_not_exists_try_again), ShadowToast.getTextOfLatestToast());
        // The rejected file left the emptied table as it was.
        assertEquals(0, MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").size());

        restore(backup);
        assertEquals("Grain", MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").get(0).getCategoryName());
    }

    @Test
    public void clearingTheDatabaseAsksThePasswordThenLogsOut() {
        MainActivity.getCategoryDao(main).insert(1, "Grain");
        click(screen, R.id.tv_clear_db);
        AlertDialog password = dialog();
        EditText field = (EditText) shadowOf(password).getView();
        field.setText("wrong");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong password leaves an error on the dialog's field and the table untouched.
        assertEquals(main.getString(R.string.password_wrong), field.getError().toString());
        assertEquals(1, MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").size());

        field.setText("secret1");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MainActivity.getCategoryDao(main).getAllOrderedBy("category_id").size());
        // After clearing, the option is hidden and the user is logged out, which sends them to
        // LoginActivity.
        assertFalse(AppSettings.getInstance().isClearDbVisible());
        assertFalse(AppSettings.getInstance().isUserLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
