package app.billing;

import static app.billing.CatalogueScreens.dialog;
import static app.billing.CatalogueScreens.dialogMessage;
import static app.billing.CatalogueScreens.press;
import static com.alrelix.developer.biller.TestSupport.click;
import static com.alrelix.developer.biller.TestSupport.idle;
import static com.alrelix.developer.biller.TestSupport.open;
import static com.alrelix.developer.biller.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.DeviceListActivity;
import com.alrelix.developer.biller.MainActivity;
import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import app.billing2.CartItem;
import app.billing2.Product;
import app.util.AppSettings;
import app.util.ScreenTracker;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ScreenTracker.bluetoothPermission);
        main = TestSupport.startMain();
        screen = open(main, R.id.tv_sidemenu_settings).getView();
    }

    /** The user picks a bonded device in DeviceListActivity, started from the settings row. */
    private BluetoothDevice pair(int row, String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        click(screen, row);
        Intent started = shadowOf(main).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        shadowOf(main).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return device;
    }

    /** The reconnect icon on the home screen connects the paired devices a second later. */
    private static void reconnect(MainActivity main, int slot) throws InterruptedException {
        click(main.getWindow().getDecorView(), R.id.iv_reconnect);
        Shop.awaitConnected(slot);
    }

    @Test
    public void printSettingsAreSavedAndUsedOnTheNextLabel() throws Exception {
        click(screen, R.id.tv_header_footer);
        AlertDialog headerFooter = dialog();
        ((EditText) headerFooter.findViewById(R.id.edt_header)).setText("Ram Stores");
        ((EditText) headerFooter.findViewById(R.id.edt_footer1)).setText("Thank you");
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen, R.id.lnr_print_count);
        ((EditText) dialog().findViewById(R.id.edt_item)).setText("2");
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen, R.id.lnr_barcode_length);
        ((EditText) dialog().findViewById(R.id.edt_item)).setText("123");
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen, R.id.lnr_gst_number);
        ((EditText) dialog().findViewById(R.id.edt_item)).setText("24ABCDE1234F1Z5");
        press(AlertDialog.BUTTON_POSITIVE);
        click(screen, R.id.sw_barcode_prefix);
        type(screen, R.id.edt_barcode_prefix, "21");
        type(screen, R.id.edt_height, "80");
        type(screen, R.id.edt_width, "2");
        type(screen, R.id.edt_hri_position, "0");
        type(screen, R.id.edt_barcode_type, "67");
        type(screen, R.id.edt_products_expiry, "10");
        ((Spinner) screen.findViewById(R.id.sp_label_print_type)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.sp_discount)).setSelection(1);
        idle();

        AppSettings settings = AppSettings.getInstance();
        assertEquals("Ram Stores", settings.getHeader());
        assertEquals(2, settings.getPrintCount());
        assertEquals(12, settings.getBarcodeLength());
        assertEquals("24ABCDE1234F1Z5", settings.getGstNumber());
        assertEquals(1, settings.getDiscountIndex());
        assertEquals(10, settings.getDueDays());

        // a label printer paired as the primary device, and a product sold on the home screen
        BluetoothDevice printer = pair(R.id.lnr_weighing_scale, "00:11:22:33:44:55", "Label printer");
        BluetoothSocket socket = Shop.device(printer.getAddress());
        Product product = new Product();
        product.setProductId(1);
        product.setCategoryId(1);
        product.setProductName("Rice");
        product.setCategoryName("Grain");
        product.setPrice(40);
        product.setQty(1);
        product.setUnitId(1);
        product.setUnitName("kg");
        product.setBarcode("000123");
        MainActivity.getProductDao(main).insertProduct(product);
        View home = open(main, R.id.tv_sidemenu_home).getView();
        reconnect(main, 0);

        click(home, R.id.iv_search);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).findViewById(R.id.lnr_item).performClick();
        type(home, R.id.edt_qty, "1.5");
        click(home, R.id.iv_checkout);
        String printed = Shop.printed(socket);
        // label style 2: prefix, barcode, quantity and price in the barcode data
        String label = "\u001Dh\u0050\u001Dw\u0002\u001DH\u0000\u001Dk\u0043" + "21" + "000123" + "01500" + "004000" + "\u0000";
        assertTrue(printed, printed.contains("Ram Stores"));
        assertTrue(printed, printed.contains(label));
        assertTrue(printed, printed.contains("Thank you"));
        assertEquals(2, printed.split("\u001Dk", -1).length - 1);
        assertEquals("24ABCDE1234F1Z5", MainActivity.getBillingDao(main).getBillsBetweenDates("2000-01-01 00:00:00", "2100-01-01 00:00:00").get(0).getGstNumber());
    }

    @Test
    public void withoutGstTypeClearsTheGstFieldsAfterItsConfirmation() {
        Product product = new Product();
        product.setProductId(1);
        product.setProductName("Oil");
        product.setCgst(2.5);
        product.setSgst(2.5);
        product.setIsGstIncluded(1);
        MainActivity.getProductDao(main).insertProduct(product);
        CartItem item = new CartItem();
        item.setProductId(1);
        item.setProductName("Oil");
        item.setCgst(2.5);
        item.setGstAmount(5);
        MainActivity.getCartDao(main).insert(item);

        click(screen, R.id.lnr_bill_print_type);
        AlertDialog types = dialog();
        types.findViewById(R.id.rb_print_type_3).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.without_gst_confirmation), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(main.getString(R.string.type_3), AppSettings.getInstance().getBillPrintType());
        assertEquals(main.getString(R.string.type_3), ((TextView) screen.findViewById(R.id.tv_bill_print_type)).getText().toString());
        Product reset = MainActivity.getProductDao(main).getProductById(1);
        assertEquals(0, reset.getCgst() + reset.getSgst(), 0);
        assertEquals(0, reset.getIsGstIncluded());
        CartItem resetItem = MainActivity.getCartDao(main).getByCartId(0).get(0);
        assertEquals(0, resetItem.getCgst() + resetItem.getGstAmount(), 0);
    }

    @Test
    public void scaleAndPrinterArePairedAndTheReconnectIconConnectsThePrinterOnly() throws Exception {
        BluetoothDevice scale = pair(R.id.lnr_weighing_scale, "00:11:22:33:44:55", "Scale");
        BluetoothDevice printer = pair(R.id.lnr_printer, "66:77:88:99:AA:BB", "Printer");
        ((Spinner) screen.findViewById(R.id.sp_connect)).setSelection(3);
        click(screen, R.id.sw_auto_connect_bluetooth);
        idle();

        AppSettings settings = AppSettings.getInstance();
        assertEquals("Scale\n00:11:22:33:44:55", ((TextView) screen.findViewById(R.id.tv_weighing_scale)).getText().toString());
        assertEquals("Printer\n66:77:88:99:AA:BB", ((TextView) screen.findViewById(R.id.tv_printer)).getText().toString());
        assertEquals(scale.getAddress(), settings.getPrimaryDeviceAddress());
        assertEquals(printer.getAddress(), settings.getSecondaryDeviceAddress());
        assertEquals(3, settings.getConnectionMode());
        assertFalse(settings.isAutoReconnectEnabled());

        open(main, R.id.tv_sidemenu_home);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_reconnect).getVisibility());
        // connection type 3: the receipt printer alone, on the second slot
        reconnect(main, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList(printer.getAddress()), MainActivity.bluetoothService.getConnectedAddresses());
        assertTrue(MainActivity.bluetoothService.isConnected(1));
    }

    @Test
    public void autoConnectTriesAgainWhenTheScaleIsLost() throws Exception {
        BluetoothDevice scale = pair(R.id.lnr_weighing_scale, "00:11:22:33:44:55", "Scale");
        BluetoothSocket socket = Shop.device(scale.getAddress());
        open(main, R.id.tv_sidemenu_home);
        reconnect(main, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(MainActivity.bluetoothService.isConnected(0));
        ShadowToast.reset();

        shadowOf(socket).getInputStreamFeeder().close();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse(MainActivity.bluetoothService.isConnected(0));
        assertEquals(main.getString(R.string.connecting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationAndLanguageAreAppliedToTheApp() throws Exception {
        ((Spinner) screen.findViewById(R.id.sp_orientation_type)).setSelection(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, AppSettings.getInstance().getOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

        MainActivity hindi = chooseLanguage(main, 1);
        assertEquals("hi", AppSettings.getInstance().getLanguage());
        assertShown(hindi, "होम", "सेटिंग्स");
        MainActivity english = chooseLanguage(hindi, 0);
        assertShown(english, "Home", "Settings");
        MainActivity gujarati = chooseLanguage(chooseLanguage(english, 1), 2);
        assertShown(gujarati, "હોમ", "સેટિંગ્સ");
        TestSupport.freshProcess(); // the app started again keeps the choice
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertShown(again, "હોમ", "સેટિંગ્સ");
        assertShown(chooseLanguage(again, 0), "Home", "Settings");
    }

    /** Settings, language, a choice: the main screen restarts, as the user sees it next. */
    private static MainActivity chooseLanguage(MainActivity main, int index) {
        click(open(main, R.id.tv_sidemenu_settings).getView(), R.id.lnr_language);
        ((Spinner) dialog().findViewById(R.id.sp_language)).setSelection(index);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        return restarted;
    }

    /** The home screen's header and the side menu's settings item. */
    private static void assertShown(MainActivity main, String home, String settings) {
        assertEquals(home, ((TextView) main.findViewById(R.id.tv_header)).getText().toString());
        assertEquals(settings, ((TextView) main.findViewById(R.id.tv_sidemenu_settings)).getText().toString());
    }
}
