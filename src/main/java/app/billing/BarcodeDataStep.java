/*
 * Fifth step of the barcode label chain: sends the barcodeData bytes in the default charset, then
 * posts the NUL feed step 10 ms later.
 */
package app.billing;

class BarcodeDataStep implements Runnable {

    final BarcodePrintStep printStep;

    BarcodeDataStep(BarcodePrintStep printStep) {
        this.printStep = printStep;
    }

    @Override
    public void run() {

        printStep.hriStep.widthStep.job.activity.sendBytes(printStep.hriStep.widthStep.job.barcodeData.getBytes(), printStep.hriStep.widthStep.job.printerId);
        printStep.hriStep.widthStep.job.handler.postDelayed(new BarcodeFeedStep(this), 10);

    }
}
