/*
 * Third step: sends GS H with the HRI position AppSettings holds at this moment, then posts the
 * barcode print step 10 ms later.
 */
package app.billing;

import app.util.AppSettings;

class BarcodeHriStep implements Runnable {

    final BarcodeWidthStep widthStep;

    BarcodeHriStep(BarcodeWidthStep widthStep) {
        this.widthStep = widthStep;
    }

    @Override
    public void run() {

        widthStep.job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x48, (byte) AppSettings.getInstance().getHriPosition()}, widthStep.job.printerId);//set barcode hri position
        widthStep.job.handler.postDelayed(new BarcodePrintStep(this), 10);

    }
}
