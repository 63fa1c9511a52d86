/*
 * Holds the data for one barcode label and starts its printer chain: height, width, HRI position,
 * GS k type, data, NUL, then text footer, each step posted on handler 10 ms after the previous
 * one. An exception from sendBytes stops the chain, as each next step is posted only after its
 * send returns.
 */
package app.billing;

import android.os.Handler;

import com.alrelix.developer.biller.MainActivity;

import app.util.AppSettings;
import app.util.TextEncoder;

class BarcodePrintJob implements Runnable {

    final BillPrintHelper helper;
    final MainActivity activity;
    final int printerId;
    final Handler handler;
    final String barcodeData, line1, line2, line3, line4, pkdValue, expValue;
    final TextEncoder encoder;

    /**
     * Positional arguments place encoder between line1 and line2.
     */
    BarcodePrintJob(BillPrintHelper helper, MainActivity activity, int printerId, Handler handler, String barcodeData, String line1, TextEncoder encoder, String line2, String line3, String line4, String pkdValue, String expValue) {
        this.helper = helper;
        this.activity = activity;
        this.printerId = printerId;
        this.handler = handler;
        this.barcodeData = barcodeData;
        this.line1 = line1;
        this.encoder = encoder;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.pkdValue = pkdValue;
        this.expValue = expValue;
    }

    @Override
    public void run() {

        activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x68, (byte) AppSettings.getInstance().getBarcodeHeight()}, printerId);//set barcode height
        handler.postDelayed(new BarcodeWidthStep(this), 10);

    }
}
