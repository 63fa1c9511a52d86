/*
 * Third step: sends GS H carrying the HRI position setting read at this point, then posts the
 * print step 10 ms later.
 */
package app.billing;

import app.util.AppSettings;

class ItemReceiptHriStep implements Runnable {

    final ItemReceiptWidthStep widthStep;

    ItemReceiptHriStep(ItemReceiptWidthStep widthStep) {
        this.widthStep = widthStep;
    }

    @Override
    public void run() {

        widthStep.job.activity.sendBytes(new byte[]{(byte) 0x1D, (byte) 0x48, (byte) AppSettings.getInstance().getHriPosition()}, widthStep.job.printerId);//set barcode hri position
        widthStep.job.handler.postDelayed(new ItemReceiptPrintStep(this), 10);

    }
}
