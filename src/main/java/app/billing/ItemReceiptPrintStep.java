/*
 * Fourth step: sends GS k with the configured barcode type, starting the barcode whose data and
 * NUL end follow, and posts the data step.
 */
package app.billing;

import app.util.AppSettings;

class ItemReceiptPrintStep implements Runnable {

    final ItemReceiptHriStep hriStep;

    ItemReceiptPrintStep(ItemReceiptHriStep hriStep) {
        this.hriStep = hriStep;
    }

    @Override
    public void run() {

        hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x6B, (byte) AppSettings.getInstance().getBarcodeType()}, hriStep.widthStep.job.printerId);//print barcode
        hriStep.widthStep.job.handler.postDelayed(new ItemReceiptDataStep(this), 10);

    }
}
