/*
 * Robolectric tests that drive the cart and checkout screens of MainActivity from its side menu
 * after a test login. Products, carts and customers are seeded through the Shop helpers and the
 * DAOs. Each test then checks what the screen shows and what BillingDao, SoldItemsDao, CartDao,
 * ProductDao and PendingCartDao hold afterwards. Printers and the customer display are fake
 * Bluetooth sockets from Shop.device, and Shop.printed returns what each one received. Receipts
 * saved as PDF go through the name dialog and an ACTION_CREATE_DOCUMENT result pointing at a temp
 * file, whose first page is read back with iText.
 */
package app.billing;

import static app.billing.CatalogueScreens.dialog;
import static app.billing.CatalogueScreens.dialogMessage;
import static app.billing.CatalogueScreens.press;
import static app.billing.CatalogueScreens.row;
import static app.billing.CatalogueScreens.text;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.billing.db.BillingDao;
import app.billing.db.CartDao;
import app.billing.db.CustomerDao;
import app.billing.db.ProductDao;
import app.billing.db.SoldItemsDao;
import app.billing.db.PendingCartDao;
import app.billing.db.StockDao;
import app.billing2.Bill;
import app.billing2.Cart;
import app.billing2.Customer;
import app.billing2.Product;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cartShowsItsItemsAndTotalDeletesOneAndClears() throws Exception {
        TestSupport.logIn();
        // The product sets up Ladoo at 200 a Kg with no GST and stock 10, and Soap at 50 a piece
        // with 18% GST added on top and stock 5; later tests reuse these numbers.
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        Cart cart = Shop.fillCart(app, ladoo, 0.5, soap, 2.0);
        MainActivity main = TestSupport.startMain();
        View screen = TestSupport.open(main, R.id.tv_sidemenu_cart).getView();
        String rs = AppSettings.getInstance().getCurrencySymbol();

        assertEquals(rs + "218.00/-", text(screen, R.id.tv_total)); // 100 + 100 with 18% GST on top
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        // Row 0 is Ladoo, so once the delete is confirmed only Soap remains: 2 x 50 plus 18 GST
        // gives 118.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(rs + "118.00/-", text(screen, R.id.tv_total));
        assertEquals("Soap", new CartDao(app).getByCartId(cart.getCartId()).get(0).getProductName());
        assertEquals(1, new CartDao(app).getByCartId(cart.getCartId()).size());

        // Clearing has to empty the cart's items and also drop the pending cart, so that no active
        // cart is left behind.
        click(screen, R.id.btn_clear_cart);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, new CartDao(app).getByCartId(cart.getCartId()).size());
        assertNull(new PendingCartDao(app).getActiveCart());
    }

    /**
     * A cancelled delete rebinds the row. The test checks that a later quantity change still
     * pushes the total to the display only once.
     */
    @Test
    public void aRowKeptAfterAnAskedDeleteSendsTheTotalToTheDisplayOncePerChange() throws Exception {
        TestSupport.logIn();
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        Shop.fillCart(app, ladoo, 0.5, soap, 2.0);
        BluetoothSocket display = Shop.device("00:11:22:33:44:55");
        AppSettings.getInstance().setWeighingScaleAddress("00:11:22:33:44:55"); // the first device shows the cart's total
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(0);
        View screen = TestSupport.open(main, R.id.tv_sidemenu_cart).getView();

        // Each cancelled delete is followed by a drain of the display socket. The later read then
        // holds only what the quantity change sent.
        for (int i = 0; i < 2; i++) {
            row(screen, R.id.recycler_view, 0).findViewById(R.id.iv_delete).performClick();
            press(AlertDialog.BUTTON_NEGATIVE); // the row is kept and shown again
            Shop.printed(display);
        }
        // Ladoo goes from 0.5 to 1 Kg, so the total becomes 200 + 118 = 318.
        type(row(screen, R.id.recycler_view, 0), R.id.edt_qty, "1");

        String sent = Shop.printed(display);
        assertEquals(sent, 1, sent.split("\u00fb", -1).length - 1);
        assertTrue(sent, sent.contains("318.00"));
        assertEquals(AppSettings.getInstance().getCurrencySymbol() + "318.00/-", text(screen, R.id.tv_total));
    }

    @Test
    public void plusAndMinusStepAKgLineBy1AndAGmLineBy1000() throws Exception {
        TestSupport.logIn();
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        // Kaju is priced per 1000 Gm, so 500 Gm is worth 500 and Ladoo's 0.5 Kg is worth 100.
        Product kaju = Shop.addProduct(app, "Sweets", "Kaju", 1000, 1000, 0, "000124", 0, 5000);
        Shop.fillCart(app, ladoo, 0.5, kaju, 500.0);
        MainActivity main = TestSupport.startMain();
        View screen = TestSupport.open(main, R.id.tv_sidemenu_cart).getView();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View kg = list.getChildAt(0), gm = list.getChildAt(1);
        assertEquals("Kg", text(kg, R.id.tv_unit));
        assertEquals("Gm", text(gm, R.id.tv_unit));

        // One plus adds 1 to the Kg line and 1000 to the Gm line. That gives 1.5 x 200 = 300 and
        // 1500 Gm = 1500, so the total is 1800 with no GST on either product.
        click(kg, R.id.iv_plus);
        click(gm, R.id.iv_plus);
        assertEquals("1.50", text(kg, R.id.edt_qty));
        assertEquals("1500.00", text(gm, R.id.edt_qty));
        assertEquals(AppSettings.getInstance().getCurrencySymbol() + "1800.00/-", text(screen, R.id.tv_total));
        // One minus on each line undoes the step, bringing both back to their starting quantities.
        click(kg, R.id.iv_minus);
        click(gm, R.id.iv_minus);
        assertEquals("0.50", text(kg, R.id.edt_qty));
        assertEquals("500.00", text(gm, R.id.edt_qty));
    }

    @Test
    public void checkoutIsRefusedForZeroQuantityAndForShortOrMissingStock() throws Exception {
        TestSupport.logIn();
        // Soap is stocked with only 1 piece while the cart holds 2. The first refusal therefore
        // has to come from the zero quantity check, not the stock check.
        Product soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 0, 1);
        Shop.fillCart(app, soap, 2.0);
        MainActivity main = TestSupport.startMain();
        View screen = TestSupport.open(main, R.id.tv_sidemenu_cart).getView();
        EditText qty = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.edt_qty);

        qty.setText("0");
        click(screen, R.id.btn_checkout);
        assertEquals(main.getString(R.string.plz_enter_correct_qty), dialogMessage());

        qty.setText("2");
        // The short-stock alert only appears once this setting is on; it is prefixed with the
        // product name.
        AppSettings.getInstance().setStockNotAvailableEnabled(true); // only 1 in stock
        click(screen, R.id.btn_checkout);
        assertEquals("Soap " + main.getString(R.string.check_stock_alert), dialogMessage());

        // With the stock row gone, checkout gives a different alert asking for stock to be added.
        new StockDao(app).deleteByProductId(soap.getProductId());
        click(screen, R.id.btn_checkout);
        assertEquals("Soap " + main.getString(R.string.add_stock_alert), dialogMessage());
        // After all three refusals the app must still show the cart; checkout never opened.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof CartFragment);
    }

    @Test
    public void checkoutIsRefusedWhenTwoHalfUnitLinesTogetherPassTheStock() throws Exception {
        TestSupport.logIn();
        // Stock is 0.9 Kg and each line is 0.5, so each line fits on its own. Only their sum of
        // 1.0 is over the stock, which means the check has to add lines of the same product
        // together.
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 0.9);
        Shop.fillCart(app, ladoo, 0.5, ladoo, 0.5);
        AppSettings.getInstance().setStockNotAvailableEnabled(true);
        MainActivity main = TestSupport.startMain();
        click(TestSupport.open(main, R.id.tv_sidemenu_cart).getView(), R.id.btn_checkout);
        assertEquals("Ladoo " + main.getString(R.string.check_stock_alert), dialogMessage());
    }

    /**
     * Set by stockTheShop and read by the tests that call it.
     */
    private Product ladoo, soap;

    /** Ladoo (200/kg, no GST) and Soap (50/pc, 18% GST on top) with stock, and a customer, as their screens save them. */
    private void stockTheShop() {
        TestSupport.logIn();
        ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        soap = Shop.addProduct(app, "Soaps", "Soap", 50, 1, 2, "000456", 18, 5);
        Customer ravi = new Customer();
        // The new id is one above the current maximum, so it cannot collide with a customer that
        // is already stored.
        ravi.setCustomerId((int) new CustomerDao(app).getMaxId() + 1);
        ravi.setName("Ravi Shah");
        ravi.setNumber("9876543210");
        new CustomerDao(app).insert(ravi);
    }

    /** Opens the cart from the side menu and goes to checkout. */
    private static View checkout(MainActivity main) {
        click(TestSupport.open(main, R.id.tv_sidemenu_cart).getView(), R.id.btn_checkout);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        // Reaching CheckoutFragment shows that the cart passed its quantity and stock checks.
        assertTrue(shown instanceof CheckoutFragment);
        return shown.getView();
    }

    @Test
    public void checkoutSavesTheBillWithChargesDiscountAndChangeAndPrintsTheReceipt() throws Exception {
        stockTheShop();
        BluetoothSocket printer = Shop.device("00:11:22:33:44:66");
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3); // the receipt printer only
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(1);
        Cart cart = Shop.fillCart(app, ladoo, 0.5, soap, 2.0);
        View screen = checkout(main);
        String rs = AppSettings.getInstance().getCurrencySymbol();

        ((Spinner) screen.findViewById(R.id.sp_customer_name)).setSelection(1);
        // Idling lets the spinner's selection callback run before the number field is read.
        TestSupport.idle();
        assertEquals("9876543210", text(screen, R.id.edt_customer_number));
        type(screen, R.id.edt_packing_charge, "10");
        type(screen, R.id.edt_delivery_charge, "20");
        type(screen, R.id.edt_discount, "10"); // percent
        type(screen, R.id.edt_change, "300");
        // Discount is 10% of 218 = 21.80, and the 10 packing and 20 delivery charges are added.
        assertEquals(rs + "226.20/-", text(screen, R.id.tv_grand_total)); // 218 + 30 - 21.80
        // The change returned is 300 - 226.20 = 73.80, and the saved bill keeps no amount
        // remaining.
        assertEquals(rs + "73.80", text(screen, R.id.tv_return));
        click(screen, R.id.btn_print);

        Bill bill = Bills.all(app).get(0);
        assertEquals(226.2, bill.getBillAmount(), 0.001);
        assertEquals(21.8, bill.getDiscount(), 0.001);
        assertEquals(30, bill.getPackingCharge() + bill.getDeliveryCharge(), 0.001);
        assertEquals("Ravi Shah", bill.getCustomerName());
        assertEquals(0, bill.getRemainedAmount(), 0);
        assertEquals(2, new SoldItemsDao(app).getItemsByBillId(bill.getBillId()).size());
        // Stock goes down by the quantities sold: 10 - 0.5 for Ladoo and 5 - 2 for Soap.
        assertEquals(9.5, new ProductDao(app).getProductById(ladoo.getProductId()).getStock(), 0.0001);
        assertEquals(3, new ProductDao(app).getProductById(soap.getProductId()).getStock(), 0.0001);
        assertNull(new PendingCartDao(app).getActiveCart());
        assertEquals(0, new CartDao(app).getByCartId(cart.getCartId()).size());

        String receipt = Shop.printed(printer);
        // On the default receipt the Soap line shows its amount with GST, 100 + 18 = 118.
        assertTrue(receipt, receipt.contains(String.format("%-10s %10s %10s", "Soap", "2.00x50.00", "118.00")));
        assertTrue(receipt, receipt.contains("CGST:9.00%"));
        assertTrue(receipt, receipt.contains(main.getString(R.string.gst_summary)));
        // GST summary row for the 18% slab: 9% CGST and 9% SGST on 100 give 9.00 each, 18.00 in
        // total.
        assertTrue(receipt, receipt.contains(String.format("%6s %7s %7s %9s", "18.00", "9.00", "9.00", "18.00")));
        assertTrue(receipt, receipt.contains(String.format("%-13s: %17s", main.getString(R.string.discount), "21.80")));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof BillingFragment);
    }

    @Test
    public void receiptOfBillType2ListsGstBySlabAndType3LeavesGstOut() throws Exception {
        stockTheShop();
        BluetoothSocket printer = Shop.device("00:11:22:33:44:66");
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3);
        AppSettings.getInstance().setGstNumber("24ABCDE1234F1Z5");
        // With the discount entered as an amount, 18 off 118 gives a bill amount of exactly 100.
        AppSettings.getInstance().setDiscountIndex(1); // discount as an amount
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(1);

        AppSettings.getInstance().setBillPrintType(main.getString(R.string.type_2));
        Shop.fillCart(app, soap, 2.0);
        View screen = checkout(main);
        type(screen, R.id.edt_discount, "18");
        click(screen, R.id.btn_print);
        assertEquals(100, Bills.all(app).get(0).getBillAmount(), 0.001);
        String receipt = Shop.printed(printer);
        assertTrue(receipt, receipt.contains(String.format("%-10s %-10s %-10s", "GST:18.0%", "CGST:9.0%", "SGST:9.0%")));
        assertTrue(receipt, receipt.contains(main.getString(R.string.gst_summary)));
        assertTrue(receipt, receipt.contains("24ABCDE1234F1Z5"));

        // Each bill empties the cart, so the cart is filled again before the type 3 checkout.
        AppSettings.getInstance().setBillPrintType(main.getString(R.string.type_3));
        Shop.fillCart(app, soap, 2.0);
        click(checkout(main), R.id.btn_print);
        receipt = Shop.printed(printer);
        // Type 3 prints the line amount without GST and leaves out the GST summary and the shop's
        // GST number.
        assertTrue(receipt, receipt.contains(String.format("%-10s %10s %10s", "Soap", "2.00x50.00", "100.00")));
        assertFalse(receipt, receipt.contains(main.getString(R.string.gst_summary)));
        assertFalse(receipt, receipt.contains("24ABCDE1234F1Z5"));
    }

    @Test
    public void withNoPrinterTheReceiptIsSavedAsAPdfThroughTheSaveDialog() throws Exception {
        stockTheShop();
        MainActivity main = TestSupport.startMain();
        Shop.fillCart(app, soap, 2.0);
        click(checkout(main), R.id.btn_print);
        long billId = Bills.all(app).get(0).getBillId();

        AlertDialog save = dialog();
        EditText name = (EditText) shadowOf(save).getView();
        // The suggested file name starts with Bill_ and the new bill's id.
        assertTrue(name.getText().toString().startsWith("Bill_" + billId + "_"));
        name.setText("receipt");
        // A name without .pdf is refused with an error on the field, and the dialog is not
        // accepted.
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.plz_enter_valid_pdf_name), String.valueOf(name.getError()));
        name.setText("receipt.pdf");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        Intent create = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("receipt.pdf", create.getStringExtra(Intent.EXTRA_TITLE));
        File pdf = File.createTempFile("receipt", ".pdf");
        // Answering the create-document request with the temp file's Uri lets the app write the
        // PDF into that file, which is then read back.
        shadowOf(main).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        TestSupport.idle();

        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getAbsolutePath()), 1);
        assertTrue(text, text.contains(main.getString(R.string.billing_details)));
        assertTrue(text, text.contains("Soap"));
        assertTrue(text, text.contains("118.00"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container) instanceof BillingFragment);
    }

    @Test
    public void billOfType3SavedAsPdfShowsEachItemsAmount() throws Exception {
        stockTheShop();
        MainActivity main = TestSupport.startMain();
        AppSettings.getInstance().setBillPrintType(main.getString(R.string.type_3));
        Shop.fillCart(app, soap, 2.0);
        click(checkout(main), R.id.btn_print);

        String pdf = MoneyScreens.savePdf(main, "Bill_" + Bills.all(app).get(0).getBillId());
        // In a type 3 PDF each item line shows its quantity with unit, its price and its amount
        // without GST.
        assertTrue(pdf, pdf.contains("2.00Pcs x 50.00 100.00"));
    }

    @Test
    public void creditBillNeedsACustomerNumberAndTheFreeTierStopsAt20Bills() throws Exception {
        stockTheShop();
        MainActivity main = TestSupport.startMain();
        Shop.fillCart(app, soap, 2.0);
        View screen = checkout(main);

        ((Spinner) screen.findViewById(R.id.sp_payment)).setSelection(1); // credit
        TestSupport.idle();
        type(screen, R.id.edt_customer_number, "");
        click(screen, R.id.btn_save);
        assertEquals(main.getString(R.string.plz_enter_customer_number),
                String.valueOf(((EditText) screen.findViewById(R.id.edt_customer_number)).getError()));
        // An empty number keeps the save from going through, so no bill is stored.
        assertEquals(0, Bills.all(app).size());

        // Twenty bare bills are stored directly. The next save would be the 21st.
        for (int i = 0; i < 20; i++) {
            Bill sold = new Bill();
            sold.setBillDate("2024-03-10 10:15:00");
            sold.setCustomerId(1);
            new BillingDao(app).insertBill(sold);
        }
        type(screen, R.id.edt_customer_number, "9876543210");
        click(screen, R.id.btn_save);
        assertEquals(String.format(main.getString(R.string.max_bill_limit), 20), dialogMessage());
        // The refused save stores nothing, so the count stays at twenty.
        assertEquals(20, new BillingDao(app).getBillCount());
    }
}
