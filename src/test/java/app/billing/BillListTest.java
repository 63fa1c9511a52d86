/*
 * Exercises the bill list and bill details screens: searching by date, filtering by bill number,
 * and printing. Printing goes to a fake Bluetooth printer or, with none connected, to a saved PDF.
 * setUp stores two January bills and one in February, so the 10 to 31 January search used
 * throughout finds two. The printed text is compared with String.format patterns, which pins the
 * column widths as well as the values.
 */
package app.billing;

import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp") // a phone's screen: room for the bill's item rows
public class BillListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int january10, january15;
    private Bills.Printer printer;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn();
        // 10 January, cash: one item, 1.5 at 200.00 with no tax, so 300.00.
        january10 = Bills.add(app, "2025-01-10 09:00:00", 0, Bills.item(1, "Ladoo", 200, 1.5, 0));
        // 15 January, credit: Barfi 0.5 at 400.00 plus 5% is 210.00 and Peda 1 at 100.00 plus 12%
        // is 112.00, so 322.00.
        january15 = Bills.add(app, "2025-01-15 18:30:00", 1, Bills.item(2, "Barfi", 400, 0.5, 5), Bills.item(3, "Peda", 100, 1, 12));
        // This bill falls outside the January search, so it must not appear in the results.
        Bills.add(app, "2025-02-01 10:00:00", 0, Bills.item(1, "Ladoo", 200, 2, 0));
    }

    /** MainActivity with the receipt printer as the second device, connected. */
    private MainActivity startWithPrinter() throws Exception {
        // The fake printer wraps a device at the same address that is saved as the printer
        // address, so the app connects to it.
        printer = new Bills.Printer(Shop.device("00:11:22:33:44:66"));
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3); // the second device only
        MainActivity main = TestSupport.startMain();
        // Waits for slot 1, the secondary connection, before the test prints.
        Shop.awaitConnected(1);
        return main;
    }

    /** The bill list between 10/01/2025 and 31/01/2025, as the user searches it. */
    private static View search(MainActivity main) {
        View list = open(main, R.id.tv_sidemenu_bill_list).getView();
        MoneyScreens.pickDate(list.findViewById(R.id.edt_from), 2025, 1, 10);
        MoneyScreens.pickDate(list.findViewById(R.id.edt_to), 2025, 1, 31);
        click(list, R.id.btn_search);
        return list;
    }

    /**
     * getChildAt reaches only rows that are laid out; a position past them returns null.
     */
    private static String row(View list, int position, int id) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void billsBetweenTwoDatesAreListedAndPrinted() throws Exception {
        MainActivity main = startWithPrinter();
        View list = search(main);

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("" + january10, row(list, 0, R.id.tv_bill_no));
        // 200.00 × 1.5, with no tax.
        assertEquals("300.00", row(list, 0, R.id.tv_bill_amount));

        click(list, R.id.btn_print);
        String printed = printer.printed();
        assertTrue(printed, printed.contains(main.getString(R.string.bill_list)));
        // Each row holds the bill number, payment kind, the date as day/month/two-digit year, and
        // the total.
        assertTrue(printed, printed.contains(String.format("%-5d %-7s %8s %9s", january10, "Cash", "10/01/25", "300.00")));
        assertTrue(printed, printed.contains(String.format("%-5d %-7s %8s %9s", january15, "Credit", "15/01/25", "322.00")));
        // The closing line counts the two bills and adds their totals: 300.00 + 322.00 = 622.00.
        assertTrue(printed, printed.contains(String.format("%-6d %-6s %7s %10s", 2, " -- ", " -- ", "622.00")));
    }

    @Test
    public void listWithoutAPrinterIsSavedAsPdfAndSearchedByBillNumber() throws Exception {
        MainActivity main = TestSupport.startMain();
        View list = search(main);

        click(list, R.id.btn_print); // no printer: the list is offered as a PDF
        // The PDF holds the full stored date and time and the customer as name and number, and it
        // leaves out the February bill.
        String pdf = MoneyScreens.savePdf(main, "BillList");
        assertTrue(pdf, pdf.contains("2025-01-10 09:00:00"));
        assertTrue(pdf, pdf.contains("Ravi - 9876543210"));
        assertFalse(pdf, pdf.contains("2025-02-01"));

        // Typing a bill number narrows the rows found to that one bill.
        type(list, R.id.edt_search, "" + january15);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestSupport.idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("" + january15, row(list, 0, R.id.tv_bill_no));
        type(list, R.id.edt_search, ""); // cleared: every bill found is listed again
        TestSupport.idle();
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    /** Taps a bill in the list (0 the walk-in sale of January 10th, 1 Ravi's of the 15th): its details screen. */
    private View details(MainActivity main, int position) {
        View list = search(main);
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(position).findViewById(R.id.card_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the item rows are laid out
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
    }

    @Test
    public void billDetailsShowItsItemsAndReprintTheTaxSplitPerSlab() throws Exception {
        MainActivity main = startWithPrinter();
        View bill = details(main, 1);

        assertEquals("" + january15, text(bill, R.id.tv_bill_no));
        // The total is before tax, 200.00 + 100.00, and GST is 10.00 + 12.00 = 22.00.
        assertEquals("300.00", text(bill, R.id.tv_total));
        assertEquals("22.00", text(bill, R.id.tv_gst_rs));
        assertEquals("322.00/-", text(bill, R.id.tv_grand_total));
        RecyclerView items = bill.findViewById(R.id.recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Barfi", text(items.getChildAt(0), R.id.tv_product_name));

        click(bill, R.id.btn_print); // type 1: CGST and SGST under each item, then the summary by slab
        String printed = printer.printed();
        assertTrue(printed, printed.contains(String.format("%-10s %10s %10s", "Barfi", "0.50x400.00", "210.00")));
        // CGST is half the 5% slab, so 2.50% of the 200.00 taxable value, giving 5.00.
        assertTrue(printed, printed.contains(String.format("%-10s %8s %8s", main.getString(R.string.cgst) + ":2.50%", "200.00", "5.00")));
        // Slab summary rows give the rate, CGST, SGST and their total: the 5% slab's 10.00 splits
        // into 5.00 each and the 12% slab's 12.00 into 6.00 each.
        assertTrue(printed, printed.contains(String.format("%6s %7s %7s %9s", "5.00", "5.00", "5.00", "10.00")));
        assertTrue(printed, printed.contains(String.format("%6s %7s %7s %9s", "12.00", "6.00", "6.00", "12.00")));
        // This bill's reprint shows the customer's name and number.
        assertTrue(printed, printed.contains(String.format("%-10s: %-20s", main.getString(R.string.cust_name), "Ravi")));
        assertTrue(printed, printed.contains(String.format("%-10s: %-20s", main.getString(R.string.cust_num), "9876543210")));

        AppSettings.getInstance().setBillPrintType(main.getString(R.string.type_2)); // one GST line per slab, above its first item
        click(bill, R.id.btn_print);
        printed = printer.printed();
        // The GST line shows the slab rate with one decimal, 12.0, in place of the halved CGST and
        // SGST.
        assertTrue(printed, printed.contains(main.getString(R.string.gst) + ":12.0%"));
        assertFalse(printed, printed.contains(main.getString(R.string.cgst) + ":2.50%"));

        AppSettings.getInstance().setBillPrintType(main.getString(R.string.type_3)); // no GST at all
        click(bill, R.id.btn_print);
        printed = printer.printed();
        // Each item's amount still includes its tax: Peda is 100.00 plus 12%, so 112.00.
        assertTrue(printed, printed.contains(String.format("%-10s %10s %10s", "Peda", "1.00x100.00", "112.00")));
        assertFalse(printed, printed.contains(main.getString(R.string.gst_summary)));
    }

    @Test
    public void walkInBillReprintHasNoCustomerLines() throws Exception {
        MainActivity main = startWithPrinter();

        // Position 0 is the 10 January walk-in bill; its reprint keeps the bill number but drops
        // both customer lines.
        click(details(main, 0), R.id.btn_print);
        String printed = printer.printed();
        assertTrue(printed, printed.contains(main.getString(R.string.bill_no)));
        assertFalse(printed, printed.contains(main.getString(R.string.cust_name)));
        assertFalse(printed, printed.contains(main.getString(R.string.cust_num)));
    }

    @Test
    public void billDetailsWithoutAPrinterAreSavedAsPdf() throws Exception {
        MainActivity main = TestSupport.startMain();
        View bill = details(main, 1);

        click(bill, R.id.btn_print);
        // The saved PDF is looked up by Bill_ followed by the bill number.
        String pdf = MoneyScreens.savePdf(main, "Bill_" + january15);
        assertTrue(pdf, pdf.contains("Barfi"));
        // The quantity is shown with its unit, 0.50Kg, beside the rate.
        assertTrue(pdf, pdf.contains("0.50Kg x 400.00"));
        // The 12% slab row gives the rate, the taxable 100.00, CGST 6.00, SGST 6.00 and the total
        // 112.00.
        assertTrue(pdf, pdf.contains("12.00 100.00 6.00 6.00 112.00"));
    }
}
