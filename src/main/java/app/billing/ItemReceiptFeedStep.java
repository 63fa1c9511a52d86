/*
 * Sixth step: sends one NUL byte closing the barcode data that GS k began, then schedules the text
 * footer step 10 ms later.
 */
package app.billing;

class ItemReceiptFeedStep implements Runnable {

    final ItemReceiptDataStep dataStep;

    ItemReceiptFeedStep(ItemReceiptDataStep dataStep) {
        this.dataStep = dataStep;
    }

    @Override
    public void run() {

        dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{0x00}, dataStep.printStep.hriStep.widthStep.job.printerId);
        dataStep.printStep.hriStep.widthStep.job.handler.postDelayed(new ItemReceiptFooterStep(this), 10);

    }
}
