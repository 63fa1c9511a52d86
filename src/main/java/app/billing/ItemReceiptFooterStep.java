/*
 * Final step of the item receipt chain; it posts no successor. Every value comes from the
 * ItemReceiptJob reached through feedStep.dataStep.printStep.hriStep.widthStep.job. It sends, in
 * order, the labelled date, a rate/qty/amount header row, the item's row, whichever of four custom
 * lines are set, and a closing 0x0E byte.
 */
package app.billing;

import android.text.TextUtils;

import com.goldfieldtech.retailbarcode.R;

import app.util.AppUtils;

class ItemReceiptFooterStep implements Runnable {

    final ItemReceiptFeedStep feedStep;

    ItemReceiptFooterStep(ItemReceiptFeedStep feedStep) {
        this.feedStep = feedStep;
    }

    @Override
    public void run() {

        // Formats the resource label and the job date as "label: date"; a null date is written as
        // "null".
        final String date =
                String.format(
                        "%s: %s",
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.pkd_date),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.date
                );
        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(date.getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);
        // Newlines go out as separate one-byte sends after each row.
        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) '\n'}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        // The %-10s %9s %10s pattern left-aligns text in a 10-wide column and right-aligns it in
        // 9-wide and 10-wide columns, spaced by one blank; rows are 31 characters unless a longer
        // value pushes later columns right, since nothing is truncated.
        final String rateQtyAmount =
                String.format(
                        "%-10s %9s %10s",
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.rate),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.qty),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.helper.getString(R.string.amount)
                );

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(rateQtyAmount.getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) '\n'}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        // The qty column is qty, a space and the first letter of the unit name: qty "3" with unit
        // "Pcs" gives "3 P", padded to "      3 P". An empty unit name makes charAt(0) throw
        // before anything after this is sent.
        final String itemQtyAmount =
                String.format(
                        "%-10s %9s %10s",
                        AppUtils.formatDecimal(feedStep.dataStep.printStep.hriStep.widthStep.job.cartItem.getPrice()),
                        feedStep.dataStep.printStep.hriStep.widthStep.job.qty + " " + feedStep.dataStep.printStep.hriStep.widthStep.job.cartItem.getUnitName().charAt(0),
                        AppUtils.formatDecimal(feedStep.dataStep.printStep.hriStep.widthStep.job.cartItem.getAmount())
                );

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(itemQtyAmount.getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) '\n'}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        // Lines that are null or empty are skipped; each other line is encoded and sent without a
        // newline from this code.
        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line1))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line1).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line2))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line2).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line3))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line3).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        if (!TextUtils.isEmpty(feedStep.dataStep.printStep.hriStep.widthStep.job.line4))
            feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(feedStep.dataStep.printStep.hriStep.widthStep.job.encoder.encode(feedStep.dataStep.printStep.hriStep.widthStep.job.line4).getBytes(), feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

        // Sent last in every case, even if all four custom lines were skipped.
        feedStep.dataStep.printStep.hriStep.widthStep.job.activity.sendBytes(new byte[]{(byte) 0x0E}, feedStep.dataStep.printStep.hriStep.widthStep.job.printerId);

    }
}
