/*
 * These tests drive the company details screen, which is opened from the side menu. Ticking the
 * edit box asks for a password and unlocks the fields. Ticking it again validates the fields and,
 * if they pass, saves them into AppSettings and locks them. The tests cover the order of
 * validation errors and what happens when the password prompt is cancelled. They also check that
 * the saved name and a copied logo appear on a freshly built SplashActivity, and that the name
 * disappears when its switch is turned off.
 */
package app.billing;

import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.SplashActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.util.AppSettings;
import app.util.ScreenTracker;

@RunWith(RobolectricTestRunner.class)
public class CompanyInfoTest {
    /**
     * Rebuilt before each test; screen is the root view of the fragment the side menu opened, and
     * every click and lookup goes through it.
     */
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_contact_us).getView();
    }

    /** Checks "edit" and confirms it with the user's password. */
    private void startEditing() {
        // The edit box opens the password dialog, so the latest dialog is taken to be that prompt.
        click(screen, R.id.cb_company_edit);
        AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(password).getView()).setText("secret1");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler finish so the fields are enabled before the caller
        // types.
        idle();
    }

    /**
     * While editing, ticking the box again runs the save validation; the error is then read back
     * from the given field.
     */
    private CharSequence refusal(int field) {
        click(screen, R.id.cb_company_edit);
        return ((EditText) screen.findViewById(field)).getError();
    }

    @Test
    public void eachEmptyFieldAndAnInvalidEmailAreRefused() {
        // Fields stay disabled until the password is accepted.
        assertFalse(screen.findViewById(R.id.edt_company_name).isEnabled());
        startEditing();
        assertTrue(screen.findViewById(R.id.edt_company_name).isEnabled());

        // Filling the fields one at a time moves the error along a fixed order: name, address,
        // email, contact.
        assertEquals(main.getString(R.string.plz_enter_company_name), refusal(R.id.edt_company_name).toString());
        type(screen, R.id.edt_company_name, "Ram Stores");
        assertEquals(main.getString(R.string.plz_enter_company_address), refusal(R.id.edt_company_address).toString());
        type(screen, R.id.edt_company_address, "1 Market Road");
        assertEquals(main.getString(R.string.plz_enter_company_email), refusal(R.id.edt_company_email).toString());
        type(screen, R.id.edt_company_email, "ram@");
        // An address with nothing after the @ passes the empty check but fails the format check,
        // so the email field gets a second, different message.
        assertEquals(main.getString(R.string.plz_enter_valid_email), refusal(R.id.edt_company_email).toString());
        type(screen, R.id.edt_company_email, "ram@example.com");
        assertEquals(main.getString(R.string.plz_enter_company_number), refusal(R.id.edt_company_contact).toString());
        assertTrue(screen.findViewById(R.id.edt_company_name).isEnabled());
        // Contact was still empty, so nothing was saved and the stored company name is unchanged.
        assertEquals("", AppSettings.getInstance().getCompanyName());
    }

    @Test
    public void noAtThePasswordPromptUnchecksTheBoxWithoutValidatingTheFields() {
        // Cancelling the prompt must untick the box and skip validation, so no field gets an error
        // and all stay locked.
        click(screen, R.id.cb_company_edit);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(((CheckBox) screen.findViewById(R.id.cb_company_edit)).isChecked());
        assertNull(((EditText) screen.findViewById(R.id.edt_company_name)).getError());
        assertFalse(screen.findViewById(R.id.edt_company_name).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a phone, as the README's start runs them
    public void savedCompanyAndLogoAreShownOnTheSplashScreenWhileTheirSwitchesAreOn() throws Exception {
        startEditing();
        type(screen, R.id.edt_company_name, "Ram Stores");
        type(screen, R.id.edt_company_address, "1 Market Road");
        type(screen, R.id.edt_company_email, "ram@example.com");
        type(screen, R.id.edt_company_contact, "9876543210");
        // A picture file the test can later recognise on screen by its colour.
        File picked = TestSupport.redPicture();
        click(screen, R.id.iv_company_image);
        // Tapping the logo starts a pick intent; the test answers it directly, as the gallery
        // would.
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // Unticking while editing validates and saves, since all four fields are now filled.
        click(screen, R.id.cb_company_edit);

        assertFalse(screen.findViewById(R.id.edt_company_name).isEnabled());
        AppSettings settings = AppSettings.getInstance();
        assertEquals("Ram Stores", settings.getCompanyName());
        assertEquals("1 Market Road", settings.getCompanyAddress());
        assertEquals("ram@example.com", settings.getCompanyEmail());
        assertEquals("9876543210", settings.getCompanyContact());
        assertTrue(new File(settings.getCompanyImagePath()).exists());
        // The stored path exists but differs from the picked file, so the logo is kept as its own
        // copy rather than pointing at the source.
        assertNotEquals(picked.getPath(), settings.getCompanyImagePath());

        // Grants the permissions ScreenTracker.requiredPermissions lists, so SplashActivity is
        // built with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ScreenTracker.requiredPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_company_name).getVisibility());
        assertEquals("Ram Stores", ((TextView) splash.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_company_image).getVisibility());
        assertTrue(TestSupport.showsRed(splash.findViewById(R.id.iv_company_image)));

        // Unlock again, flip the name switch, and tick once more to save; only the name should
        // then be hidden, while the logo stays visible.
        startEditing();
        click(screen, R.id.sw_show_company_name);
        click(screen, R.id.cb_company_edit);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.tv_company_name).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_company_image).getVisibility());
    }
}
