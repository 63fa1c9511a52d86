/*
 * Robolectric tests of the report screens, driven as a user would drive them. setUp writes a fixed
 * set of products, bills, one part payment and one expense. Each test opens a report on a fresh
 * MainActivity, picks dates through the screen's dialogs and searches. It then compares totals,
 * list rows, printed text or PDF text with sums worked out from that data. pick, select and rows
 * wrap the dialog, spinner and list handling, and each runs the main looper so that posted work
 * finishes before the next step.
 */
package app.billing;

import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.billing.db.ExpenseDao;
import app.billing2.Expense;
import app.util.AppSettings;
import app.util.FragmentNavigator;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Application context, used by setUp for its direct database writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by reports() or by the item report test, because savePdf and getString need the running
     * activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.logIn();
        // The three products all cost their price per 1 unit and differ only in GST (0, 5 and 12
        // percent), so the GST column shows which bill lines carry tax.
        int ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000001", 0, 10).getProductId();
        int barfi = Shop.addProduct(app, "Milk", "Barfi", 400, 1, 1, "000002", 5, 10).getProductId();
        int peda = Shop.addProduct(app, "Dry", "Peda", 100, 1, 1, "000003", 12, 10).getProductId();
        // One bill falls in December 2024 and another on 1 February, just outside January, so the
        // range tests show whether each bound excludes them. January's cash lines are Ladoo 1.5 ×
        // 200 = 300, Peda 100 + 12% = 112 and Ladoo 0.25 × 200 = 50, giving the 462 asserted
        // later.
        Bills.add(app, "2024-12-20 11:00:00", 0, Bills.item(ladoo, "Ladoo", 200, 1, 0));
        Bills.add(app, "2025-01-10 09:00:00", 0, Bills.item(ladoo, "Ladoo", 200, 1.5, 0));
        // This bill is flagged 1, unlike the others, and its id is kept as credit: Barfi 0.5 × 400
        // = 200, plus 5% gives the 210 credit total.
        int credit = Bills.add(app, "2025-01-10 17:00:00", 1, Bills.item(barfi, "Barfi", 400, 0.5, 5));
        Bills.add(app, "2025-01-15 12:00:00", 0, Bills.item(peda, "Peda", 100, 1, 12), Bills.item(ladoo, "Ladoo", 200, 0.25, 0));
        Bills.add(app, "2025-02-01 10:00:00", 0, Bills.item(ladoo, "Ladoo", 200, 2, 0));
        // A part payment of 100 on the credit bill, dated inside January so that it counts as
        // received.
        Bills.pay(app, credit, 100, "2025-01-12");
        // A 50 expense on 12 January, taken off the range total.
        Expense rent = new Expense();
        rent.setToWhom("Landlord");
        rent.setAmount(50);
        rent.setCreatedDate("2025-01-12 00:00:00");
        new ExpenseDao(app).insertExpense(rent);
    }

    /**
     * Starts a fresh MainActivity and opens the report screen from the side menu, keeping the
     * activity in main for PDF and string lookups.
     */
    private View reports() throws Exception {
        main = TestSupport.startMain();
        return open(main, R.id.tv_sidemenu_report).getView();
    }

    /** The report's own date dialog: a DatePicker showing days, months or years as the report type needs (month 1-12). */
    private static void pick(View report, int fieldId, int year, int month, int day) {
        // Clicking the date field shows the dialog, so the latest dialog is the one just opened.
        click(report, fieldId);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler store the chosen date before the next step.
        TestSupport.idle();
    }

    private static void select(View report, int type) {
        ((Spinner) report.findViewById(R.id.sp_report_type)).setSelection(type);
        // 100 ms of looper time lets the spinner's change of report type take effect before any
        // dates are picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String rows(View report) {
        // Idles first so that the results of a search are bound to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = report.findViewById(R.id.recycler_view);
        StringBuilder rows = new StringBuilder();
        // Only laid-out children are read, so the returned string covers the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Row layouts differ between report types. Ids missing from a row are skipped, and
            // each text is followed by a space, e.g. "Ladoo 1.75 Kg 350.00 ".
            for (int id : new int[]{R.id.tv_item1, R.id.tv_item2, R.id.tv_item3, R.id.tv_item4, R.id.tv_product_name, R.id.tv_qty, R.id.tv_amount})
                if (row.findViewById(id) != null)
                    rows.append(((TextView) row.findViewById(id)).getText()).append(' ');
            // '|' closes each row, so "a |b |" means two rows.
            rows.append('|');
        }
        return rows.toString();
    }

    @Test
    public void totalSalesOfADateRangeCountCashCreditPaymentsAndExpensesAndAreSavedAsPdf() throws Exception {
        View report = reports();
        pick(report, R.id.edt_from, 2025, 1, 1);
        pick(report, R.id.edt_to, 2025, 1, 31);
        click(report, R.id.btn_search);

        assertEquals("462.00/-", text(report, R.id.tv_cash_sell));
        assertEquals("210.00/-", text(report, R.id.tv_credit_sell));
        assertEquals("100.00/-", text(report, R.id.tv_received_amount));
        assertEquals("50.00/-", text(report, R.id.tv_expenses_amount));
        assertEquals("512.00/-", text(report, R.id.tv_total_amount)); // cash + received - expenses

        click(report, R.id.btn_pdf);
        // Reads the saved PDF back as text, which must show the start date in dd/MM/yyyy form and
        // the same 512 total.
        String pdf = MoneyScreens.savePdf(main, "TOTAL_SALES");
        assertTrue(pdf, pdf.contains("01/01/2025"));
        assertTrue(pdf, pdf.contains("512.00"));
    }

    @Test
    public void salesAreGroupedByDayMonthOrYearAndPrinted() throws Exception {
        // Printer is built on the socket for the same address that is saved as the printer address
        // below.
        Bills.Printer printer = new Bills.Printer(Shop.device("00:11:22:33:44:66"));
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3); // the second device only
        View report = reports();
        // Waits for slot 1, the slot that connection type 3 uses.
        Shop.awaitConnected(1);

        // Type 1 groups by day. 10 January holds two bills (300 cash and 210 credit), with GST 10
        // (5% of 200) and total 510. 15 January holds one bill of 162 with GST 12.
        select(report, 1);
        pick(report, R.id.edt_from, 2025, 1, 1);
        pick(report, R.id.edt_to, 2025, 1, 31);
        click(report, R.id.btn_search);
        assertEquals("10/01/2025 2 10.00 510.00 |15/01/2025 1 12.00 162.00 |", rows(report));
        click(report, R.id.btn_print);
        String printed = printer.printed();
        // The printed rows use fixed widths and a two-digit year. The closing row sums the days: 3
        // bills, 22.00 GST and 672.00.
        assertTrue(printed, printed.contains(String.format("%-8s %5s %7s %9s", "10/01/25", "2", "10.00", "510.00")));
        assertTrue(printed, printed.contains(String.format("%-8s %5s %7s %9s", "  --", "3.00", "22.00", "672.00")));

        // Type 2 groups by month. A range from 1 December to 1 January still brings in all of
        // January, so the end date stands for its whole month.
        select(report, 2);
        pick(report, R.id.edt_from, 2024, 12, 1);
        pick(report, R.id.edt_to, 2025, 1, 1);
        click(report, R.id.btn_search);
        assertEquals("12/2024 1 0.00 200.00 |01/2025 3 22.00 672.00 |", rows(report));

        // Type 3 groups by year. Ending on 1 January 2025 still takes in the February bill, so
        // 2025 has 4 bills and 672 + 400 = 1072.
        select(report, 3);
        pick(report, R.id.edt_from, 2024, 1, 1);
        pick(report, R.id.edt_to, 2025, 1, 1);
        click(report, R.id.btn_search);
        assertEquals("2024 1 0.00 200.00 |2025 4 22.00 1072.00 |", rows(report));
    }

    @Test
    public void monthlySalesEndingInFebruaryLeaveMarchOut() throws Exception {
        // Adds a March bill just past the range. With both from and to on 1 February, only the
        // February bill of 400 is listed.
        Bills.add(app, "2025-03-02 10:00:00", 0, Bills.item(1, "Ladoo", 200, 1, 0));
        View report = reports();
        select(report, 2);
        pick(report, R.id.edt_from, 2025, 2, 1);
        pick(report, R.id.edt_to, 2025, 2, 1);
        click(report, R.id.btn_search);
        assertEquals("02/2025 1 0.00 400.00 |", rows(report));
    }

    @Test
    public void itemSalesOfADateRangeAreSummedPerProductAndPrinted() throws Exception {
        Bills.Printer printer = new Bills.Printer(Shop.device("00:11:22:33:44:66"));
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3);
        View report = reports();
        Shop.awaitConnected(1);

        // Type 4 sums per product. Ladoo is 1.5 + 0.25 = 1.75 Kg for 300 + 50 = 350, while the
        // Barfi and Peda amounts include their GST.
        select(report, 4);
        pick(report, R.id.edt_from, 2025, 1, 1);
        pick(report, R.id.edt_to, 2025, 1, 31);
        click(report, R.id.btn_search);
        assertEquals("Ladoo 1.75 Kg 350.00 |Barfi 0.50 Kg 210.00 |Peda 1.00 Kg 112.00 |", rows(report));

        click(report, R.id.btn_print);
        String printed = printer.printed();
        assertTrue(printed, printed.contains(main.getString(R.string.item_reports)));
        // On paper the quantity reads "1.75 K", not the screen's "1.75 Kg", in a fixed-width line.
        assertTrue(printed, printed.contains(String.format("%-13s %-8s %9s", "Ladoo", "1.75 K", "350.00")));
    }

    @Test
    public void itemReportScreenListsItemsSoldInADateRangeAndSavesThemAsPdf() throws Exception {
        main = TestSupport.startMain();
        // Opens ItemReportFragment directly instead of through the side menu.
        FragmentNavigator.showFragment(main, R.id.fl_fragment_container, ItemReportFragment.class, null, ItemReportFragment.class.getName());
        TestSupport.idle();
        View report = main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();

        // This screen takes its dates through MoneyScreens.pickDate rather than pick. For 12
        // January to 1 February, Ladoo is 0.25 + 2 = 2.25 Kg for 450 and Peda is 112, while the 10
        // January bills fall outside the range.
        MoneyScreens.pickDate(report.findViewById(R.id.edt_from), 2025, 1, 12);
        MoneyScreens.pickDate(report.findViewById(R.id.edt_to), 2025, 2, 1);
        click(report, R.id.btn_search);
        assertEquals("Ladoo 2.25 Kg 450.00 |Peda 1.00 Kg 112.00 |", rows(report));

        click(report, R.id.btn_print); // no printer: saved as a PDF
        String pdf = MoneyScreens.savePdf(main, "ItemsReport");
        assertTrue(pdf, pdf.contains("Ladoo 2.25 Kg 450"));
        // 562 = 450 + 112, the report's total.
        assertTrue(pdf, pdf.contains("562.00"));

        // Leaves for the add-expense screen and comes back, then repeats the search to check that
        // the rebuilt list gives the same rows.
        MainActivity.openAddExpenseFragment(main, null);
        TestSupport.idle();
        main.onBackPressed(); // back on the item report, its list made anew
        TestSupport.idle();
        // Looks the view up again, since the earlier reference belongs to the view that was
        // replaced.
        report = main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
        MoneyScreens.pickDate(report.findViewById(R.id.edt_from), 2025, 1, 12);
        MoneyScreens.pickDate(report.findViewById(R.id.edt_to), 2025, 2, 1);
        click(report, R.id.btn_search);
        assertEquals("Ladoo 2.25 Kg 450.00 |Peda 1.00 Kg 112.00 |", rows(report));
    }
}
