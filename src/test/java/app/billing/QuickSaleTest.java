package app.billing;

import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.billing.db.PendingCartDao;
import app.billing.db.SoldItemsDao;
import app.billing.db.StockDao;
import app.billing2.Bill;
import app.billing2.BillItem;
import app.billing2.Product;
import app.util.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class QuickSaleTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container).getView();
    }

    /** Taps the first product on the shown category tab. */
    private static void tapProductOnTab(View home) {
        ViewPager pager = home.findViewById(R.id.viewPager);
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.lnr_item).performClick();
        TestSupport.idle();
    }

    @Test
    public void productFromTabIsBilledStockDeductedAndLabelPrintedOnTheScalePrinter() throws Exception {
        TestSupport.logIn();
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        BluetoothSocket labelPrinter = Shop.device("00:11:22:33:44:55");
        AppSettings.getInstance().setWeighingScaleAddress("00:11:22:33:44:55");
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(0);
        View home = home(main);

        tapProductOnTab(home);
        assertEquals("Ladoo", ((TextView) home.findViewById(R.id.tv_product_name)).getText().toString());
        type(home, R.id.edt_qty, "0.5");
        click(home, R.id.iv_add_to_cart);

        ArrayList<Bill> bills = Bills.all(app);
        assertEquals(1, bills.size());
        assertEquals(100, bills.get(0).getBillAmount(), 0.001);
        ArrayList<BillItem> sold = new SoldItemsDao(app).getItemsByBillId(bills.get(0).getBillId());
        assertEquals(0.5, sold.get(0).getSelectedQty(), 0);
        assertEquals(9.5, new StockDao(app).getByProductId(ladoo.getProductId()).getStock(), 0.0001);
        assertNull(new PendingCartDao(app).getActiveCart());
        String label = Shop.printed(labelPrinter);
        assertTrue(label, label.contains(String.format("%-19s %12s", "Ladoo", "000.500 K")));
        assertTrue(label, label.contains("\u001Dk\u0004000123000500\u0000"));
        // the label ends with the packed date and the expiry date, due days later
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, AppSettings.getInstance().getDueDays());
        assertTrue(label, label.endsWith(main.getString(R.string.pkd) + ": " + day.format(new Date()) + " "
                + main.getString(R.string.exp) + ": " + day.format(expiry.getTime()) + "\n\u000E"));
    }

    @Test
    public void scaleBytesShowAsTheWeightAndFillTheQuantityInTheChosenUnit() throws Exception {
        TestSupport.logIn();
        Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        BluetoothSocket scale = Shop.device("00:11:22:33:44:55");
        AppSettings.getInstance().setWeighingScaleAddress("00:11:22:33:44:55");
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(0);
        View home = home(main);
        tapProductOnTab(home);

        OutputStream feeder = shadowOf(scale).getInputStreamFeeder();
        feeder.write("  1.250 kg\r\n".getBytes());
        feeder.flush();
        TextView weight = main.findViewById(R.id.tv_weight);
        for (int i = 0; i < 500 && !weight.getText().toString().equals("001.250"); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertEquals("001.250", weight.getText().toString());
        assertEquals("1.25", ((EditText) home.findViewById(R.id.edt_qty)).getText().toString());

        ((Spinner) home.findViewById(R.id.sp_unit)).setSelection(0); // Gm
        TestSupport.idle();
        assertEquals("1250.0", ((EditText) home.findViewById(R.id.edt_qty)).getText().toString());
    }

    @Test
    public void scaleWeightShowsOnTheScreenRecreatedByARotation() throws Exception {
        TestSupport.freshProcess();
        TestSupport.logIn();
        AppSettings.getInstance().setWeighingScaleAddress("00:11:22:33:44:55");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Shop.awaitConnected(0);

        controller.recreate();
        ShadowBluetoothDevice.reset(); // the rotated screen connects the scale anew, on a new socket
        BluetoothSocket scale = Shop.device("00:11:22:33:44:55");
        Shop.awaitConnected(0);
        OutputStream feeder = shadowOf(scale).getInputStreamFeeder();
        feeder.write("  1.250 kg\r\n".getBytes());
        feeder.flush();
        TextView weight = controller.get().findViewById(R.id.tv_weight);
        for (int i = 0; i < 500 && !weight.getText().toString().equals("001.250"); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertEquals("001.250", weight.getText().toString());
    }

    @Test
    public void gramsSoldOfAProductKeptInKgAreDeductedFromItsStockInKg() throws Exception {
        TestSupport.logIn();
        Product ladoo = Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        View home = home(TestSupport.startMain());
        tapProductOnTab(home);
        ((Spinner) home.findViewById(R.id.sp_unit)).setSelection(0); // Gm
        TestSupport.idle();
        type(home, R.id.edt_qty, "250");
        click(home, R.id.iv_add_to_cart);

        assertEquals(1, Bills.all(app).size());
        assertEquals(9.75, new StockDao(app).getByProductId(ladoo.getProductId()).getStock(), 0.0001);
    }

    @Test
    public void saleIsRefusedWithoutProductQuantityOrRate() throws Exception {
        TestSupport.logIn();
        Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        MainActivity main = TestSupport.startMain();
        View home = home(main);
        EditText qty = home.findViewById(R.id.edt_qty), rate = home.findViewById(R.id.edt_rate);

        click(home, R.id.iv_add_to_cart);
        assertEquals(main.getString(R.string.plz_select_product),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        tapProductOnTab(home);
        assertEquals("200.00", rate.getText().toString());
        for (String badQty : new String[]{"", "0"}) {
            type(home, R.id.edt_qty, badQty);
            click(home, R.id.iv_add_to_cart);
            assertEquals(main.getString(R.string.plz_enter_valid_qty), String.valueOf(qty.getError()));
        }
        type(home, R.id.edt_qty, "1");
        for (String badRate : new String[]{"", "0"}) {
            type(home, R.id.edt_rate, badRate);
            click(home, R.id.iv_add_to_cart);
            assertEquals(main.getString(R.string.plz_enter_valid_rate), String.valueOf(rate.getError()));
        }
        assertEquals(0, Bills.all(app).size());
    }

    @Test
    public void productFoundBySearchPrintsTheChosenLabelStyleOnTheSecondPrinter() throws Exception {
        TestSupport.logIn();
        Shop.addProduct(app, "Sweets", "Ladoo", 200, 1, 1, "000123", 0, 10);
        BluetoothSocket printer = Shop.device("00:11:22:33:44:66");
        AppSettings.getInstance().setPrinterAddress("00:11:22:33:44:66");
        AppSettings.getInstance().setConnectionType(3); // the second device only
        MainActivity main = TestSupport.startMain();
        Shop.awaitConnected(1);
        View home = home(main);
        click(home, R.id.iv_search);
        type(home, R.id.edt_search, "lad");
        RecyclerView found = home.findViewById(R.id.lnr_search).findViewById(R.id.recycler_view);

        String[] barcodes = {"000123" + "000750", "000123" + "00750" + "020000"}; // style 1: qty; style 2: qty and price
        for (int style = 1; style <= 2; style++) {
            AppSettings.getInstance().setLabelPrintTypeIndex(style);
            found.getChildAt(0).findViewById(R.id.lnr_item).performClick();
            TestSupport.idle();
            type(home, R.id.edt_qty, "0.75");
            click(home, R.id.iv_checkout);

            assertEquals(150, Bills.all(app).get(style - 1).getBillAmount(), 0.001);
            String label = Shop.printed(printer);
            assertTrue(label, label.startsWith("Ladoo\n"));
            assertTrue(label, label.contains("\u001Dk\u0004" + barcodes[style - 1] + "\u0000"));
        }
    }
}
