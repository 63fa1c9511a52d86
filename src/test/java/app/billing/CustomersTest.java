/*
 * These tests drive the customer hub reached from the side menu. Helpers reopen the hub and pick
 * one of its entries, then read whatever fragment now fills the main container. The tests add
 * customers through the form, list and search them, and edit one; the edited name and number must
 * reach that customer's bills and payments. They also filter one customer's bills by date and save
 * them as a PDF, confirm before deleting, and refuse a form with empty required fields. Bills are
 * written straight through BillingDao, shaped as a credit sale.
 */
package app.billing;

import static app.billing.CatalogueScreens.error;
import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.row;
import static app.billing.CatalogueScreens.rows;
import static app.billing.CatalogueScreens.text;
import static app.billing.MoneyScreens.pickDate;
import static app.billing.MoneyScreens.savePdf;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.billing.db.BillingDao;
import app.billing.db.CustomerDao;
import app.billing.db.PaymentDao;
import app.billing2.Bill;
import app.billing2.Customer;
import app.billing2.Payment;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.startMain();
    }

    /** The hub's "add customer" form, filled and saved. */
    private void addCustomer(String name, String billingName, String city) {
        // Reopening the hub each time lets the helper be called several times in a row.
        click(open(main, R.id.tv_sidemenu_customers).getView(), R.id.tv_add_customer);
        View form = screen();
        type(form, R.id.edt_name, name);
        type(form, R.id.edt_number, "9800000001");
        type(form, R.id.edt_billing_name, billingName);
        type(form, R.id.edt_address, "1 Market Road");
        type(form, R.id.edt_city, city);
        click(form, R.id.btn_save);
    }

    /**
     * Must be read again after every navigation, since the hub, form and lists replace one another
     * in the container.
     */
    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
    }

    private View customerList() {
        click(open(main, R.id.tv_sidemenu_customers).getView(), R.id.tv_customers);
        return screen();
    }

    /** A credit bill as CheckoutFragment stores it. */
    static Bill creditBill(MainActivity main, Customer customer, String date, double amount) {
        Bill bill = new Bill();
        bill.setBillDate(date);
        bill.setTotal(amount);
        bill.setBillAmount(amount);
        // Nothing is paid yet, so the whole amount is still owed.
        bill.setRemainedAmount(amount);
        bill.setPaymentOptionId(1);
        // Option index 1 of the payment options array, matching payment option id 1.
        bill.setPaymentOption(main.getResources().getStringArray(R.array.payment_options)[1]);
        bill.setCustomerId(customer.getCustomerId());
        bill.setCustomerName(customer.getName());
        bill.setCustomerNumber(customer.getNumber());
        // insertBill returns the new row id as a long; it is narrowed to int to become the bill
        // id.
        bill.setBillId((int) new BillingDao(main).insertBill(bill));
        return bill;
    }

    @Test
    public void customerAddedFromTheHubIsListedAndFoundBySearch() {
        addCustomer("Meena Shah", "Shah Traders", "Surat");
        addCustomer("Ravi Rao", "Rao Stores", "Pune");

        // The shipped customer takes id 1, so the first customer added here gets id 2.
        Customer meena = new CustomerDao(main).getById(2);
        assertEquals("Meena Shah", meena.getName());
        assertEquals("Shah Traders", meena.getBillingName());
        assertEquals("Surat", meena.getCity());
        View list = customerList();
        assertEquals(3, rows(list, R.id.recycler_view)); // with the shipped "Common"

        // Lower-case search text still finds the matching customer, so the filter ignores case and
        // leaves one row.
        type(list, R.id.edt_search, "rao");
        assertEquals(1, rows(list, R.id.recycler_view));
        assertEquals("Rao Stores", text(row(list, R.id.recycler_view, 0), R.id.tv_billing_name));
    }

    @Test
    public void editedCustomerNameReachesTheirBillsPaymentsAndOrders() {
        addCustomer("Meena Shah", "Shah Traders", "Surat");
        Customer meena = new CustomerDao(main).getById(2);
        Bill bill = creditBill(main, meena, "2025-03-10 10:00:00", 500);
        Payment payment = new Payment();
        payment.setBillId(bill.getBillId());
        payment.setCustomerId(meena.getCustomerId());
        payment.setCustomerName(meena.getName());
        payment.setPaymentDate("2025-03-11 00:00:00");
        new PaymentDao(main).insertPayment(payment);

        View list = customerList();
        // Row 0 is the shipped customer, so row 1 is the one added here.
        row(list, R.id.recycler_view, 1).findViewById(R.id.iv_edit).performClick();
        TestSupport.idle();
        View form = screen();
        assertEquals("Meena Shah", text(form, R.id.edt_name));
        type(form, R.id.edt_name, "Meena Patel");
        type(form, R.id.edt_number, "9800000009");
        click(form, R.id.btn_save);

        assertEquals("Meena Patel", new CustomerDao(main).getById(2).getName());
        // The bill and payment were stored with the old name and number, so finding the new ones
        // here shows that saving the form rewrote them.
        List<Bill> bills = new BillingDao(main).getBillsBetweenDates("2025-03-01 00:00:00", "2025-03-31 23:59:59");
        assertEquals("Meena Patel", bills.get(0).getCustomerName());
        assertEquals("9800000009", bills.get(0).getCustomerNumber());
        Payment paid = new PaymentDao(main).getPayments("2025-03-01 00:00:00", "2025-03-31 23:59:59").get(0);
        assertEquals("Meena Patel", paid.getCustomerName());
        assertEquals("9800000009", paid.getCustomerNumber());
        // the customer's orders are found under the new name
        assertEquals(1, new BillingDao(main).getBillsByCustomerNameBetweenDates("2025-03-01 00:00:00", "2025-03-31 23:59:59", "Meena Patel").size());
    }

    @Test
    public void customerOrdersListsTheirBillsBetweenTwoDatesAndSavesThemAsPdf() throws Exception {
        addCustomer("Meena Shah", "Shah Traders", "Surat");
        addCustomer("Ravi Rao", "Rao Stores", "Pune");
        // Only the first bill matches both the chosen customer and the month; the second falls
        // outside the dates and the third belongs to the other customer.
        Bill march = creditBill(main, new CustomerDao(main).getById(2), "2025-03-10 10:00:00", 500);
        creditBill(main, new CustomerDao(main).getById(2), "2025-01-05 10:00:00", 70);
        creditBill(main, new CustomerDao(main).getById(3), "2025-03-12 10:00:00", 90);

        click(open(main, R.id.tv_sidemenu_customers).getView(), R.id.tv_customer_orders);
        View orders = screen();
        ((Spinner) orders.findViewById(R.id.sp_customer_name)).setSelection(1);
        TestSupport.idle();
        pickDate(orders.findViewById(R.id.edt_from), 2025, 3, 1);
        pickDate(orders.findViewById(R.id.edt_to), 2025, 3, 31);
        click(orders, R.id.btn_search);
        assertEquals(1, rows(orders, R.id.recycler_view));
        assertEquals(march.getBillId() + "", text(row(orders, R.id.recycler_view, 0), R.id.tv_bill_no));

        click(orders, R.id.btn_print); // no printer connected: offered as a PDF
        String pdf = savePdf(main, "BillList");
        // The PDF header carries the customer's name followed by a dash, and their number from the
        // form.
        assertTrue(pdf, pdf.contains("Meena Shah -") && pdf.contains("9800000001"));
        assertTrue(pdf, pdf.contains("2025-03-10 10:00:00"));
        assertFalse(pdf, pdf.contains("Ravi") || pdf.contains("2025-01-05"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheCustomer() {
        addCustomer("Meena Shah", "Shah Traders", "Surat");
        View list = customerList();

        row(list, R.id.recycler_view, 1).findViewById(R.id.iv_delete).performClick();
        // Declining the confirmation leaves both the shipped customer and the new one.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, new CustomerDao(main).getAll().size());

        row(list, R.id.recycler_view, 1).findViewById(R.id.iv_delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(new CustomerDao(main).getById(2));
        // The list refreshes after deletion, leaving only the shipped customer's row.
        assertEquals(1, rows(list, R.id.recycler_view));
    }

    @Test
    public void eachEmptyRequiredFieldIsRefused() {
        click(open(main, R.id.tv_sidemenu_customers).getView(), R.id.tv_add_customer);
        View form = screen();
        // One save with everything empty puts an error on every required field at once, not only
        // on the first.
        click(form, R.id.btn_save);

        assertEquals(main.getString(R.string.plz_enter_name), error(form, R.id.edt_name));
        assertEquals(main.getString(R.string.plz_enter_number), error(form, R.id.edt_number));
        // Billing name reuses the same message as name.
        assertEquals(main.getString(R.string.plz_enter_name), error(form, R.id.edt_billing_name));
        assertEquals(main.getString(R.string.plz_enter_address), error(form, R.id.edt_address));
        assertEquals(main.getString(R.string.plz_enter_city), error(form, R.id.edt_city));
        // Nothing was stored beyond the shipped customer, and the form stays open.
        assertEquals(1, new CustomerDao(main).getAll().size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof CustomerFormFragment);
    }
}
