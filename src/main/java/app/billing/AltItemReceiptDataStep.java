/*
 * Fifth step of the receipt chain: sends the job's barcode data right after the GS k header, then
 * posts the NUL feed step 10 ms later.
 */
package app.billing;

class AltItemReceiptDataStep implements Runnable {

    final AltItemReceiptPrintStep printStep;

    AltItemReceiptDataStep(AltItemReceiptPrintStep printStep) {
        this.printStep = printStep;
    }

    @Override
    public void run() {

        // Default-charset bytes, with no length prefix sent.
        printStep.hriStep.widthStep.job.activity.sendBytes(printStep.hriStep.widthStep.job.barcodeData.getBytes(), printStep.hriStep.widthStep.job.printerId);
        printStep.hriStep.widthStep.job.handler.postDelayed(new AltItemReceiptFeedStep(this), 10);

    }
}
