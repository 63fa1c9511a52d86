/*
 * Carries one item's receipt data and starts the chain that prints it: this run sends GS h with
 * the barcode height, then each step posts the next on handler 10 ms later through width, HRI, GS
 * k type, data, NUL and footer. Steps hold only back-references, so all share this job's final
 * fields.
 */
package app.billing;

import android.os.Handler;

import com.alrelix.developer.biller.MainActivity;

import app.billing2.CartItem;
import app.util.AppSettings;
import app.util.TextEncoder;

class ItemReceiptJob implements Runnable {

    final BillPrintHelper helper;
    final MainActivity activity;
    final int printerId;
    final Handler handler;
    final String barcodeData, date, line1, line2, line3, line4;
    final CartItem cartItem;
    final TextEncoder encoder;
    final String qty;

    /**
     * Parameters are positional, with encoder between line1 and line2; swapped String arguments
     * still compile but print the wrong text.
     */
    ItemReceiptJob(BillPrintHelper helper, MainActivity activity, int printerId, Handler handler, String barcodeData, String date, CartItem cartItem, String qty, String line1, TextEncoder encoder, String line2, String line3, String line4) {
        this.helper = helper;
        this.activity = activity;
        this.printerId = printerId;
        this.handler = handler;
        this.barcodeData = barcodeData;
        this.date = date;
        this.cartItem = cartItem;
        this.qty = qty;
        this.line1 = line1;
        this.encoder = encoder;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
    }

    @Override
    public void run() {

        activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x68, (byte) AppSettings.getInstance().getBarcodeHeight()}, printerId);//set barcode height
        handler.postDelayed(new ItemReceiptWidthStep(this), 10);

    }
}
