/*
 * Sixth step: sends one NUL byte to close the barcode data begun by GS k, then posts the text
 * footer step after 10 ms.
 */
package app.billing;

class AltItemReceiptFeedStep implements Runnable {

    final AltItemReceiptDataStep dataStep;

    AltItemReceiptFeedStep(AltItemReceiptDataStep dataStep) {
        this.dataStep = dataStep;
    }

    @Override
    public void run() {

        dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{0x00}, dataStep.printStep.hriStep.widthStep.job.printerId);
        dataStep.printStep.hriStep.widthStep.job.handler.postDelayed(new AltItemReceiptFooterStep(this), 10);

    }
}
