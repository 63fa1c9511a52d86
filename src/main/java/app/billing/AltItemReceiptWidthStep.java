/*
 * Second step: sends GS w with the barcode width from AppSettings, then posts the HRI position
 * step after 10 ms.
 */
package app.billing;

import app.util.AppSettings;

class AltItemReceiptWidthStep implements Runnable {

    final AltItemReceiptJob job;

    AltItemReceiptWidthStep(AltItemReceiptJob job) {
        this.job = job;
    }

    @Override
    public void run() {

        job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x77, (byte) AppSettings.getInstance().getBarcodeWidth()}, job.printerId);//set barcode width
        job.handler.postDelayed(new AltItemReceiptHriStep(this), 10);

    }
}
