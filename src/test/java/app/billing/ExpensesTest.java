/*
 * These tests cover the expense list and form reached from the side menu. The floating button
 * opens an empty form, and saving returns to the list. The list is filtered by a from and to date;
 * tapping a card reopens that expense for editing. Printing goes to a Bluetooth device set up
 * through Shop, or falls back to saving a PDF when the phone has no Bluetooth. There is no shared
 * setup, because the printing test must store printer settings before MainActivity starts.
 */
package app.billing;

import static app.billing.CatalogueScreens.error;
import static app.billing.CatalogueScreens.row;
import static app.billing.CatalogueScreens.rows;
import static app.billing.CatalogueScreens.tap;
import static app.billing.CatalogueScreens.text;
import static app.billing.MoneyScreens.pickDate;
import static app.billing.MoneyScreens.savePdf;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothSocket;
import android.view.View;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.billing.db.ExpenseDao;
import app.billing2.Expense;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

    private MainActivity main;

    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
    }

    /** The list's floating button, then the form filled and saved. */
    private void addExpense(String toWhom, String amount, int year, int month, int day) {
        // The button is tapped through the list view, since it lives on the list rather than the
        // container.
        tap(open(main, R.id.tv_sidemenu_expenses).getView().findViewById(R.id.fab_add));
        View form = screen();
        type(form, R.id.edt_to_whom, toWhom);
        type(form, R.id.edt_amount, amount);
        pickDate(form.findViewById(R.id.edt_date_time), year, month, day);
        click(form, R.id.btn_save);
    }

    /**
     * Filters the list to the month in which the tests place their main expense, and runs the
     * search.
     */
    private View listOfMarch() {
        View list = open(main, R.id.tv_sidemenu_expenses).getView();
        pickDate(list.findViewById(R.id.edt_from), 2025, 3, 1);
        pickDate(list.findViewById(R.id.edt_to), 2025, 3, 31);
        click(list, R.id.btn_search);
        return list;
    }

    /**
     * The range is wide enough to include every expense the tests create.
     */
    private List<Expense> expenses() {
        return new ExpenseDao(main).getExpenses("2000-01-01 00:00:00", "2100-01-01 00:00:00");
    }

    @Test
    public void addedExpensesAreListedBetweenTwoDatesAndPrinted() throws Exception {
        TestSupport.logIn();
        // A fake device is registered at the address, and the settings point to it before
        // MainActivity starts. The activity then connects at launch, and awaitConnected waits for
        // that one connection.
        BluetoothSocket printer = Shop.device("00:11:22:33:44:66");
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3);
        main = TestSupport.startMain();
        Shop.awaitConnected(1);

        addExpense("Milk vendor", "250", 2025, 3, 5);
        assertEquals(main.getString(R.string.expense_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof ExpenseListFragment);
        addExpense("Electricity", "1200", 2025, 2, 20);
        // The date picker stores the chosen day with the time at midnight.
        assertEquals("2025-03-05 00:00:00", expenses().get(0).getCreatedDate());

        View list = listOfMarch();
        assertEquals(1, rows(list, R.id.recycler_view));
        assertEquals("Milk vendor", text(row(list, R.id.recycler_view, 0), R.id.tv_to_whom));

        click(list, R.id.btn_print);
        String printed = Shop.printed(printer);
        // Each printed row has the payee left-aligned in 13 characters, the day/month/year date
        // right-aligned in 10, and the amount with two decimals right-aligned in 7.
        assertTrue(printed, printed.contains(String.format("%-13s %10s %7s", "Milk vendor", "05/03/2025", "250.00")));
        // The February expense is outside the searched month, so it is neither listed nor printed.
        assertFalse(printed, printed.contains("Electricity"));
    }

    @Test
    public void expenseTappedInTheListIsEditedAndTheListSavedAsPdf() throws Exception {
        main = TestSupport.startMain();
        addExpense("Milk vendor", "250", 2025, 3, 5);

        row(listOfMarch(), R.id.recycler_view, 0).findViewById(R.id.card_view).performClick();
        TestSupport.idle();
        View form = screen();
        assertEquals("Milk vendor", text(form, R.id.edt_to_whom));
        type(form, R.id.edt_amount, "275.5");
        click(form, R.id.btn_save);
        // Saving an opened expense updates it in place rather than adding a second one.
        assertEquals(1, expenses().size());
        assertEquals(275.5, expenses().get(0).getAmount(), 0.001);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof ExpenseListFragment);

        click(listOfMarch(), R.id.btn_pdf);
        String pdf = savePdf(main, "ExpenseList");
        assertTrue(pdf, pdf.contains("Milk vendor") && pdf.contains("275.5"));
    }

    @Test
    public void withoutBluetoothPrintSavesTheListAsPdf() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a phone without Bluetooth
        main = TestSupport.startMain();
        addExpense("Milk vendor", "250", 2025, 3, 5);

        click(listOfMarch(), R.id.btn_print);
        assertTrue(savePdf(main, "ExpenseList").contains("Milk vendor"));
    }

    @Test
    public void emptyPayeeOrAmountIsRefused() throws Exception {
        main = TestSupport.startMain();
        tap(open(main, R.id.tv_sidemenu_expenses).getView().findViewById(R.id.fab_add));
        View form = screen();
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_to_whom), error(form, R.id.edt_to_whom));
        assertEquals(main.getString(R.string.plz_enter_amount), error(form, R.id.edt_amount));

        type(form, R.id.edt_to_whom, "Milk vendor");
        // A zero amount is not stored, even though both fields are filled.
        type(form, R.id.edt_amount, "0");
        click(form, R.id.btn_save);
        assertEquals(0, expenses().size());
    }
}
