package app.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alrelix.developer.biller.TestSupport;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

/** Bills as the selling screens store them (BillingDao, SoldItemsDao, PaymentDao), and the file and date pickers a user answers. */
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
        item.setQty(1);
        item.setSelectedQty(qty);
        item.setAmount(price * qty);
        item.setCgst(gst / 2);
        item.setSgst(gst / 2);
        item.setGstAmount(AppUtils.calculateTax(false, price * qty, gst));
        item.setUnitId(0);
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
        bill.setPaymentOption(a.getResources().getStringArray(R.array.payment_options)[paymentOption]);
        bill.setCustomerName(paymentOption == 0 ? "Common" : "Ravi");
        bill.setCustomerNumber(paymentOption == 0 ? "xxxxxxxxxx" : "9876543210");
        bill.setCustomerId(1);
        bill.setIsPaymentDone(paymentOption == 0 ? 1 : 0);
        bill.setRemainedAmount(paymentOption == 0 ? 0 : total + gst);
        int billId = (int) new BillingDao(a).insertBill(bill);
        new SoldItemsDao(a).insertBillItems(billId, isoDate, new ArrayList<>(Arrays.asList(items)));
        return billId;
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

    /** Opens the date picker behind a field and sets the date (month 1-12). */
    static void pickDate(View root, int fieldId, int year, int month, int day) {
        TestSupport.click(root, fieldId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Saves the PDF the "generate pdf" dialog offers under its proposed name (checked against the name's start) into a file the user picks. */
    static File savePdf(Activity activity, String namePrefix) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        String name = create.getStringExtra(Intent.EXTRA_TITLE);
        assertTrue(name, name.startsWith(namePrefix) && name.endsWith(".pdf"));
        File file = File.createTempFile("report", ".pdf");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestSupport.idle();
        return file;
    }

    /** Reads what the device is sent as it comes, as a printer does: a long print would otherwise fill the socket's pipe. */
    static final class Printer {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final InputStream sink;

        Printer(BluetoothSocket socket) {
            sink = shadowOf(socket).getOutputStreamSink();
            Thread reader = new Thread(() -> {
                byte[] buffer = new byte[1024];
                try {
                    for (int n; (n = sink.read(buffer)) > 0; )
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** Everything printed since the last call. */
        String printed() throws Exception {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            for (int i = 0; i < 100 && sink.available() > 0; i++)
                Thread.sleep(10);
            Thread.sleep(50);
            synchronized (received) {
                String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
                received.reset();
                return text;
            }
        }
    }

    static String pdfText(File file) throws Exception {
        PdfReader reader = new PdfReader(file.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++)
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        reader.close();
        return text.toString();
    }
}
