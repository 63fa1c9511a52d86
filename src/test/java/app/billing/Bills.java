package app.billing;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.goldfieldtech.retailbarcode.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.billing.db.BillingDao;
import app.billing.db.PaymentDao;
import app.billing.db.SoldItemsDao;
import app.billing2.Bill;
import app.billing2.CartItem;
import app.billing2.Payment;
import app.util.AppUtils;

/** Bills as the selling screens store them (BillingDao, SoldItemsDao, PaymentDao), and what a printer is sent. */
final class Bills {

    private Bills() {
    }

    /** A sold line as the cart holds it: GST not included, split half CGST and half SGST. */
    static CartItem item(int productId, String name, double price, double qty, double gst) {
        CartItem item = new CartItem();
        item.setProductId(productId);
        item.setCategoryId(1);
        item.setCategoryName("Sweets");
        item.setProductName(name);
        item.setPrice(price);
        // The sold quantity is selectedQty, and amount is price times it, e.g. 200 x 0.5 = 100.
        item.setQty(1);
        item.setSelectedQty(qty);
        item.setAmount(price * qty);
        item.setCgst(gst / 2);
        item.setSgst(gst / 2);
        // The tax is added on top, e.g. 100 at 18% gives 18, so the line comes to 118.
        item.setGstAmount(AppUtils.calculateTax(false, price * qty, gst));
        item.setUnitId(1);
        item.setUnitName("Kg");
        item.setIsGstIncluded(0);
        return item;
    }

    /** A bill as CheckoutFragment saves it (payment option 0 cash, 1 credit); returns its number. */
    static int add(Context a, String isoDate, int paymentOption, CartItem... items) {
        double total = 0, gst = 0;
        for (CartItem item : items) {
            total += item.getAmount();
            gst += item.getGstAmount();
        }
        Bill bill = new Bill();
        bill.setBillDate(isoDate);
        bill.setTotal(total);
        bill.setTotalGst(gst);
        bill.setBillAmount(total + gst);
        bill.setPaymentOptionId(paymentOption);
        // paymentOption indexes R.array.payment_options, so it must be a valid position in that
        // array.
        bill.setPaymentOption(a.getResources().getStringArray(R.array.payment_options)[paymentOption]);
        bill.setCustomerName(paymentOption == 0 ? "Common" : "Ravi");
        bill.setCustomerNumber(paymentOption == 0 ? "xxxxxxxxxx" : "9876543210");
        bill.setCustomerId(1);
        // A cash bill is saved as paid in full; a credit bill leaves its whole amount remaining.
        bill.setIsPaymentDone(paymentOption == 0 ? 1 : 0);
        bill.setRemainedAmount(paymentOption == 0 ? 0 : total + gst);
        // The row id returned by insertBill becomes the bill number.
        int billId = (int) new BillingDao(a).insertBill(bill);
        new SoldItemsDao(a).insertBillItems(billId, isoDate, new ArrayList<>(Arrays.asList(items)));
        return billId;
    }

    /** Every bill stored. */
    static ArrayList<Bill> all(Context a) {
        // These bounds are wide enough to take in every bill date the tests use.
        return new BillingDao(a).getBillsBetweenDates("2000-01-01 00:00:00", "2100-01-01 00:00:00");
    }

    /** A payment on a bill as PaymentFragment stores it (its date as yyyy-MM-dd 00:00:00). */
    static void pay(Context a, int billId, double paid, String isoDay) {
        Payment payment = new Payment();
        payment.setBillId(billId);
        payment.setCustomerName("Ravi");
        payment.setPaidAmount(paid);
        payment.setPaymentDate(isoDay + " 00:00:00");
        payment.setPaymentTypeId(0);
        new PaymentDao(a).insertPayment(payment);
    }

    /** Reads what the device is sent as it comes, as a printer does: a long print would otherwise fill the socket's pipe. */
    static final class Printer {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final InputStream sink;
        private final Thread reader;

        Printer(BluetoothSocket socket) {
            // The sink is the reading end of everything the app writes to this socket.
            sink = shadowOf(socket).getOutputStreamSink();
            reader = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    // Ends when read() returns -1 or 0, or throws once the socket closes.
                    for (int n; (n = sink.read(buffer)) > 0; )
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                } catch (IOException ignored) {
                }
            });
            // A daemon, so a reader still blocked in read() cannot keep the test JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /** Everything printed since the last call. */
        String printed() throws Exception {
            // Moves three seconds of looper time forward so print work posted to the main thread
            // runs first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // done when the reader has taken everything and waits in read() again, so what it read is stored
            for (int i = 0; i < 500 && (sink.available() > 0 || reader.getState() != Thread.State.TIMED_WAITING); i++)
                Thread.sleep(10);
            synchronized (received) {
                // ISO-8859-1 maps each byte to exactly one char, so printer bytes above 127 stay
                // countable.
                String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
                // Emptied so that the next call returns only what was sent after this one.
                received.reset();
                return text;
            }
        }
    }
}
