/*
 * Follows a user through the app's activities: from the splash screen to the licence check,
 * through the permission prompt, registration, login and logout, and across every side-menu screen
 * of MainActivity. Each test starts from freshProcess. Tests move between activities by reading
 * the intent the current one started and building the named activity with it. Dialogs, field
 * errors, AppSettings flags and stored data are checked after each user action.
 */
package com.alrelix.developer.biller;

import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.billing.BillingFragment;
import app.billing.BillingListFragment;
import app.billing.CartFragment;
import app.billing.CategoriesFragment;
import app.billing.CompanyInfoFragment;
import app.billing.CustomersFragment;
import app.billing.ExpenseListFragment;
import app.billing.ManualFragment;
import app.billing.PaymentListFragment;
import app.billing.PendingCartFragment2;
import app.billing.ProductListFragment;
import app.billing.RemainPaymentFragment;
import app.billing.ReportFragment;
import app.billing.SettingsFragment;
import app.billing.StockFragment;
import app.billing.VatListFragment;
import app.util.AppSettings;
import app.util.ScreenTracker;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // freshProcess clears MainActivity's static non-final object fields, gives a Handler field
        // a new main-looper Handler, resets the tracked screen and runs AsyncTasks on the calling
        // thread, so a test does not start with statics set by an earlier one.
        TestSupport.freshProcess();
    }

    /**
     * Takes the next intent started by from, asserts that it targets the expected class, and
     * builds that activity with it; if from started nothing, next is null and the getComponent
     * call throws a NullPointerException.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /**
     * The message of the most recently shown AlertDialog, read through its Robolectric shadow.
     */
    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void freshStartEndsOnLicenceScreenWhichRefusesAKey() {
        // Granting every required permission up front keeps the splash screen from stopping at the
        // system prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ScreenTracker.requiredPermissions);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of main-looper time let the splash screen finish its delayed work; by then
        // the app's database file must exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.getDatabasePath("Retail_Barcode.db").exists());

        LicenceActivity licence = follow(splash, LicenceActivity.class);
        // The typed key is refused: a dialog gives the reason, the licence stays inactive, and no
        // further activity is started.
        type(licence.getWindow().getDecorView(), R.id.edt_licence_key, "ABCD-1234-EFGH");
        click(licence.getWindow().getDecorView(), R.id.btn_activate);

        assertEquals(licence.getString(R.string.licence_refused), dialogMessage());
        assertFalse(AppSettings.getInstance().isLicenceActive());
        assertNull(shadowOf(licence).getNextStartedActivity());
    }

    @Test
    public void permissionsGrantedAtThePromptStartTheNextScreenOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        SplashActivity splash = controller.get();
        // Without granted permissions the splash screen requests them; the requested list is
        // reused below to grant exactly those permissions.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(splash).getNextStartedActivity(); // the system's prompt

        // Pausing before the result and resuming after it follows the order the system uses around
        // its prompt.
        controller.pause(); // the user allows them, and the screen resumes
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED for each permission;
        // the test passes back request code 2.
        splash.onRequestPermissionsResult(2, asked, new int[asked.length]);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Exactly one LicenceActivity start is expected: the second read finds no other intent, so
        // the result callback and onResume together start the next screen only once.
        assertEquals(LicenceActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void registerThenLoginShowsTheUserInTheDrawerAndLogoutReturnsToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        android.view.View form = register.getWindow().getDecorView();
        type(form, R.id.edt_first_name, "Ravi");
        type(form, R.id.edt_email, "ravi@example.com");
        type(form, R.id.edt_password, "pass12");
        type(form, R.id.edt_confirm_password, "pass12");
        // Registering with the last name empty sets an error on that field and keeps the form
        // open.
        click(form, R.id.btn_register);
        assertEquals(register.getString(R.string.plz_enter_last_name), ((EditText) form.findViewById(R.id.edt_last_name)).getError().toString());
        assertFalse(register.isFinishing());

        type(form, R.id.edt_last_name, "Shah");
        click(form, R.id.btn_register);
        // With every field filled in, registration finishes the form and leaves the user logged
        // in.
        assertTrue(register.isFinishing());
        assertTrue(AppSettings.getInstance().isUserLoggedIn());

        // logged out again, the user logs in with a wrong then the right password
        AppSettings.getInstance().setLoggedIn(false);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        android.view.View loginForm = login.getWindow().getDecorView();
        type(loginForm, R.id.edt_email, "ravi@example.com");
        // A wrong password is answered with the login_failed dialog.
        type(loginForm, R.id.edt_password, "wrong");
        click(loginForm, R.id.btn_login);
        assertEquals(login.getString(R.string.login_failed), dialogMessage());
        type(loginForm, R.id.edt_password, "pass12");
        click(loginForm, R.id.btn_login);
        MainActivity main = follow(login, MainActivity.class);
        // The drawer header greets the logged-in user with the hi string followed by their first
        // and last name.
        assertEquals(main.getString(R.string.hi) + " Ravi Shah", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // Mode 0 is MODE_PRIVATE; the check is that the typed password is not among the values
        // saved in the settings file.
        assertFalse(main.getSharedPreferences("retail_barcode_settings", 0).getAll().containsValue("pass12"));

        // Logout asks for confirmation; pressing the positive button returns to LoginActivity and
        // clears the logged-in flag.
        click(main.getWindow().getDecorView(), R.id.tv_sidemenu_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        follow(main, LoginActivity.class);
        assertFalse(AppSettings.getInstance().isUserLoggedIn());
    }

    @Test
    public void eachSideMenuItemOpensItsScreen() throws Exception {
        MainActivity main = TestSupport.startMain();
        // A LinkedHashMap keeps the items in the order they were put, so the screens open in this
        // sequence and finish back on home.
        Map<Integer, Class<? extends Fragment>> menu = new LinkedHashMap<>();
        menu.put(R.id.tv_sidemenu_cart, CartFragment.class);
        menu.put(R.id.tv_sidemenu_pending_cart, PendingCartFragment2.class);
        menu.put(R.id.tv_sidemenu_category, CategoriesFragment.class);
        menu.put(R.id.tv_sidemenu_products, ProductListFragment.class);
        menu.put(R.id.tv_sidemenu_stocks, StockFragment.class);
        menu.put(R.id.tv_sidemenu_customers, CustomersFragment.class);
        menu.put(R.id.tv_sidemenu_tax, VatListFragment.class);
        menu.put(R.id.tv_sidemenu_bill_list, BillingListFragment.class);
        menu.put(R.id.tv_sidemenu_payment, RemainPaymentFragment.class);
        menu.put(R.id.tv_sidemenu_payment_list, PaymentListFragment.class);
        menu.put(R.id.tv_sidemenu_expenses, ExpenseListFragment.class);
        menu.put(R.id.tv_sidemenu_report, ReportFragment.class);
        menu.put(R.id.tv_sidemenu_settings, SettingsFragment.class);
        menu.put(R.id.tv_sidemenu_manual, ManualFragment.class);
        menu.put(R.id.tv_sidemenu_contact_us, CompanyInfoFragment.class);
        menu.put(R.id.tv_sidemenu_home, BillingFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> item : menu.entrySet()) {
            Fragment shown = open(main, item.getKey());
            assertEquals(item.getValue(), shown.getClass());
            // The class name is the failure message, naming the screen whose fragment had no view.
            assertTrue(item.getValue().getName(), shown.getView() != null);
        }
    }
}
