/*
 * Sixth step: sends a single NUL byte that ends the barcode data opened by GS k, then posts the
 * footer step after 10 ms.
 */
package app.billing;

class BarcodeFeedStep implements Runnable {

    final BarcodeDataStep dataStep;

    BarcodeFeedStep(BarcodeDataStep dataStep) {
        this.dataStep = dataStep;
    }

    @Override
    public void run() {

        dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{0x00}, dataStep.printStep.hriStep.widthStep.job.printerId);
        dataStep.printStep.hriStep.widthStep.job.handler.postDelayed(new BarcodeFooterStep(this), 10);

    }
}
