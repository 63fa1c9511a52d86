/*
 * Test helpers that write catalogue and cart rows straight through the DAOs, filling the same
 * fields the app's screens fill. They also wait on, and read from, the Bluetooth connections
 * MainActivity opens under Robolectric. addProduct and fillCart each take new ids as the current
 * maximum plus one, so rows added one after another get increasing ids. device, awaitConnected and
 * printed work together: a test takes the socket for an address, lets the app connect, then reads
 * back the bytes written to it.
 */
package app.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.alrelix.developer.biller.MainActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import app.billing.db.CartDao;
import app.billing.db.CategoryDao;
import app.billing.db.PendingCartDao;
import app.billing.db.ProductDao;
import app.billing.db.StockDao;
import app.billing2.Cart;
import app.billing2.CartItem;
import app.billing2.Product;
import app.billing2.Product2;
import app.util.AppUtils;

/** The shop's catalogue and devices, set up as the catalogue and settings screens do it. */
final class Shop {

    /**
     * Holds static helpers only.
     */
    private Shop() {
    }

    /** A category (CategoriesFragment) holding one product with its stock row (AddProductFragment, StockEditFragment). */
    static Product addProduct(Context a, String category, String name, double price, double qty, int unitId, String barcode, double gst, double stock) {
        // Each call makes a new category, so every product gets a category of its own.
        int categoryId = new CategoryDao(a).getMaxId() + 1;
        new CategoryDao(a).insert(categoryId, category);
        Product p = new Product();
        // The maximum product id is cast to int before adding one.
        p.setProductId((int) new ProductDao(a).getMaxProductId() + 1);
        p.setCategoryId(categoryId);
        p.setCategoryName(category);
        p.setProductName(name);
        p.setPrice(price);
        p.setQty(qty);
        p.setUnitId(unitId);
        // The unit name is taken from the units resource array at unitId, so unitId must be a
        // valid index there.
        p.setUnitName(a.getResources().getStringArray(com.goldfieldtech.retailbarcode.R.array.units)[unitId]);
        // The GST rate is split evenly, e.g. 5 gives cgst 2.5 and sgst 2.5.
        p.setCgst(gst / 2);
        p.setSgst(gst / 2);
        p.setIsGstIncluded(0);
        // Passes false, matching the isGstIncluded value of 0 set above.
        p.setGstAmount(AppUtils.calculateTax(false, price, gst));
        p.setBarcode(barcode);
        p.setStock(stock);
        new ProductDao(a).insertProduct(p);
        // The matching stock row starts with its remaining stock equal to the full stock.
        Product2 s = new Product2();
        s.setStockId(new StockDao(a).getMaxStockId() + 1);
        s.setProductId(p.getProductId());
        s.setCategoryId(categoryId);
        s.setCategoryName(category);
        s.setProductName(name);
        s.setUnitId(unitId);
        s.setUnitName(p.getUnitName());
        s.setStock(stock);
        s.setStockRemaining(stock);
        new StockDao(a).insert(s);
        return p;
    }

    /** An open cart holding these products at these quantities, written as BillingFragment.addToCart writes it. */
    static Cart fillCart(Context a, Object... productsAndQtys) {
        // Arguments alternate product and quantity. Quantities must be boxed Double values, since
        // an Integer fails the cast below, and an odd count runs past the array's end.
        Cart cart = new Cart();
        // Names the cart after the next pending-cart number, e.g. "pending_cart 3" when the last
        // id is 2.
        cart.setCustomerName("pending_cart " + (new PendingCartDao(a).getLastCartId() + 1));
        cart.setCustomerNumber("");
        cart.setCartStatus(1);
        cart.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        new PendingCartDao(a).insertPendingCart(cart);
        // Reads the cart back as the active cart so that its stored cart id can be put on each
        // item.
        cart = new PendingCartDao(a).getActiveCart();
        for (int i = 0; i < productsAndQtys.length; i += 2) {
            Product p = (Product) productsAndQtys[i];
            double qty = (Double) productsAndQtys[i + 1];
            CartItem item = new CartItem();
            item.setCartItemId((int) new CartDao(a).getMaxCartItemId() + 1);
            item.setCartId(cart.getCartId());
            item.setProductId(p.getProductId());
            item.setCategoryId(p.getCategoryId());
            item.setCategoryName(p.getCategoryName());
            item.setProductName(p.getProductName());
            item.setPrice(p.getPrice());
            item.setQty(p.getQty());
            item.setSelectedQty(qty);
            // The price covers p.getQty() units, so a 200 product per 1 unit at qty 1.5 gives an
            // amount of 300.
            item.setAmount(p.getPrice() * qty / p.getQty());
            item.setUnitId(p.getUnitId());
            item.setUnitName(p.getUnitName());
            item.setCgst(p.getCgst());
            item.setSgst(p.getSgst());
            item.setIsGstIncluded(p.getIsGstIncluded());
            // GST is worked out on the line amount at the combined cgst and sgst rate.
            item.setGstAmount(AppUtils.calculateTax(false, item.getAmount(), p.getCgst() + p.getSgst()));
            new CartDao(a).insert(item);
        }
        return cart;
    }

    /** The socket Robolectric hands out for a device's SPP connection. */
    static BluetoothSocket device(String address) throws Exception {
        // Uses the serial-port service UUID that the app's connections use.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** MainActivity connects the saved devices a second after it resumes. */
    static void awaitConnected(int slot) throws InterruptedException {
        // One second of looper time runs the delayed connect that MainActivity posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 500 times at 10 ms, about five seconds of real time. The sleep gives the
        // connecting thread time to run, and each idle runs the callbacks it posted.
        for (int i = 0; i < 500 && !MainActivity.bluetoothService.isConnected(slot); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("device " + slot + " connected", MainActivity.bluetoothService.isConnected(slot));
        // Runs anything posted once the connection was made.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Everything written to the device so far. */
    static String printed(BluetoothSocket socket) throws Exception {
        // Three seconds of looper time let queued writes reach the socket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads only the bytes available now. Reading consumes them, so a later call returns only
        // newer output.
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        // ISO-8859-1 maps each byte to one char, so control bytes survive for exact matching.
        return new String(sent, StandardCharsets.ISO_8859_1);
    }
}
