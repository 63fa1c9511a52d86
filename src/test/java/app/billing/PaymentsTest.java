/*
 * Exercises the payment screens end to end. A credit bill is stored, the remaining-payments list
 * opens its payment form, and payments are entered, refused, saved, printed over a simulated
 * Bluetooth socket or saved as PDF. start must run first in each test, because it sets the shared
 * main field that creditBill, paymentForm, bill and payments all use. Results are checked in the
 * database, on screen, in the bytes sent to the printer socket and in the text of saved PDFs.
 */
package app.billing;

import static app.billing.CatalogueScreens.error;
import static app.billing.CatalogueScreens.row;
import static app.billing.CatalogueScreens.rows;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.billing.db.PaymentDao;
import app.billing2.Bill;
import app.billing2.Customer;
import app.billing2.Payment;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private MainActivity main;

    /**
     * With printer true it logs in and registers a simulated device at a fixed address. It stores
     * that address with connection type 3 before the activity starts, then waits for connection 1
     * after the start. It returns that device's socket so the test can read what was printed, or
     * null without a printer.
     */
    private BluetoothSocket start(boolean printer) throws Exception {
        BluetoothSocket socket = null;
        if (printer) {
            TestSupport.logIn();
            socket = Shop.device("00:11:22:33:44:66");
            AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
            AppSettings.getInstance().setConnectionType(3); // the receipt printer only
        }
        main = TestSupport.startMain();
        if (printer)
            Shop.awaitConnected(1);
        return socket;
    }

    /** Meena's credit bill, made today as CheckoutFragment makes it. */
    private Bill creditBill(double amount) {
        Customer meena = new Customer();
        meena.setCustomerId(2);
        meena.setName("Meena Shah");
        meena.setNumber("9800000001");
        // The bill is dated now, formatted yyyy-MM-dd HH:mm:ss; main must already be set because
        // the bill is stored through it.
        return CustomersTest.creditBill(main, meena, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), amount);
    }

    /** The bill tapped in the remaining-payments list opens its payment form. */
    private View paymentForm() {
        View list = open(main, R.id.tv_sidemenu_payment).getView();
        // Row 0 is the only unpaid bill in these tests, so its card opens the form for the bill
        // just made.
        row(list, R.id.recycler_view, 0).findViewById(R.id.card_view).performClick();
        TestSupport.idle();
        // The form replaces the list in the fragment container, so the shown view is looked up
        // again rather than reusing list.
        return screen();
    }

    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
    }

    /**
     * Spinner positions as these tests use them: 0 is the unselected prompt, 1 cash, 2 cheque.
     */
    private static void pay(View form, String amount, int type) {
        type(form, R.id.edt_paid_amount, amount);
        ((Spinner) form.findViewById(R.id.sp_payment_type)).setSelection(type);
        // Idle lets the spinner's selection listener run, for example showing the cheque fields,
        // before the caller saves.
        TestSupport.idle();
    }

    private Bill bill(int id) {
        // A linear scan over all stored bills; it returns null when no bill has the id, and
        // callers then fail on the null.
        for (Bill bill : Bills.all(main))
            if (bill.getBillId() == id)
                return bill;
        return null;
    }

    private List<Payment> payments() {
        // The tests rely on this returning every stored payment in save order; the second
        // part-payment is read as get(1).
        return new PaymentDao(main).getPayments("0", "9");
    }

    @Test
    public void creditBillPaidInTwoPartsIsPrintedEachTimeAndMarkedPaidAtZero() throws Exception {
        BluetoothSocket printer = start(true);
        Bill bill = creditBill(500);
        View form = paymentForm();
        assertEquals("Meena Shah", ((TextView) form.findViewById(R.id.edt_customer_name)).getText().toString());

        pay(form, "200", 1); // cash
        // 500 minus 200 leaves 300, shown with two decimals before anything is saved.
        assertEquals("300.00", ((TextView) form.findViewById(R.id.edt_remained_amount)).getText().toString());
        click(form, R.id.btn_save_print);
        // After the first save the bill keeps 300 owing and its paid flag stays 0.
        assertEquals(300, bill(bill.getBillId()).getRemainedAmount(), 0.001);
        assertEquals(0, bill(bill.getBillId()).getIsPaymentDone());
        String receipt = Shop.printed(printer);
        // Receipt lines pad the label to 16 characters and the value to 14, joined by ": ".
        assertTrue(receipt, receipt.contains(String.format("%-16s: %-14s", main.getString(R.string.paid_amount), "200.00")));
        assertTrue(receipt, receipt.contains(String.format("%-16s: %-14s", main.getString(R.string.remained_amount), "300.00")));

        // The second payment of 300 brings the balance to zero, which sets the paid flag to 1.
        pay(form, "300", 2); // cheque
        type(form, R.id.edt_cheque_number, "004512");
        type(form, R.id.edt_bank_name, "State Bank");
        click(form, R.id.btn_save_print);
        assertEquals(0, bill(bill.getBillId()).getRemainedAmount(), 0.001);
        assertEquals(1, bill(bill.getBillId()).getIsPaymentDone());
        Payment cheque = payments().get(1);
        assertEquals(300, cheque.getPaidAmount(), 0.001);
        // Cheque was chosen at spinner position 2 but is stored as type id 1, one below its
        // position.
        assertEquals(1, cheque.getPaymentTypeId());
        assertEquals("004512", cheque.getChequeNo());
        assertTrue(Shop.printed(printer).contains("Cheque"));
        // the paid bill leaves the remaining-payments list shown again
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof RemainPaymentFragment);
        assertEquals(0, rows(screen(), R.id.recycler_view));
    }

    @Test
    public void receiptIsSavedAsPdfWithoutAPrinter() throws Exception {
        start(false);
        Bill bill = creditBill(500);
        View form = paymentForm();
        pay(form, "500", 1);
        click(form, R.id.btn_save_print);

        // Without a printer the save-and-print button leads to the generate-PDF dialog; the
        // offered file name starts with Payment_1 and a date-time stamp.
        String pdf = savePdf(main, "Payment_1");
        assertTrue(pdf, pdf.contains(main.getString(R.string.paid_amount) + " 500.00"));
        assertTrue(pdf, pdf.contains(main.getString(R.string.customer_name) + " Meena Shah"));
        // The full 500 was paid, so the bill is marked done even though nothing was printed.
        assertEquals(1, bill(bill.getBillId()).getIsPaymentDone());
    }

    @Test
    public void withoutBluetoothPrintSavesTheRemainingAndPaymentListsAsPdf() throws Exception {
        // Robolectric's adapter shadow reports no Bluetooth for this test.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // a phone without Bluetooth
        start(false);
        creditBill(500);
        View form = paymentForm();
        pay(form, "200", 1);
        // The plain save button records the payment without printing and leaves 300 owing, so the
        // bill stays in the remaining list.
        click(form, R.id.btn_save);

        // With no Bluetooth, each list's print button goes to the PDF save, offered under the
        // names RemainPaymentList and PaymentList.
        click(open(main, R.id.tv_sidemenu_payment).getView(), R.id.btn_print);
        assertTrue(savePdf(main, "RemainPaymentList").contains("Meena Shah"));
        click(open(main, R.id.tv_sidemenu_payment_list).getView(), R.id.btn_print);
        assertTrue(savePdf(main, "PaymentList").contains("200.00"));
    }

    @Test
    public void emptyOrZeroAmountNoTypeAndChequeWithoutNumberOrBankAreRefused() throws Exception {
        start(false);
        Bill bill = creditBill(500);
        View form = paymentForm();
        String noAmount = main.getString(R.string.plz_enter_paid_amount);
        // An empty amount and zero both get the same "enter paid amount" error.
        for (String amount : new String[]{"", "0"}) {
            pay(form, amount, 1);
            click(form, R.id.btn_save);
            assertEquals(noAmount, error(form, R.id.edt_paid_amount));
        }

        // Position 0 of the type spinner is refused, and the error is set on the spinner's
        // selected row view.
        pay(form, "100", 0);
        click(form, R.id.btn_save);
        Spinner types = form.findViewById(R.id.sp_payment_type);
        assertEquals(main.getString(R.string.plz_select_payment_type), ((TextView) types.getSelectedView()).getError().toString());

        // Choosing cheque shows the cheque and bank block; the two fields are checked one at a
        // time, number first, then bank.
        pay(form, "100", 2); // cheque: its number and bank are asked for
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnr_cheque_bank).getVisibility());
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_cheque_utr_number), error(form, R.id.edt_cheque_number));
        type(form, R.id.edt_cheque_number, "004512");
        click(form, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_bank_name), error(form, R.id.edt_bank_name));

        // None of the refused attempts stored a payment or changed the balance.
        assertEquals(0, payments().size());
        assertEquals(500, bill(bill.getBillId()).getRemainedAmount(), 0.001);
    }

    @Test
    public void paymentListShowsThePaymentsBetweenTwoDatesAcrossMonthsAndSavesThemAsPdf() throws Exception {
        start(false);
        creditBill(500);
        View form = paymentForm();
        // Each payment of 100 gets its own date; pickDate takes 1-based months, so these are 10
        // Feb, 5 Mar and 2 Apr 2025.
        int[][] days = {{2025, 2, 10}, {2025, 3, 5}, {2025, 4, 2}};
        for (int[] day : days) {
            pay(form, "100", 1);
            pickDate(form.findViewById(R.id.edt_payment_date), day[0], day[1], day[2]);
            click(form, R.id.btn_save);
        }
        assertEquals(3, payments().size());

        View list = open(main, R.id.tv_sidemenu_payment_list).getView();
        pickDate(list.findViewById(R.id.edt_from), 2025, 3, 1);
        pickDate(list.findViewById(R.id.edt_to), 2025, 3, 15);
        click(list, R.id.btn_search);
        // The range 1 to 15 March holds only the 5 March payment, shown as dd/MM/yyyy.
        assertEquals(1, rows(list, R.id.recycler_view));
        assertEquals("05/03/2025", CatalogueScreens.text(row(list, R.id.recycler_view, 0), R.id.tv_date));

        click(list, R.id.btn_pdf);
        String pdf = savePdf(main, "PaymentList");
        assertTrue(pdf, pdf.contains("05/03/2025"));
        // The PDF carries only the filtered rows, so the February and April payments are left out.
        assertFalse(pdf, pdf.contains("10/02/2025") || pdf.contains("02/04/2025"));
    }
}
