package app.billing;

/**
 * What the label print steps need from the screen that prints (BillingFragment).
 */
interface BillPrintHelper {

    String getString(int resId);
}
