/*
 * Fourth step: sends GS k with the barcode type from AppSettings, which opens the barcode; its
 * data and NUL terminator follow in the next two steps.
 */
package app.billing;

import app.util.AppSettings;

class AltItemReceiptPrintStep implements Runnable {

    final AltItemReceiptHriStep hriStep;

    AltItemReceiptPrintStep(AltItemReceiptHriStep hriStep) {
        this.hriStep = hriStep;
    }

    @Override
    public void run() {

        hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x6B, (byte) AppSettings.getInstance().getBarcodeType()}, hriStep.widthStep.job.printerId);//print barcode
        hriStep.widthStep.job.handler.postDelayed(new AltItemReceiptDataStep(this), 10);

    }
}
