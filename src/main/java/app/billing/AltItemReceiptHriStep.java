/*
 * Third step: sends GS H with the HRI position read from AppSettings when this step runs, then
 * posts the GS k print step 10 ms later.
 */
package app.billing;

import app.util.AppSettings;

class AltItemReceiptHriStep implements Runnable {

    final AltItemReceiptWidthStep widthStep;

    AltItemReceiptHriStep(AltItemReceiptWidthStep widthStep) {
        this.widthStep = widthStep;
    }

    @Override
    public void run() {

        widthStep.job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x48, (byte) AppSettings.getInstance().getHriPosition()}, widthStep.job.printerId);//set barcode hri position
        widthStep.job.handler.postDelayed(new AltItemReceiptPrintStep(this), 10);

    }
}
