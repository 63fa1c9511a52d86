/*
 * Last step of the barcode label chain, reaching the BarcodePrintJob through the chain of
 * back-references and posting no further step. It prints up to four optional custom lines, then
 * one line holding the pkd and exp labels and values, a newline and a closing 0x0E byte.
 */
package app.billing;

import android.text.TextUtils;

import com.goldfieldtech.retailbarcode.R;

class BarcodeFooterStep implements Runnable {

    final BarcodeFeedStep feedStep;

    BarcodeFooterStep(BarcodeFeedStep feedStep) {
        this.feedStep = feedStep;
    }

    @Override
    public void run() {

        // Null or empty lines are skipped; the others are encoded and sent with no newline added
        // by this step.
        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line1))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line1).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line2))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line2).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line3))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line3).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line4))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line4).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        // Gives "P: x E: y" for labels P and E from string resources and values x and y; a null
        // value prints as "null", and both pairs share one line.
        final String pkdExp =
                String.format(
                        "%s: %s %s: %s",
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.pkd),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.pkdValue,
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.exp),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.expValue
                );

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(pkdExp.getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) '\n'}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);
        // Ends the output after the newline, whether or not any custom line was printed.
        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) 0x0E}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

    }
}
