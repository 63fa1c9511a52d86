/*
 * Runs the checkout screen for one cart. The cart's totals and items arrive as fragment arguments,
 * and a background task loads the payment options and customers. The user then enters packing and
 * delivery charges, a discount and the cash handed over, and the grand total and change are
 * recomputed as they type. Save writes a Bill, deducts stock when enabled, stores the sold items
 * and clears the active cart. Print saves first, then streams a formatted receipt to a connected
 * Bluetooth printer or, with no printer ready, asks for a location and writes a PDF with iText.
 * The amounts sit in shared fields, written by the text watcher and read by saveBill, printReceipt
 * and the PDF builders, so every output reflects what was last typed.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import app.adapter.ProductSpinnerAdapter;
import app.adapter.StringSpinnerAdapter;
import app.billing2.Bill;
import app.billing2.CartData;
import app.billing2.CartItem;
import app.billing2.Customer;
import app.billing2.Product;
import app.billing2.TaxDetail;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.Logger;
import app.util.ScreenTracker;
import listener.ExportCallback;
import printer.PrinterCommands;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Serves as the click listener for the save and print buttons and as the selection listener for
 * both spinners. onClick dispatches on the view id and onItemSelected on the spinner that fired.
 */
public class CheckoutFragment extends BaseFileFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Holds the inflated layout from onCreateView until onDestroyView clears it.
     */
    private View rootView = null;

    /**
     * Read-only displays for the running figures, rewritten by resetViews and AmountWatcher.
     */
    private TextView totalItemsText, totalText, totalGstText, totalDiscountText, grandTotalText, returnText;
    /**
     * Input fields; the first four each carry their own AmountWatcher, so any edit recomputes the
     * derived amounts.
     */
    private EditText packingChargeEdit, deliveryChargeEdit, discountEdit, changeEdit, customerNumberEdit, customerGstEdit;
    private Spinner paymentSpinner, customerSpinner;
    /**
     * cashLayout is shown or hidden by the payment spinner; creditLayout is bound but not toggled
     * here.
     */
    private LinearLayout cashLayout, creditLayout;
    private Button saveButton, printButton;

    /**
     * Supplied once by onCreate from the arguments and never reassigned in this class, so every
     * grand total and printed subtotal starts from them.
     */
    private double total = 0, totalGst = 0;
    /**
     * Count taken from the arguments and shown on screen; printed outputs instead count the cart
     * lines with cartItems.size().
     */
    private int totalItems = 0;
    /**
     * Working amounts kept in step with the edit fields by AmountWatcher. discount always holds a
     * money amount, even when the user types a percentage, which is kept in discountPercent.
     * changeAmount is amountPaid minus grandTotal and goes negative when the customer pays too
     * little.
     */
    private double packingCharge = 0, deliveryCharge = 0, discountPercent = 0, discount = 0,
            grandTotal = 0, amountPaid = 0, changeAmount = 0;
    /**
     * Position picked in the payment spinner. Position 0 is handled as cash (layout shown, nothing
     * left owing) and position 1 as credit, which requires a customer number before saving.
     */
    private int paymentIndex = 0;
    /**
     * customerName, customerNumber and customerGst are captured by saveBill from the screen and
     * then used by the receipt and the PDF.
     */
    private String paymentName = "", customerName = "", customerNumber = "", customerGst = "";
    /**
     * Written into the bill as its payment-done flag: 1 after choosing position 0, 0 after
     * position 1, and unchanged for any other position.
     */
    private int cashFlag = 0;

    /**
     * Cart lines decoded from the arguments. printReceipt sorts this list in place, and saveBill
     * hands it to the sold-items store.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    /**
     * Per-rate tax totals keyed by the combined GST percentage (CGST plus SGST, or the IGST rate).
     * It is rebuilt from scratch on each receipt copy and each PDF table.
     */
    private Map<Double, TaxDetail> taxSummary = new HashMap<>();

    /**
     * Filled by LoadDataTask and then wrapped by the spinner adapters in resetViews.
     */
    private ArrayList<String> paymentOptions;
    private ArrayList<Customer> customers;

    /**
     * Customer whose number and GST fill the edit fields; its id is written into the bill, with 1
     * used when it is null.
     */
    private Customer selectedCustomer;
    private StringSpinnerAdapter paymentAdapter;
    private ProductSpinnerAdapter customerAdapter;
    /**
     * Starts as the fragment's creation time and is replaced in saveBill, so the receipt and the
     * PDF show the moment of saving.
     */
    private Date billDate = new Date();
    /**
     * Row id returned by insertBill; printed as the bill number and used in the PDF file name.
     */
    private long billNumber = 0;


    /**
     * The load task starts only after the view exists, so resetViews in onPostExecute finds the
     * fields already bound by onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run async load task
        new LoadDataTask().execute();
    }

    /**
     * Reads the totals first and the cart JSON last. If decoding the cart throws, the catch keeps
     * the totals already read and cartItems stays the empty list it was given at construction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                total = getArguments().getDouble("total");
                totalGst = getArguments().getDouble("total_gst");
                totalItems = getArguments().getInt("total_items");

                // The cart travels as a JSON string under "cart_data" and is turned back into a
                // CartData through AppUtils.fromJson.
                CartData cartData = AppUtils.fromJson(getArguments().getString("cart_data"), CartData.class);
                cartItems = cartData.getItems();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records this screen in ScreenTracker, sets the activity header, locks the drawer and marks
     * the cart entry in the side menu, then binds views and attaches listeners. Any exception is
     * printed and the possibly partial layout is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = getClass().getName();
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_checkout, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.checkout));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuCartText);

            // Must run before attachListeners, because the listeners are attached to the fields
            // this call assigns.
            bindViews(rootView);
            attachListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the layout can be released while the fragment itself lives on.
        rootView = null;
    }

    /**
     * Looks up every widget by id. When the discount type setting is 0, the discount field takes a
     * percentage, so its hint changes and the computed discount amount is hidden.
     */
    private void bindViews(View rootView) {
        try {
            totalItemsText = rootView.findViewById(R.id.tv_total_items);
            totalText = rootView.findViewById(R.id.tv_total);
            totalGstText = rootView.findViewById(R.id.tv_total_gst);
            totalDiscountText = rootView.findViewById(R.id.tv_total_discount);
            grandTotalText = rootView.findViewById(R.id.tv_grand_total);
            returnText = rootView.findViewById(R.id.tv_return);
            packingChargeEdit = rootView.findViewById(R.id.edt_packing_charge);
            deliveryChargeEdit = rootView.findViewById(R.id.edt_delivery_charge);
            discountEdit = rootView.findViewById(R.id.edt_discount);
            // Discount type 0 is the percentage mode that AmountWatcher converts into an amount
            // against total.
            if (AppSettings.getInstance().getDiscountType() == 0) {
                discountEdit.setHint(R.string.discount_perc);
                totalDiscountText.setVisibility(View.GONE);
            }
            changeEdit = rootView.findViewById(R.id.edt_change);
            customerNumberEdit = rootView.findViewById(R.id.edt_customer_number);
            customerGstEdit = rootView.findViewById(R.id.edt_customer_gst_number);
            paymentSpinner = rootView.findViewById(R.id.sp_payment);
            customerSpinner = rootView.findViewById(R.id.sp_customer_name);
            cashLayout = rootView.findViewById(R.id.lnr_payment_cash);
            creditLayout = rootView.findViewById(R.id.lnr_payment_credit);
            saveButton = rootView.findViewById(R.id.btn_save);
            printButton = rootView.findViewById(R.id.btn_print);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from LoadDataTask.onPostExecute once the lists are loaded. It builds both spinner
     * adapters, selects their first entries, zeroes the charges, paid amount and change, and
     * writes the starting figures to the screen. With every charge at zero, the grand total equals
     * total.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) // setDropDownWidth needs API 16
    private void resetViews() {
        try {
            paymentAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item, paymentOptions);
            paymentSpinner.setAdapter(paymentAdapter);

            // Selects the first payment option, which onItemSelected treats as cash.
            paymentSpinner.setSelection(0);
            // Posting defers the call until after layout, so getMeasuredWidth returns the
            // spinner's real width and the dropdown matches it.
            paymentSpinner.post(new Runnable() {
                @Override
                public void run() {
                    // Set width of dropdown spinner
                    paymentSpinner.setDropDownWidth(paymentSpinner.getMeasuredWidth());
                }
            });

            // ProductSpinnerAdapter here lists Customer objects; saveBill later reads the selected
            // customer's name back from this adapter.
            customerAdapter = new ProductSpinnerAdapter(getActivity(), R.id.tv_item, (customers));
            customerSpinner.setAdapter(customerAdapter);

            customerSpinner.setSelection(0);
            customerSpinner.post(new Runnable() {
                @Override
                public void run() {
                    // Set width of dropdown spinner
                    customerSpinner.setDropDownWidth(customerSpinner.getMeasuredWidth());
                }
            });

           // discountPercent is not reset here. With total 500 and the rest zeroed, grandTotal
           // becomes 500.
           packingCharge = 0;
           deliveryCharge = 0;
           discount = 0;
           grandTotal = total + packingCharge + deliveryCharge - discount;
           amountPaid = 0;
           changeAmount = 0;


            // String concatenation turns the int count into text for setText.
            totalItemsText.setText("" + totalItems);

            totalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(total));

            totalGstText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(totalGst));

            // Each setText on a watched field fires AmountWatcher, which re-reads all the fields
            // and recomputes the same figures it would here.
            packingChargeEdit.setText(AppUtils.formatDecimal(packingCharge));

            deliveryChargeEdit.setText(AppUtils.formatDecimal(deliveryCharge));

            totalDiscountText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(discount));

            // The grand total alone carries the "/-" suffix, both here and in the watcher.
            grandTotalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(grandTotal) + "/-");

            // With amountPaid at 0, the watcher this fires sets changeAmount to 0 as well.
            changeEdit.setText(AppUtils.formatDecimal(amountPaid));

            returnText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(changeAmount));

            // Fills the contact fields from the customer chosen by LoadDataTask; the spinner's own
            // selection later overwrites them through onItemSelected.
            if (selectedCustomer != null) {
                customerNumberEdit.setText(selectedCustomer.getNumber());
                customerGstEdit.setText(selectedCustomer.getGstNumber());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each field gets its own AmountWatcher instance, because afterTextChanged decides what to
     * recompute by comparing the stored field against these fields.
     */
    private void attachListeners() {
        try {
            packingChargeEdit.addTextChangedListener(new AmountWatcher(packingChargeEdit));
            deliveryChargeEdit.addTextChangedListener(new AmountWatcher(deliveryChargeEdit));
            discountEdit.addTextChangedListener(new AmountWatcher(discountEdit));
            changeEdit.addTextChangedListener(new AmountWatcher(changeEdit));

            saveButton.setOnClickListener(this);
            printButton.setOnClickListener(this);

            paymentSpinner.setOnItemSelectedListener(this);
            customerSpinner.setOnItemSelectedListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the keyboard before acting. Both buttons first enforce the bill limit for non-premium
     * users: once the stored bill count reaches 20, a dialog is shown and nothing is saved.
     */
    @Override
    public void onClick(View v) {
        try {
            AppUtils.hideKeyboardFromView(v, getActivity());
            switch (v.getId()) {
                case R.id.btn_save: {
                     // The limit is checked before saveBill, so a non-premium user with 20 bills
                     // already stored cannot add a 21st.
                     if(!AppSettings.getInstance().isPremium() && (MainActivity.getBillingDao(getActivity()).getBillCount() >= 20)) {
                        AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), String.format(getString(R.string.max_bill_limit), 20));
                        return;
                    }

                    // saveBill returns false when validation or the insert fails, and the screen
                    // stays open so the user can correct it.
                    if(!saveBill()) return;
                    MainActivity.openHomeFragment(getActivity(), null);
                }
                break;

                case R.id.btn_print: {
                    if(!AppSettings.getInstance().isPremium() && (MainActivity.getBillingDao(getActivity()).getBillCount() >= 20)) {
                        AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), String.format(getString(R.string.max_bill_limit), 20));
                        return;
                    }

                    // The bill is saved before printing because printReceipt prints billNumber and
                    // billDate, which saveBill sets.
                    if(!saveBill()) return;

                    // Port 0 counts as ready only in printer mode 0, while port 1 counts whenever
                    // it is connected.
                    boolean printerReady0 = MainActivity.bluetoothService != null && AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService.isConnected(0);
                    boolean printerReady1 = MainActivity.bluetoothService != null && MainActivity.bluetoothService.isConnected(1);

                    if(printerReady0 || printerReady1)
                    {
                        // Prints the configured number of copies, choosing the port again for each
                        // copy. For example, in mode 0 with port 0 disconnected, port 1 connected
                        // and 2 copies, both receipts go to port 1.
                        int noOfPrints = AppSettings.getInstance().getPrintCopies();
                        for(int i = 0; i < noOfPrints; i++) {
                            if(AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService.isConnected(0)) {
                                printReceipt(0);
                            } else {
                                printReceipt(1);
                            }
                        }
                        // After printing, the app returns home right away; on the PDF path the
                        // save dialog callbacks do this instead.
                        MainActivity.openHomeFragment(getActivity(), null);
                    } else {
                        // With no printer ready, the bill still gets a PDF copy.
                        createBillPdf();
                    }
                }
                break;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Payment position 0 sets the cash flag and shows the cash entry; position 1 clears the flag
     * and hides it; other positions only record the index and name. A customer pick refills the
     * number and GST fields, which saveBill then reads as the user left them.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == paymentSpinner) {
                paymentIndex = position;
                paymentName = paymentOptions.get(position);

                if (position == 0) {
                    cashFlag = 1;
                    cashLayout.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    cashFlag = 0;
                    cashLayout.setVisibility(View.GONE);
                }
            } else if (parent == customerSpinner) {
                // The adapter was built over the same customers list, so the spinner position
                // indexes it directly.
                selectedCustomer = customers.get(position);
                customerNumberEdit.setText(selectedCustomer.getNumber());
                customerGstEdit.setText(selectedCustomer.getGstNumber());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Recomputes amounts after each edit. It keeps the EditText it watches, because every instance
     * shares one class and afterTextChanged branches on which field fired.
     */
    private class AmountWatcher implements TextWatcher {

        EditText editText;

        public AmountWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        /**
         * A change to a charge or the discount recomputes everything, down to the change due; a
         * change to the paid amount recomputes only the change. An empty field or a lone "."
         * counts as 0. Any other text that Double.parseDouble rejects throws, and the catch keeps
         * whatever fields were set before the failing parse.
         */
        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (editText == packingChargeEdit ||
                        editText == deliveryChargeEdit ||
                        editText == discountEdit) {
                    // All three fields are re-read, not just the edited one, so the figures stay
                    // consistent whichever field changed.
                    packingCharge = !TextUtils.isEmpty(packingChargeEdit.getText().toString())
                            && !packingChargeEdit.getText().toString().equals(".") ? Double.parseDouble(packingChargeEdit.getText().toString()) : 0;
                    deliveryCharge = !TextUtils.isEmpty(deliveryChargeEdit.getText().toString())
                            && !deliveryChargeEdit.getText().toString().equals(".") ? Double.parseDouble(deliveryChargeEdit.getText().toString()) : 0;
                    discount = !TextUtils.isEmpty(discountEdit.getText().toString())
                            && !discountEdit.getText().toString().equals(".") ? Double.parseDouble(discountEdit.getText().toString()) : 0;


                    // In percentage mode, the typed value is a percent of total: with total 400
                    // and an entry of 10, discountPercent is 10 and discount is 40. Otherwise the
                    // typed value is the amount itself and discountPercent is 0.
                    if (AppSettings.getInstance().getDiscountType() == 0) {
                        discountPercent = discount;
                        discount = (discountPercent * total) / 100;
                    } else {
                        discountPercent = 0;
                    }
                    totalDiscountText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(discount));

                    // Example: total 400 plus packing 20 plus delivery 10 minus discount 40 gives
                    // 390.
                    grandTotal = total + packingCharge + deliveryCharge - discount;
                    grandTotalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(grandTotal) + "/-");

                    // The paid amount is re-read so the change follows the new grand total. Paid
                    // 500 against 390 gives 110, paid 300 gives -90, and an empty field gives 0
                    // rather than -390.
                    amountPaid = !TextUtils.isEmpty(changeEdit.getText().toString())
                            && !changeEdit.getText().toString().equals(".") ? Double.parseDouble(changeEdit.getText().toString()) : 0;
                    changeAmount = amountPaid != 0 ? amountPaid - grandTotal : 0;
                    returnText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(changeAmount));

                    Logger.log("CheckOut", "Value Changed TextWatcher...");

                    // In printer mode 0 with port 0 connected, the subtotal, discount and grand
                    // total are sent to port 0 between two raw single-byte markers. The two pieces
                    // are 8+1+7 and 6+10 characters wide, 32 together when the values fit.
                    if(AppSettings.getInstance().getPrinterMode() == 0) {
                        if (MainActivity.bluetoothService != null && MainActivity.bluetoothService.isConnected(0)) {
                            String totalAmount = String.format("%8s %7s", AppUtils.formatDecimal(total), AppUtils.formatDecimal(discount));
                            // This local named total shadows the field from here on; the line
                            // above still reads the field because it comes before this
                            // declaration.
                            String total = String.format("%-6s%10s", getString(R.string.TOTAL), AppUtils.formatRounded(grandTotal));
                            ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xFB}, 0);
                            ((MainActivity) getActivity()).sendText(totalAmount + total, 0);
                            ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xFC}, 0);
                        }
                    }
                } else if (editText == changeEdit) {
                    // The paid amount is compared against the grandTotal last computed by the
                    // other branch.
                    amountPaid = !TextUtils.isEmpty(changeEdit.getText().toString())
                            && !changeEdit.getText().toString().equals(".") ? Double.parseDouble(changeEdit.getText().toString()) : 0;
                    changeAmount = amountPaid != 0 ? amountPaid - grandTotal : 0;
                    returnText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(changeAmount));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, loads the active cart, payment options and customers
     * off the main thread, then calls resetViews and dismisses the dialog on the main thread.
     */
    private class LoadDataTask extends AsyncTask<Void, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stores the active pending cart in MainActivity.activeCart, where deductStock and
            // saveBill later read its cart id. When no customers exist, customer id 1 is fetched
            // as the default.
            try {
                // Get user session
                MainActivity.activeCart = MainActivity.getPendingCartDao(getActivity()).getActiveCart();

                // Get payment options
                paymentOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.payment_options)));

                // Get customers
                customers = MainActivity.getCustomerDao(getActivity()).getAll();

                // Select customer
                selectedCustomer = customers.size() > 0 ? customers.get(0) :
                        MainActivity.getCustomerDao(getActivity()).getById(1);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isDataAvailable) {
            super.onPostExecute(isDataAvailable);

            // Runs on the main thread after doInBackground has filled paymentOptions and
            // customers, which the adapters in resetViews need.
            resetViews();

            // Dismisses the dialog only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Only when stock tracking is enabled: re-reads the cart rows from the database by the active
     * cart id, converts each selected quantity from the cart line's unit to the product's unit and
     * subtracts it from the stock. An exception stops the loop and returns false, leaving earlier
     * products updated; with tracking off it returns true at once.
     */
    private boolean deductStock() {
        try {
            if(AppSettings.getInstance().isStockEnabled()) {
                ArrayList<CartItem> cartItems = MainActivity.getCartDao(getActivity())
                        .getByCartId(MainActivity.activeCart.getCartId());
                double productQty = 0;
                for(int i = 0, length = cartItems.size(); i < length; i++) {
                    CartItem cartItem = cartItems.get(i);
                    productQty = cartItem.getSelectedQty();
                    Product product = MainActivity.getProductDao(getActivity()).getProductById(cartItem.getProductId());
                    // Converts between units, so a cart line sold in one unit reduces stock kept
                    // in another.
                    double qty = AppUtils.convertUnit(cartItem.getUnitId(), product.getUnitId(), productQty);
                    product.setStock(product.getStock() - qty);
                    MainActivity.getProductDao(getActivity()).updateProduct(product);
                }
            }
            return true;
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one receipt copy as a series of printer commands and text lines sent to the given
     * port: header block, bill details, items laid out by bill type, a GST summary unless the type
     * is type_3, totals, charges, grand total and footers. Column widths are sized for
     * 32-character lines.
     */
    private void printReceipt(int port) {
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
            String date = formatDate.format(billDate);
            String time = formatTime.format(billDate);
            String sepLine = AppSettings.getInstance().getSeparator(), starLine = "";
            // Repeats the separator setting 32 times; a separator longer than one character makes
            // a wider line.
            for(int i=0; i < 32; i++) starLine += sepLine;


            String header = AppSettings.getInstance().getHeader(),
                    subHeader1 = AppSettings.getInstance().getSubHeader1(),
                    subHeader2 = AppSettings.getInstance().getSubHeader2(),
                    subHeader3 = AppSettings.getInstance().getSubHeader3(),
                    subHeader4 = AppSettings.getInstance().getSubHeader4(),
                    footer1 = AppSettings.getInstance().getFooter1(),
                    footer2 = AppSettings.getInstance().getFooter2(),
                    footer3 = AppSettings.getInstance().getFooter3(),
                    footer4 = AppSettings.getInstance().getFooter4();

            MainActivity mainActivity = ((MainActivity) getActivity());
            /* Receipt Structure */
            /* Reset Command */
            mainActivity.sendBytes(PrinterCommands.reset(), port);

            // The header block is sent with alignment 1; the details switch to alignment 0 and the
            // footers return to 1.
            mainActivity.sendBytes(PrinterCommands.setAlignment(1), port);

            /* Header */
            mainActivity.sendBytes(PrinterCommands.formatText(header + "\n", 0, 1, 0, 0, 0), port);

            /* Sub Header 1 */
            if(!subHeader1.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(subHeader1 + "\n", 0, 0, 0, 0, 0), port);

            /* Sub Header 2 */
            if(!subHeader2.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(subHeader2 + "\n", 0, 0, 0, 0, 0), port);

            /* Sub Header 3 */
            if(!subHeader3.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(subHeader3 + "\n", 0, 0, 0, 0, 0), port);

            /* Sub Header 4 */
            if(!subHeader4.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(subHeader4 + "\n", 0, 0, 0, 0, 0), port);

            // Adds an empty line between the headers and the details heading.
            mainActivity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), port);

            /* Billing Details Heading */
            mainActivity.sendLine(getString(R.string.billing_details), port);

            // Detail lines follow: the shop GST number when set and the type is not type_3, the
            // bill number and date, the customer name unless it is empty or equals the common
            // entry, the number unless it is empty or contains an x, and the customer GST when
            // present.
            mainActivity.sendBytes(PrinterCommands.setAlignment(0), port);

            /* GST Number */
            if(!AppSettings.getInstance().getGstNumber().equals("") && !AppSettings.getInstance().getBillType().equals(getString(R.string.type_3))) {
                // The %-10s label keeps each colon in the same column.
                mainActivity.sendLine(String.format("%-10s: %-20s", getString(R.string.gst_number), AppSettings.getInstance().getGstNumber()), port);
            }


            /* BILL Number */
            mainActivity.sendLine(String.format("%-10s: %-10s", getString(R.string.bill_no), "" + billNumber), port);

            /* BILL Date & Time */
            mainActivity.sendLine(String.format("%-10s: %-10s", getString(R.string.date), date + " " + time), port);

            /* Customer Name */
            if(!TextUtils.isEmpty(customerName) && !customerName.equalsIgnoreCase(getString(R.string.common)))
                mainActivity.sendLine(String.format("%-10s: %-20s", getString(R.string.cust_name), customerName), port);

            /* Customer Number */
            if(!TextUtils.isEmpty(customerNumber) && !customerNumber.contains("x"))
                mainActivity.sendLine(String.format("%-10s: %-20s", getString(R.string.cust_num), customerNumber), port);

            /* Customer GST Number */
            if(!TextUtils.isEmpty(customerGst))
                mainActivity.sendLine(String.format("%-10s: %-20s", getString(R.string.cust_gst_num), customerGst), port);


            // Separator line
            mainActivity.sendLine(starLine, port);

            // Three 10-wide columns plus two spaces make 32 characters.
            mainActivity.sendLine(String.format("%-10s %10s %10s", getString(R.string.item_name), getString(R.string.qty), getString(R.string.amount)), port);

            // Separator line
            mainActivity.sendLine(starLine, port);

            // The summary is reset for each copy. onClick calls this method once per copy, and
            // without the reset the second copy would double every rate total.
            taxSummary = new HashMap<>();

            // Sort cart data by tax
            sortCartByGst(cartItems);

            // Type_1 prints each item with its tax breakdown. The gross amount adds the item's GST
            // unless GST is already included; for example, amount 100 with GST 18 not included
            // gives 118. The taxable value is then gross minus that GST, 100 here, and the tax is
            // recomputed from that base.
            if(AppSettings.getInstance().getBillType().equals(getString(R.string.type_1))) {

                for(CartItem cartItem : cartItems) {

                    double amount = (cartItem.getIsGstIncluded() == 1) ? cartItem.getAmount() :
                            cartItem.getAmount() + cartItem.getGstAmount();

                    // Tax Details
                    TaxDetail taxDetail = new TaxDetail();

                    // IGST
                    if(cartItem.getIsIgstApplicable() == 1) {
                        // For IGST items, the IGST rate is the summary key and CGST and SGST are
                        // zero.
                        taxDetail.setGstSlab(cartItem.getGstSlab());
                        taxDetail.setGstPerc(cartItem.getIgst());
                        taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                        taxDetail.setCgst(0);
                        taxDetail.setSgst(0);
                        taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getIgst()));
                        taxDetail.setGstAmount(taxDetail.getIgst());
                    } else { // CGST + SGST
                        // For CGST plus SGST, the key is the sum of the rates, so 9 and 9 go under
                        // 18.
                        taxDetail.setGstSlab(cartItem.getGstSlab());
                        taxDetail.setGstPerc(cartItem.getCgst() + cartItem.getSgst());
                        taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                        taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getCgst()));
                        taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getSgst()));
                        taxDetail.setIgst(0);
                        taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
                    }


                    // The first item at a rate puts its own TaxDetail into the map, and later
                    // items at that rate add into it. Two 18% items with taxable values 100 and 50
                    // leave 150 under key 18.
                    if (taxSummary.containsKey(taxDetail.getGstPerc())) {
                        TaxDetail rateSummary = taxSummary.get(taxDetail.getGstPerc());
                        rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                        rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                        rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                        rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                        rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                        taxSummary.put(taxDetail.getGstPerc(), rateSummary);
                    } else {
                        taxSummary.put(taxDetail.getGstPerc(), taxDetail);
                    }

                    // A name over 10 characters goes on its own line, and the row then gets a
                    // blank name column so the quantity and amount columns stay aligned.
                    String itemLine = null;
                    // If name length greater than 10
                    if(cartItem.getProductName().length() > 10) {
                        mainActivity.sendLine(cartItem.getProductName(), port);

                        // The middle column reads "quantity x price"; a string longer than 10
                        // characters pushes the amount column right.
                        itemLine = String.format("%-10s %10s %10s",
                                " ",

                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),

                                // Price
                                AppUtils.formatDecimal(amount));

                    } else {
                        itemLine = String.format("%-10s %10s %10s",
                                // Name
                                cartItem.getProductName(),

                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),

                                // Price
                                AppUtils.formatDecimal(amount));
                    }


                    mainActivity.sendLine(itemLine, port);

                    // When HSN is enabled, an item without a code shows " --- ".
                    if(AppSettings.getInstance().isHsnEnabled()) {
                        mainActivity.sendLine(String.format("%-16s %-15s",

                                // HSN
                                getString(R.string.hsn) + ":" + (TextUtils.isEmpty(cartItem.getHsn()) ? " --- " : cartItem.getHsn()),

                                // Gst Perc
                                getString(R.string.gst_perc) + ":" + taxDetail.getGstPerc()), port);
                    }

                    // The tax lines are printed only for a non-zero rate, giving the CGST and SGST
                    // rates with the taxable value and the tax amounts computed above.
                    if (taxDetail.getGstPerc() > 0) {
                        mainActivity.sendLine(String.format("%-10s %8s %8s",

                                getString(R.string.cgst) + ":" + AppUtils.formatDecimal(cartItem.getCgst()) + "%",
                                // Taxable Value
                                AppUtils.formatDecimal(taxDetail.getTaxableAmount()),
                                // CGST
                                AppUtils.formatDecimal(taxDetail.getCgst())), port);

                        mainActivity.sendLine(String.format("%-10s %8s %8s",

                                getString(R.string.sgst) + ":" + AppUtils.formatDecimal(cartItem.getSgst()) + "%",
                                // Taxable Value
                                AppUtils.formatDecimal(taxDetail.getTaxableAmount()),
                                // SGST
                                AppUtils.formatDecimal(taxDetail.getSgst())), port);
                    }

                    // A blank line separates items.
                    mainActivity.sendLine("", port);
                }

            } else if(AppSettings.getInstance().getBillType().equals(getString(R.string.type_2))){

                // Type_2 uses the same amount and tax computation, but it prints a rate heading
                // when a rate first appears, skips the per-item tax lines, and shows the taxable
                // value on the HSN line.
                for(CartItem cartItem : cartItems) {

                    double amount = (cartItem.getIsGstIncluded() == 1) ? cartItem.getAmount() :
                            cartItem.getAmount() + cartItem.getGstAmount();

                    // Tax Details
                    TaxDetail taxDetail = new TaxDetail();

                    // IGST
                    if(cartItem.getIsIgstApplicable() == 1) {
                        taxDetail.setGstSlab(cartItem.getGstSlab());
                        taxDetail.setGstPerc(cartItem.getIgst());
                        taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                        taxDetail.setCgst(0);
                        taxDetail.setSgst(0);
                        taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getIgst()));
                        taxDetail.setGstAmount(taxDetail.getIgst());
                    } else { // CGST + SGST
                        taxDetail.setGstSlab(cartItem.getGstSlab());
                        taxDetail.setGstPerc(cartItem.getCgst() + cartItem.getSgst());
                        taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                        taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getCgst()));
                        taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getSgst()));
                        taxDetail.setIgst(0);
                        taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
                    }


                    if (taxSummary.containsKey(taxDetail.getGstPerc())) {
                        TaxDetail rateSummary = taxSummary.get(taxDetail.getGstPerc());
                        rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                        rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                        rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                        rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                        rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                        taxSummary.put(taxDetail.getGstPerc(), rateSummary);
                    } else {
                        // Only a first sighting of a rate gets the heading line. Because the items
                        // were sorted by CGST rate, items sharing a rate follow their heading.
                        taxSummary.put(taxDetail.getGstPerc(), taxDetail);

                        mainActivity.sendLine(String.format("%-10s %-10s %-10s",

                                getString(R.string.gst) + ":" + taxDetail.getGstPerc() + "%",

                                getString(R.string.cgst) + ":" + cartItem.getCgst() + "%",

                                getString(R.string.sgst) + ":" + cartItem.getSgst() + "%"), port);
                    }

                    String itemLine = null;
                    // If name length greater than 10
                    if(cartItem.getProductName().length() > 10) {
                        mainActivity.sendLine(cartItem.getProductName(), port);

                        itemLine = String.format("%-10s %10s %10s",
                                " ",

                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),

                                // Price
                                AppUtils.formatDecimal(amount));

                    } else {
                        itemLine = String.format("%-10s %10s %10s",
                                // Name
                                cartItem.getProductName(),

                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),

                                // Price
                                AppUtils.formatDecimal(amount));
                    }


                    mainActivity.sendLine(itemLine, port);

                    if(AppSettings.getInstance().isHsnEnabled()) {
                        mainActivity.sendLine(String.format("%-16s %-15s",
                                // HSN
                                getString(R.string.hsn) + ":" + (TextUtils.isEmpty(cartItem.getHsn()) ? " --- " : cartItem.getHsn()),

                                // Taxable amount
                                getString(R.string.t_amt) + ":" + AppUtils.formatDecimal(taxDetail.getTaxableAmount())), port);
                    }
                }

            } else {
                // Any other bill type, including type_3, lists the items with their stored amount
                // unchanged and adds nothing to taxSummary.
                for (CartItem cartItem : cartItems) {
                    String item = null;
                    // If name length greater than 10
                    if (cartItem.getProductName().length() > 10) {
                        mainActivity.sendLine(cartItem.getProductName(), port);

                        // New line
                        item = String.format("%-10s %10s %10s",
                                " ",
                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),
                                // Price
                                AppUtils.formatDecimal(cartItem.getAmount())
                        );
                    } else {
                        item = String.format("%-10s %10s %10s",
                                // Name
                                cartItem.getProductName(),
                                // Quantity
                                AppUtils.formatDecimal(cartItem.getSelectedQty()) + "x" + AppUtils.formatDecimal(cartItem.getPrice()),
                                // Price
                                AppUtils.formatDecimal(cartItem.getAmount()
                                ));
                    }
                    mainActivity.sendLine(item, port);
                }
            }


            // Separator line
            mainActivity.sendLine(starLine, port);

            // Counts cart lines, not the totalItems argument; 14+1+17 makes 32 characters.
            String totalItems = String.format("%-14s %17s",
                    // Items : 000
                    getString(R.string.items) + " : " + cartItems.size(),
                    // Amount : 000
                    getString(R.string.amount) + " : " + AppUtils.formatRounded(total)
            );
            mainActivity.sendLine(totalItems, port);

            // Separator line
            mainActivity.sendLine(starLine, port);

            // Walks the rate keys through a TreeSet, so rates print in ascending order. The
            // closing row adds up the CGST and SGST columns but shows totalGst from the arguments
            // as the GST total.
            if(!AppSettings.getInstance().getBillType().equals(getString(R.string.type_3))) {
                /* Gst Details */
                // GST Summary
                mainActivity.sendLine(getString(R.string.gst_summary), port);

                String gstSlabHeading = String.format("%8s %7s %7s %7s",
                        getString(R.string.gst_perc),
                        getString(R.string.cgst),
                        getString(R.string.sgst),
                        getString(R.string.gst));
                mainActivity.sendLine(gstSlabHeading, port);

                // Separator line
                mainActivity.sendLine(starLine, port);

                double taxableAmount = 0, cgst = 0, sgst = 0;
                for (Double key : new TreeSet<>(taxSummary.keySet())) {
                    TaxDetail taxDetail = taxSummary.get(key);
                    String summary = String.format("%6s %7s %7s %9s",
                            // GST Slab
                            AppUtils.formatDecimal(taxDetail.getGstPerc()),
                            // Cgst
                            AppUtils.formatDecimal(taxDetail.getCgst()),
                            // Sgst
                            AppUtils.formatDecimal(taxDetail.getSgst()),
                            // Tax Amount
                            AppUtils.formatDecimal(taxDetail.getGstAmount())
                    );

                    taxableAmount += taxDetail.getTaxableAmount();
                    cgst += taxDetail.getCgst();
                    sgst += taxDetail.getSgst();
                    mainActivity.sendLine(summary, port);
                }

                // Separator line
                mainActivity.sendLine(starLine, port);

                String totalTaxSummary = String.format("%8s %7s %7s %7s",
                        // GST Slab
                        "",
                        // Cgst
                        AppUtils.formatDecimal(cgst),
                        // Sgst
                        AppUtils.formatDecimal(sgst),
                        // Tax Amount
                        AppUtils.formatDecimal(totalGst)
                );
                mainActivity.sendLine(totalTaxSummary, port);

                // Separator line
                mainActivity.sendLine(starLine, port);
            }

            // Type_3 omits the subtotal and GST lines; the charge and discount lines are printed
            // for every type.
            if(!AppSettings.getInstance().getBillType().equals(getString(R.string.type_3))) {
                /* Total Amount */
                String totalAmount = String.format("%-13s: %17s",
                        getString(R.string.amount),
                        AppUtils.formatRounded(total));
                mainActivity.sendLine(totalAmount, port);

                /* Gst */
                String gst = String.format("%-13s: %17s",
                        getString(R.string.gst),
                        AppUtils.formatDecimal(totalGst));
                mainActivity.sendLine(gst, port);
            }

            /* Packing Charge */
            String packingCharge = String.format("%-13s: %17s",
                    getString(R.string.pkg_ch),
                    AppUtils.formatDecimal(CheckoutFragment.this.packingCharge));
            // The local strings packingCharge, deliveryCharge and discount shadow the fields, so
            // the amounts are read through CheckoutFragment.this.
            mainActivity.sendLine(packingCharge, port);

            /* Delivery Charge */
            String deliveryCharge = String.format("%-13s: %17s",
                    getString(R.string.del_ch),
                    AppUtils.formatDecimal(CheckoutFragment.this.deliveryCharge));
            mainActivity.sendLine(deliveryCharge, port);


            /* Discount */
            String discount = String.format("%-13s: %17s",
                    getString(R.string.discount),
                    AppUtils.formatDecimal(CheckoutFragment.this.discount));
            mainActivity.sendLine(discount, port);

            // Separator line
            mainActivity.sendLine(starLine, port);

            /* Grand Total */
            mainActivity.sendBytes(PrinterCommands.formatText(String.format("%-6s: %8s",
                    // TOTAL
                    getString(R.string.total),
                    AppUtils.formatRounded(CheckoutFragment.this.grandTotal)
            ) + "\n", 0, 1, 0, 0, 0
            ), port);

            // Separator line
            mainActivity.sendBytes(PrinterCommands.formatText(starLine + "\n", 0, 0, 0, 0, 0), port);



            /* Footer */
            mainActivity.sendBytes(PrinterCommands.setAlignment(1), port);
            /* Footer 1 */
            if(!footer1.equals(""))
                mainActivity.sendLine(footer1, port);

            /* Footer 2 */
            if(!footer2.equals(""))
                mainActivity.sendLine(footer2, port);

            /* Footer 3 */
            if(!footer3.equals(""))
                mainActivity.sendLine(footer3, port);

            /* Footer 4 */
            if(!footer4.equals(""))
                mainActivity.sendLine(footer4, port);

            // Blank lines end each copy, so copies printed by the onClick loop come out separated.
            mainActivity.sendLine("\n\n", port);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place by ascending CGST rate. Collections.sort is stable, so items
     * with equal rates keep their cart order.
     */
    private void sortCartByGst(ArrayList<CartItem> cartData) {
        Collections.sort(cartData,
                new Comparator<CartItem>() {
                    public int compare(CartItem v1, CartItem v2) {
                        return Double.compare(v1.getCgst(), v2.getCgst());
                    }
                });

    }

    /**
     * Takes the customer name from the selected adapter entry and the number and GST from the edit
     * fields. A credit payment (index 1) needs a number. It then stores the bill and clears the
     * cart. It returns true only when the insert succeeds; validation failures, a failed insert
     * and exceptions all return false.
     */
    private boolean saveBill() {
        boolean isSuccess = false;
        try {
            customerName = customerAdapter.getItem(customerSpinner.getSelectedItemPosition()).getName();
            customerNumber = customerNumberEdit.getText().toString();
            customerGst = customerGstEdit.getText().toString();

            boolean isValid = true;
            // Setting an error on the field marks it for the user; the bill is not saved.
            if(paymentIndex == 1 && TextUtils.isEmpty(customerNumber)) {
                customerNumberEdit.setError(getString(R.string.plz_enter_customer_number));
                isValid = false;
            }

            if(isValid) {
                // Get time stamp for db
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The save time is used twice: in the database format here, and again by
                // printReceipt and the PDF in their own formats.
                billDate = new Date();
                String timeStamp = format.format(billDate);

                Bill bill = new Bill();
                bill.setBillDate(timeStamp);
                bill.setTotal(total);
                bill.setDiscountPerc(discountPercent);
                bill.setDiscount(discount);
                bill.setBillAmount(grandTotal);
                bill.setPaymentOptionId(paymentIndex);
                bill.setPaymentOption(paymentName);
                bill.setCustomerName(customerName);
                bill.setCustomerNumber(customerNumber);
                bill.setIsPaymentDone(cashFlag);
                // Cash leaves nothing owing, and every other option records the full grand total
                // as owing; a credit bill of 390 stores 390.
                bill.setRemainedAmount(paymentIndex == 0 ? 0 : grandTotal);
                bill.setTotalGst(totalGst);
                bill.setGstNumber(AppSettings.getInstance().getGstNumber());
                bill.setCustomerGstNumber(customerGst);
                // Falls back to customer id 1, the same id LoadDataTask uses when no customers are
                // listed.
                bill.setCustomerId(selectedCustomer != null ? selectedCustomer.getCustomerId() : 1);
                bill.setPackingCharge(packingCharge);
                bill.setDeliveryCharge(deliveryCharge);


                // insertBill's return value serves as both the success check and the printed bill
                // number.
                billNumber = MainActivity.getBillingDao(getActivity()).insertBill(bill);
                // Any value above -1 is treated as a stored bill.
                if (billNumber > -1) {
                    Logger.log("CheckOut", "Value Changed thanks...");


                    if(AppSettings.getInstance().getPrinterMode() == 0) {
                        if (MainActivity.bluetoothService != null
                                && MainActivity.bluetoothService.isConnected(0)) {
                            // Pads the thank-you text to 32 characters for port 0, sent between
                            // the same markers the watcher uses.
                            String thanks = String.format("%-32s", getString(R.string.thank_you));
                            ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xFB}, 0);
                            ((MainActivity) getActivity()).sendText(thanks, 0);
                            ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xFC}, 0);
                        }
                    }

                    // Must run before the cart rows are deleted below, because deductStock reads
                    // them back by the active cart id.
                    deductStock();

                    // Bill saved successfully
                    AppUtils.showToast(getActivity(), getString(R.string.bill_generated_successfully));

                    // Save bill items
                    MainActivity.getSoldItemsDao(getActivity()).insertBillItems((int) billNumber, timeStamp, cartItems);

                    // Delete all cart items of current user
                    MainActivity.getCartDao(getActivity()).deleteByCartId(MainActivity.activeCart.getCartId());

                    // Logout user
                    MainActivity.getPendingCartDao(getActivity()).deletePendingCart(MainActivity.activeCart.getCartId());
                    // The pending cart row is deleted and the shared reference cleared, so this
                    // cart is finished for the rest of the app.
                    MainActivity.activeCart = null;

                    isSuccess = true;
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                }
            } else {
                // Reached only when validation failed, so this sets false.
                isSuccess = isValid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Opens the chosen Uri for writing through the content resolver; try-with-resources closes the
     * stream and the descriptor. Writes centered headers, a two-column detail table, then the item
     * tables and the footers. Any failure shows an error dialog instead of the success toast.
     */
    private void writePdf(Uri uri) {
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().
                    openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor())) {
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
            String date = formatDate.format(billDate);
            String time = formatTime.format(billDate);

            Document doc = new Document();
            // The writer binds the document to the stream; doc.open must come before any add.
            PdfWriter.getInstance(
                    doc, fileOutputStream);

            doc.open();

            String header = AppSettings.getInstance().getHeader(),
                    subHeader1 = AppSettings.getInstance().getSubHeader1(),
                    subHeader2 = AppSettings.getInstance().getSubHeader2(),
                    subHeader3 = AppSettings.getInstance().getSubHeader3(),
                    subHeader4 = AppSettings.getInstance().getSubHeader4(),
                    footer1 = AppSettings.getInstance().getFooter1(),
                    footer2 = AppSettings.getInstance().getFooter2(),
                    footer3 = AppSettings.getInstance().getFooter3(),
                    footer4 = AppSettings.getInstance().getFooter4();


            // HEADER STYLE
            // Font family sizes and style
            Font fontHeader = FontFactory.getFont(
                    FontFactory.HELVETICA_BOLD, 26, BaseColor.BLACK);
            Paragraph lblHeader = new Paragraph(header, fontHeader);
            lblHeader.setAlignment(Paragraph.ALIGN_CENTER);
            doc.add(lblHeader);

            // SUB HEADER STYLE
            // Font family sizes and style
            Font fontSubHeader = FontFactory.getFont(
                    FontFactory.HELVETICA, 22, BaseColor.BLACK);

            // SUB HEADER 1
            if(!subHeader1.equals("")) {
                Paragraph lblSubHeader1 = new Paragraph(subHeader1, fontSubHeader);
                lblSubHeader1.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblSubHeader1);
            }
            // SUB HEADER 2
            if(!subHeader2.equals("")) {
                Paragraph lblSubHeader2 = new Paragraph(subHeader2, fontSubHeader);
                lblSubHeader2.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblSubHeader2);
            }
            // SUB HEADER 3
            if(!subHeader3.equals("")) {
                Paragraph lblSubHeader3 = new Paragraph(subHeader3, fontSubHeader);
                lblSubHeader3.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblSubHeader3);
            }
            // SUB HEADER 4
            if(!subHeader4.equals("")) {
                Paragraph lblSubHeader4 = new Paragraph(subHeader4, fontSubHeader);
                lblSubHeader4.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblSubHeader4);
            }

            // A single-space paragraph serves as a blank line.
            Paragraph spaceLabel = new Paragraph(" ");
            doc.add(spaceLabel);

            // BODY HEADING STYLE
            // Font family sizes and style
            Font fontBodyHeading = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20, BaseColor.BLACK);

            // Heading
            Paragraph lblBodyHeading = new Paragraph(getString(R.string.billing_details), fontBodyHeading);
            lblBodyHeading.setAlignment(Paragraph.ALIGN_CENTER);
            doc.add(lblBodyHeading);


            // BODY STYLE
            // Font family sizes and style
            Font fontBody = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD, BaseColor.BLACK);


            // Same rule as the receipt: the shop GST number appears only when it is set and the
            // bill type is not type_3.
            if(!AppSettings.getInstance().getGstNumber().equals("") && !AppSettings.getInstance().getBillType().equals(getString(R.string.type_3))) {
                // GST NUMBER
                Paragraph lblGstNo = new Paragraph(getString(R.string.gst_number) + " : " + AppSettings.getInstance().getGstNumber(), fontBody);
                lblGstNo.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblGstNo);
            }


            // TABLE
            PdfPTable nestedTable = new PdfPTable(2);
            nestedTable.setWidthPercentage(100);
            nestedTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            PdfPCell cell = nestedTable.getDefaultCell();
            cell.setBorder(PdfPCell.NO_BORDER);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setPadding(5);

            /* BILL Number */
            Phrase billNoCell = new Phrase(String.format("%-10s: %-10s", getString(R.string.bill_no), "" + billNumber), fontBody);
            nestedTable.addCell(billNoCell);

            /* BILL Date & Time */
            Phrase billDateCell = new Phrase(String.format("%-10s: %-10s", getString(R.string.date), date + " " + time), fontBody);
            nestedTable.addCell(billDateCell);

            /* Customer Name */
            if(!customerName.equalsIgnoreCase(getString(R.string.common)) || !customerNumber.contains("x")) {
                // The name and number pair is left out only when the name is the common entry and
                // the number contains an x; a number containing an x prints blank.
                Phrase customerNameCell = new Phrase(String.format("%-10s: %-10s", getString(R.string.cust_name), "" + customerName), fontBody);
                nestedTable.addCell(customerNameCell);

                /* Customer Number */
                Phrase customerNumberCell = new Phrase(String.format("%-10s: %-10s", getString(R.string.cust_num), customerNumber.contains("x") ? "" : customerNumber), fontBody);
                nestedTable.addCell(customerNumberCell);
            }

            /* Customer GST Number */
            if (!TextUtils.isEmpty(customerGst)) {
                Phrase customerGstNumberCell = new Phrase(String.format("%-10s: %-10s", getString(R.string.cust_gst_num), "" + customerGst), fontBody);
                nestedTable.addCell(customerGstNumberCell);
                // The empty cell fills out the customer GST row, since iText's PdfPTable leaves
                // out a row that is not complete.
                nestedTable.addCell(new Phrase("", fontBody));
            }

            doc.add(nestedTable);


            // LINE SPACE
            Paragraph line4 = new Paragraph(" ");
            doc.add(line4);


            // TABLE
            // Items table, with tax details unless billing type 3
            if(AppSettings.getInstance().getBillType().equals(getString(R.string.type_3))) {
                // Type_3 gets the item table without tax columns; every other type gets the taxed
                // table with the GST summary.
                addSimpleTable(doc);
            } else {
                addTaxedTable(doc);
            }



            // FOOTER STYLE
            // Font family sizes and style
            Font fontFooter = FontFactory.getFont(FontFactory.HELVETICA, 20, BaseColor.BLACK);
            // FOOTER 1
            if(!footer1.equals("")) {
                Paragraph lblFooter1 = new Paragraph(footer1, fontFooter);
                lblFooter1.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblFooter1);
            }
            // FOOTER 2
            if(!footer2.equals("")) {
                Paragraph lblFooter2 = new Paragraph(footer2, fontFooter);
                lblFooter2.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblFooter2);
            }
            // FOOTER 3
            if(!footer3.equals("")) {
                Paragraph lblFooter3 = new Paragraph(footer3, fontFooter);
                lblFooter3.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblFooter3);
            }
            // FOOTER 4
            if(!footer4.equals("")) {
                Paragraph lblFooter4 = new Paragraph(footer4, fontFooter);
                lblFooter4.setAlignment(Paragraph.ALIGN_CENTER);
                doc.add(lblFooter4);
            }

            // Closing the document writes out the PDF; only then does the success toast appear.
            doc.close();
            AppUtils.showLongToast(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }


    /**
     * Builds the taxed item table with 5 columns when HSN is on and 4 when it is off. Cells flow
     * row by row, so each item adds a main row, two tax rows when its rate is non-zero (padded
     * with an empty cell when HSN is on) and a spacer row. It then adds the totals, the GST
     * summary by rate and the boxed final totals.
     */
    private void addTaxedTable(Document doc) throws DocumentException {
        PdfPTable cartTable = AppSettings.getInstance().isHsnEnabled()?
                new PdfPTable(5) : new PdfPTable(4);
        cartTable.setWidthPercentage(100);
        cartTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        PdfPCell cell = cartTable.getDefaultCell();
        // Default-cell settings apply to cells added afterward. The headings get a bottom border
        // and padding 5, and the item cells below get no border and padding 2.
        cell.setBorder(PdfPCell.BOTTOM);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(5);

        // Font family sizes and style
        Font fontHeading = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);
        // Heading
        cartTable.addCell(new Phrase(getString(R.string.item_name), fontHeading));


        if(AppSettings.getInstance().isHsnEnabled()) {
            cartTable.addCell(new Phrase(getString(R.string.hsn), fontHeading));
        }
        cartTable.addCell(new Phrase(getString(R.string.qty), fontHeading));
        cartTable.addCell(new Phrase(getString(R.string.gst), fontHeading));
        cartTable.addCell(new Phrase(getString(R.string.amount), fontHeading));

        cell = cartTable.getDefaultCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Rebuilt here with the same per-item tax computation and per-rate merging as the receipt.
        taxSummary = new HashMap<>();

        for (CartItem cartItem : cartItems) {
            double amount = (cartItem.getIsGstIncluded() == 1) ? cartItem.getAmount() :
                    cartItem.getAmount() + cartItem.getGstAmount();

            // Tax Details
            TaxDetail taxDetail = new TaxDetail();

            // IGST
            if(cartItem.getIsIgstApplicable() == 1) {
                taxDetail.setGstSlab(cartItem.getGstSlab());
                taxDetail.setGstPerc(cartItem.getIgst());
                taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                taxDetail.setCgst(0);
                taxDetail.setSgst(0);
                taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getIgst()));
                taxDetail.setGstAmount(taxDetail.getIgst());
            } else { // CGST + SGST
                taxDetail.setGstSlab(cartItem.getGstSlab());
                taxDetail.setGstPerc(cartItem.getCgst() + cartItem.getSgst());
                taxDetail.setTaxableAmount(amount - cartItem.getGstAmount());
                taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getCgst()));
                taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), cartItem.getSgst()));
                taxDetail.setIgst(0);
                taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
            }

            if (taxSummary.containsKey(taxDetail.getGstPerc())) {
                TaxDetail rateSummary = taxSummary.get(taxDetail.getGstPerc());
                rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                taxSummary.put(taxDetail.getGstPerc(), rateSummary);
            } else {
                taxSummary.put(taxDetail.getGstPerc(), taxDetail);
            }


            // Name
            cartTable.addCell(cartItem.getProductName());

            if(AppSettings.getInstance().isHsnEnabled()) {
                cartTable.addCell(TextUtils.isEmpty(cartItem.getHsn()) ? " --- " : cartItem.getHsn());
            }

            // Quantity & Price
            cartTable.addCell(AppUtils.formatDecimal(cartItem.getSelectedQty()) + cartItem.getUnitName()
                     + " x " + AppUtils.formatDecimal(cartItem.getPrice()));

            // GST Perc
            cartTable.addCell(AppUtils.formatDecimal(taxDetail.getGstPerc()) + "%");

            // Amount
            cartTable.addCell(AppUtils.formatDecimal(amount));


            // Tax Details
            if (taxDetail.getGstPerc() > 0) {
                // CGST Name
                cartTable.addCell(getString(R.string.cgst) + " : ");

                // CGST Rate, Taxable Value & CGST Amount
                cartTable.addCell(cartItem.getCgst() + "%");
                // The tax rows hold four cells: label, rate, taxable value and tax amount, filling
                // a 4-column row.
                cartTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
                cartTable.addCell(AppUtils.formatDecimal(taxDetail.getCgst()));

                if(AppSettings.getInstance().isHsnEnabled()) {
                    // With HSN the table has 5 columns, so an empty cell completes the row.
                    cartTable.addCell("");
                }
                // SGST Name
                cartTable.addCell(getString(R.string.sgst) + " : ");

                // SGST Rate, Taxable Value & SGST Amount
                cartTable.addCell(cartItem.getSgst() + "%");
                cartTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
                cartTable.addCell(AppUtils.formatDecimal(taxDetail.getSgst()));


                if(AppSettings.getInstance().isHsnEnabled()) {
                    cartTable.addCell("");
                }
            }

            // To add line spacing
            cartTable.addCell(" ");
            // The spacer row adds one blank cell per column, 4 or 5 in all.
            cartTable.addCell(" ");
            cartTable.addCell(" ");
            cartTable.addCell(" ");
            if(AppSettings.getInstance().isHsnEnabled()) {
                cartTable.addCell(" ");
            }
        }
        doc.add(cartTable);

        // Two cells side by side: the number of cart lines and the rounded subtotal.
        PdfPTable totalTable = new PdfPTable(2);
        totalTable.setWidthPercentage(100);
        totalTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell = totalTable.getDefaultCell();
        cell.setBorder(PdfPCell.TOP);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Total items
        totalTable.addCell(new Phrase(getString(R.string.total_items) + " : " + cartItems.size(), fontHeading));
        // Amount
        totalTable.addCell(new Phrase(getString(R.string.amount) + " : " + AppUtils.formatRounded(total), fontHeading));

        doc.add(totalTable);

        /* Line Space */
        Paragraph line = new Paragraph(" ");
        doc.add(line);


        Font fontFooterTotal = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);


        // One row per rate in ascending key order, with columns for rate, taxable value, CGST,
        // SGST and taxable plus tax; an 18% row with taxable 150 and GST 27 shows 177.
        PdfPTable gstSummaryTable = new PdfPTable(5);
        gstSummaryTable.setWidthPercentage(100);
        gstSummaryTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell = gstSummaryTable.getDefaultCell();
        cell.setBorder(PdfPCell.BOTTOM);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(5);

        // Font family sizes and style
        Font fontGstSummary = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD, BaseColor.BLACK);
        // Gst Summary Hading
        Paragraph lblGstSummary = new Paragraph(getString(R.string.gst_summary), fontGstSummary);
        lblGstSummary.setAlignment(Paragraph.ALIGN_CENTER);
        doc.add(lblGstSummary);


        // GST Slab Heading
        gstSummaryTable.addCell(new Phrase(getString(R.string.gst_perc), fontHeading));
        // Taxable Value Heading
        gstSummaryTable.addCell(new Phrase(getString(R.string.taxable_amt), fontHeading));
        // CGST Heading
        gstSummaryTable.addCell(new Phrase(getString(R.string.cgst), fontHeading));
        // SGST Heading
        gstSummaryTable.addCell(new Phrase(getString(R.string.sgst), fontHeading));
        // Total Heading
        gstSummaryTable.addCell(new Phrase(getString(R.string.total), fontHeading));


        // Rate rows use padding 2 and keep the bottom border.
        cell = gstSummaryTable.getDefaultCell();
        cell.setBorder(PdfPCell.BOTTOM);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        double taxableAmount = 0, cgst = 0, sgst = 0;
        for (Double key : new TreeSet<>(taxSummary.keySet())) {
            TaxDetail taxDetail = taxSummary.get(key);

            // Gst slab
            gstSummaryTable.addCell(AppUtils.formatDecimal(taxDetail.getGstPerc()));
            // Taxable value
            gstSummaryTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
            // CGST
            gstSummaryTable.addCell(AppUtils.formatDecimal(taxDetail.getCgst()));
            // SGST
            gstSummaryTable.addCell(AppUtils.formatDecimal(taxDetail.getSgst()));
            // Total
            gstSummaryTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount() + taxDetail.getGstAmount()));

            taxableAmount += taxDetail.getTaxableAmount();;
            cgst += taxDetail.getCgst();
            sgst += taxDetail.getSgst();
        }
        // The footer row switches to a top border; it shows rounded sums of the taxable, CGST and
        // SGST columns and the total field in the last column.
        cell = gstSummaryTable.getDefaultCell();
        cell.setBorder(PdfPCell.TOP);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Gst slab
        gstSummaryTable.addCell("");
        // Taxable value
        gstSummaryTable.addCell(new Phrase(AppUtils.formatRounded(taxableAmount), fontFooterTotal));
        // CGST
        gstSummaryTable.addCell(new Phrase(AppUtils.formatRounded(cgst), fontFooterTotal));
        // SGST
        gstSummaryTable.addCell(new Phrase(AppUtils.formatRounded(sgst), fontFooterTotal));
        // Total
        gstSummaryTable.addCell(new Phrase(AppUtils.formatRounded(total), fontFooterTotal));

        doc.add(gstSummaryTable);


        // LINE SPACE
        doc.add(new Paragraph(" "));


        Font fontFooterTotalBox = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);

        // Boxed label and value pairs for the subtotal, GST, both charges, discount and grand
        // total.
        PdfPTable footerTotalsTable = new PdfPTable(2);
        footerTotalsTable.setWidthPercentage(100);
        footerTotalsTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell = footerTotalsTable.getDefaultCell();
        cell.setBorder(PdfPCell.BOX);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Total amount
        footerTotalsTable.addCell(new Phrase(getString(R.string.total), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatRounded(CheckoutFragment.this.total), fontFooterTotalBox));

        // Total Tax
        footerTotalsTable.addCell(new Phrase(getString(R.string.gst), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatDecimal(totalGst), fontFooterTotalBox));

        footerTotalsTable.addCell(new Phrase(getString(R.string.packing_charge), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatDecimal(packingCharge), fontFooterTotalBox));

        footerTotalsTable.addCell(new Phrase(getString(R.string.delivery_charge), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatDecimal(deliveryCharge), fontFooterTotalBox));


        footerTotalsTable.addCell(new Phrase(getString(R.string.discount), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatDecimal(discount), fontFooterTotalBox));

        footerTotalsTable.addCell(new Phrase(getString(R.string.grand_total), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatRounded(CheckoutFragment.this.grandTotal), fontFooterTotalBox));


        doc.add(footerTotalsTable);
    }

    /**
     * Builds the table for type_3 with 4 columns when HSN is on and 3 when it is off, using each
     * item's stored amount. It adds the cart line count and subtotal, then only the discount and
     * the grand total as final totals.
     */
    private void addSimpleTable(Document doc) throws DocumentException {
        PdfPTable cartTable = AppSettings.getInstance().isHsnEnabled()?
                new PdfPTable(4) : new PdfPTable(3);
        cartTable.setWidthPercentage(100);
        cartTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        PdfPCell cell = cartTable.getDefaultCell();
        cell.setBorder(PdfPCell.BOTTOM);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(5);

        // Font family sizes and style
        Font fontHeading = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);
        // Heading
        cartTable.addCell(new Phrase(getString(R.string.item_name), fontHeading));


        if(AppSettings.getInstance().isHsnEnabled()) {
            cartTable.addCell(new Phrase(getString(R.string.hsn), fontHeading));
        }
        cartTable.addCell(new Phrase(getString(R.string.qty), fontHeading));
        cartTable.addCell(new Phrase(getString(R.string.amount), fontHeading));

        cell = cartTable.getDefaultCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Reset here as well, though this table computes no taxes.
        taxSummary = new HashMap<>();

        for (CartItem cartItem : cartItems) {


            // Name
            cartTable.addCell(cartItem.getProductName());

            if(AppSettings.getInstance().isHsnEnabled()) {
                cartTable.addCell(TextUtils.isEmpty(cartItem.getHsn()) ? " --- " : cartItem.getHsn());
            }

            // Quantity & Price
             cartTable.addCell(AppUtils.formatDecimal(cartItem.getSelectedQty()) + cartItem.getUnitName()
                     + " x " + AppUtils.formatDecimal(cartItem.getPrice()));

            // Amount
            cartTable.addCell(AppUtils.formatDecimal(cartItem.getAmount()));
        }
        doc.add(cartTable);

        // Same two-cell summary row as the taxed table.
        PdfPTable totalTable = new PdfPTable(2);
        totalTable.setWidthPercentage(100);
        totalTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell = totalTable.getDefaultCell();
        cell.setBorder(PdfPCell.TOP);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        // Total items
        totalTable.addCell(new Phrase(getString(R.string.total_items) + " : " + cartItems.size(), fontHeading));
        // Amount
        totalTable.addCell(new Phrase(getString(R.string.amount) + " : " + AppUtils.formatRounded(total), fontHeading));

        doc.add(totalTable);

        /* Line Space */
        Paragraph line = new Paragraph(" ");
        doc.add(line);




        Font fontFooterTotalBox = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);

        // Only the discount and the grand total appear in this boxed block; no GST or charge rows.
        PdfPTable footerTotalsTable = new PdfPTable(2);
        footerTotalsTable.setWidthPercentage(100);
        footerTotalsTable.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell = footerTotalsTable.getDefaultCell();
        cell.setBorder(PdfPCell.BOX);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        cell.setPadding(2);

        footerTotalsTable.addCell(new Phrase(getString(R.string.discount), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatDecimal(discount), fontFooterTotalBox));

        footerTotalsTable.addCell(new Phrase(getString(R.string.grand_total), fontFooterTotalBox));
        footerTotalsTable.addCell(new Phrase("" + AppUtils.formatRounded(CheckoutFragment.this.grandTotal), fontFooterTotalBox));

        doc.add(footerTotalsTable);
    }

    /**
     * Names the file with the bill number and the current time in yyyyMMdd_HHmmss form, then lets
     * the user pick where to save it. Writing happens only in the Uri callback, and both the write
     * and the cancel path return to the home screen.
     */
    private void createBillPdf() {
        String pdfName = "Bill_" + billNumber + "_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf";
        showSavePdfDialog(pdfName, new ExportCallback() {
            @Override
            public void onUriReceived(Uri uri) {
                writePdf(uri);
                // writePdf finishes before this line, so the file is complete before the screen
                // changes.
                MainActivity.openHomeFragment(getActivity(), null);
            }

            @Override
            public void onCancel() {
                // Cancelling still leaves checkout, because the bill was already saved before the
                // PDF was offered.
                MainActivity.openHomeFragment(getActivity(), null);
            }
        });
    }
}
