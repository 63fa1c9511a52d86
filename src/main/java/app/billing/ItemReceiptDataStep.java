/*
 * Fifth step of the item receipt chain: sends barcodeData as default-charset bytes right after the
 * GS k header, then posts the NUL feed step.
 */
package app.billing;

class ItemReceiptDataStep implements Runnable {

    final ItemReceiptPrintStep printStep;

    ItemReceiptDataStep(ItemReceiptPrintStep printStep) {
        this.printStep = printStep;
    }

    @Override
    public void run() {

        printStep.hriStep.widthStep.job.activity.sendBytes(printStep.hriStep.widthStep.job.barcodeData.getBytes(), printStep.hriStep.widthStep.job.printerId);
        printStep.hriStep.widthStep.job.handler.postDelayed(new ItemReceiptFeedStep(this), 10);

    }
}
