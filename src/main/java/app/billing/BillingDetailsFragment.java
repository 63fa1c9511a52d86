/*
 * Shows one saved bill on screen and outputs it either as a text receipt sent through
 * MainActivity.bluetoothService or as a PDF written to a file the user picks. onCreate decodes the
 * bill from the "billing_data" argument and loads its items from the sold-items DAO, onCreateView
 * inflates and binds the views, and onViewCreated starts LoadAdapterTask, which builds the list
 * adapter and then calls populateViews. The print button leads through onClick either to
 * printReceipt or to savePdf and writePdf, which hands the item section to addSimpleTables or
 * addItemizedTables depending on the billing type. printReceipt and addItemizedTables each rebuild
 * the shared taxSummaries map by grouping every item's taxable amount and CGST, SGST and IGST
 * under its combined GST rate, then list the groups in ascending rate order.
 */
package app.billing;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ProductListAdapter;
import listener.ExportCallback;
import app.billing2.Bill;
import app.billing2.BillItem;
import app.billing2.TaxDetail;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.ScreenTracker;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Acts as its own click listener, but bindClickListener registers it only on the print button, so
 * onClick handles only R.id.btn_print; showSavePdfDialog, used by savePdf, comes from
 * BaseFileFragment.
 */
public class BillingDetailsFragment extends BaseFileFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no reference to a
     * view hierarchy that has been torn down.
     */
    private View rootView = null;
    private ProductListAdapter adapter;
    /**
     * Starts as an empty list, so the adapter and every item loop still work with zero rows when
     * onCreate finds no arguments or the DAO lookup throws. printReceipt sorts this list in place,
     * so later output sees the sorted order.
     */
    private ArrayList<BillItem> items = new ArrayList<>();
    private TextView billNoText, dateText, totalText, gstText, grandTotalText, packingChargeText, deliveryChargeText,
            discountText, customerNameText, customerNumberText, customerGstText;
    private Button printButton;
    /**
     * Remains null when there are no arguments or the JSON cannot be decoded; every method that
     * reads it then throws inside its own try block, and the exception is only printed.
     */
    private Bill billingData;
    private RecyclerView recyclerView;
    /**
     * Maps a combined GST percentage to one accumulated TaxDetail. printReceipt, addItemizedTables
     * and addSimpleTables each replace it with a new map before use, so groups from an earlier
     * print or export never add into a new one.
     */
    private Map<Double,TaxDetail> taxSummaries = new HashMap<>();

    /**
     * Builds the adapter on a background thread and fills the views on the UI thread. AsyncTask
     * runs onPreExecute (dialog shown), then doInBackground, then onPostExecute (views filled,
     * dialog dismissed), and this order keeps the user from acting on half-filled views.
     */
    private class LoadAdapterTask extends AsyncTask<Void, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // If construction throws, adapter stays null, and populateViews then gives the
                // RecyclerView a null adapter, so no rows are shown.
                adapter = new ProductListAdapter(getActivity(), items);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The Boolean result carries no meaning; onPostExecute passes it only to super and
            // populates the views unconditionally.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Runs here because this is the first point at which both the bound views from
            // onCreateView and the adapter built in doInBackground exist.
            populateViews();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the dialog stays until onPostExecute dismisses it after
            // populateViews.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView has returned, so bindViews has already run and
        // populateViews will find its TextViews and RecyclerView.
        new LoadAdapterTask().execute();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Without an arguments bundle nothing is loaded: billingData stays null and items
            // stays empty.
            if (getArguments() != null) {
                String billingDataString = getArguments().getString("billing_data");
                // If decoding throws, billingData stays null and the DAO query is skipped. If the
                // query itself throws, the bill is set but items keeps its empty list.
                billingData = AppUtils.fromJson(billingDataString, Bill.class);

                // The query runs synchronously on the thread calling onCreate and replaces the
                // empty list with the bill's saved line items.
                items = MainActivity.getSoldItemsDao(getActivity()).getItemsByBillId(billingData.getBillId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_print:
                {
                    // Chooses the receipt only when the service exists and either the printer type
                    // setting is 0 and connection 0 is up, or connection 1 is up; otherwise the
                    // bill goes to a PDF. Example: with type setting 1 and only connection 0 up,
                    // both clauses fail and savePdf runs.
                    if (MainActivity.bluetoothService != null &&
                            (((AppSettings.getInstance().getPrinterType() == 0) && MainActivity.bluetoothService.isConnected(0)) ||
                                    (MainActivity.bluetoothService.isConnected(1)))) {
                        // Repeats the first clause to pick the target. The else branch is reached
                        // only when connection 1 is connected, for instance with type 0,
                        // connection 0 down and connection 1 up.
                        if (AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0)) {
                            printReceipt(0);
                        } else {
                            printReceipt(1);
                        }
                    } else {
                        savePdf();
                    }
                }
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            // Records this fragment's class name as the current screen before any view work, so
            // the value is set even if inflation fails.
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated with a null parent, so LayoutInflater ignores any layout_ attributes on the
            // layout's root element, and the view is not attached to the container here.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_billing_details, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.billing_details));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuBillListText);

            // bindViews must come before bindClickListener, which uses the printButton found
            // there. If inflation throws, both are skipped and the method returns the null
            // rootView.
            bindViews(rootView);
            bindClickListener();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void bindClickListener() {
        printButton.setOnClickListener(this);
    }

    /**
     * Each lookup yields null when the layout lacks the id; a null view then surfaces as an
     * exception in populateViews or bindClickListener, and the surrounding catch only prints it.
     */
    private void bindViews(View rootView) {
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            billNoText = (TextView) rootView.findViewById(R.id.tv_bill_no);
            totalText = (TextView) rootView.findViewById(R.id.tv_total);
            gstText = (TextView) rootView.findViewById(R.id.tv_gst_rs);
            discountText = (TextView) rootView.findViewById(R.id.tv_discount);
            grandTotalText = (TextView) rootView.findViewById(R.id.tv_grand_total);
            dateText = (TextView) rootView.findViewById(R.id.tv_date);
            packingChargeText = (TextView) rootView.findViewById(R.id.tv_packing_charge);
            deliveryChargeText = (TextView) rootView.findViewById(R.id.tv_delivery_charge);
            customerNameText = (TextView) rootView.findViewById(R.id.tv_customer_name);
            customerNumberText = (TextView) rootView.findViewById(R.id.tv_customer_number);
            customerGstText = (TextView) rootView.findViewById(R.id.tv_customer_gst_number);
            printButton = (Button) rootView.findViewById(R.id.btn_print);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefixes every money value with the currency symbol from AppSettings. Total, grand total,
     * packing and delivery charges go through formatRounded, while GST and discount go through
     * formatDecimal. Only the grand total gets the "/-" suffix, and an empty customer GST number
     * is shown as " - ".
     */
    private void populateViews() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Concatenating with an empty string hands setText a String, so the id is shown as
            // text and never looked up as a resource id.
            billNoText.setText("" + billingData.getBillId());
            totalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(billingData.getTotal()));
            gstText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(billingData.getTotalGst()));
            discountText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(billingData.getDiscount()));
            grandTotalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(billingData.getBillAmount()) + "/-");
            dateText.setText(billingData.getBillDate());
            packingChargeText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(billingData.getPackingCharge()));
            deliveryChargeText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(billingData.getDeliveryCharge()));
            customerNameText.setText(billingData.getCustomerName());
            customerNumberText.setText(billingData.getCustomerNumber());
            customerGstText.setText(TextUtils.isEmpty(billingData.getCustomerGstNumber()) ? " - " : billingData.getCustomerGstNumber());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the bill to printer connection `type` as a sequence of command bytes and text lines,
     * laid out for 32 characters per line. The order is: reset, centred header, title,
     * left-aligned bill and customer details, item lines with tax detail chosen by billing type,
     * item count, GST summary, charges, emphasised total, then a centred footer.
     */
    private void printReceipt(int type) {
        try {
            // Width in characters of the separator line. With a one-character separator such as
            // "-" the line is 32 dashes; a longer separator setting repeats 32 times and makes the
            // line longer.
            int totalChar = 32;

            String separator = AppSettings.getInstance().getSeparator();
            String separatorLine = "";
            for (int i = 0; i < totalChar; i++) {
                separatorLine += separator;
            }

            String businessName = AppSettings.getInstance().getBusinessName();
            String address1 = AppSettings.getInstance().getAddressLine1();
            String address2 = AppSettings.getInstance().getAddressLine2();
            String address3 = AppSettings.getInstance().getAddressLine3();
            String address4 = AppSettings.getInstance().getAddressLine4();

            String footerLine1 = AppSettings.getInstance().getFooterLine1();
            String footerLine2 = AppSettings.getInstance().getFooterLine2();
            String footerLine3 = AppSettings.getInstance().getFooterLine3();
            String footerLine4 = AppSettings.getInstance().getFooterLine4();

            MainActivity mainActivity = (MainActivity)getActivity();
            // The printer is reset before any alignment or formatting command is sent. Alignment
            // mode 1 is used for the header and footer, and mode 0 for the body between them.
            mainActivity.sendBytes(PrinterCommands.initPrinter(), type);
            mainActivity.sendBytes(PrinterCommands.setAlignment(1), type);

            // This flag set (second value 1) is used again only for the grand total line, so those
            // two lines share one emphasis.
            mainActivity.sendBytes(PrinterCommands.formatText(
                    businessName + "\n",
                    0, 1, 0, 0, 0
            ), type);

            // Address lines that are empty strings are skipped, so no blank lines appear in the
            // header.
            if (!address1.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(
                        address1 + "\n",
                        0, 0, 0, 0, 0
                ), type);

            if (!address2.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(
                        address2 + "\n",
                        0, 0, 0, 0, 0
                ), type);

            if (!address3.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(
                        address3 + "\n",
                        0, 0, 0, 0, 0
                ), type);

            if (!address4.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(
                        address4 + "\n",
                        0, 0, 0, 0, 0
                ), type);

            mainActivity.sendBytes(PrinterCommands.formatText(
                    "\n",
                    0, 0, 0, 0, 0
            ), type);

            mainActivity.sendLine(getString(R.string.billing_details), type);

            mainActivity.sendBytes(PrinterCommands.setAlignment(0), type);

            // The shop GST number prints only when it is set and the billing type is not type_3,
            // which is also the only mode that skips the GST summary and the amount and GST lines
            // below.
            if (!AppSettings.getInstance().getGstNumber().equals("")) {
                if (!AppSettings.getInstance().getBillingType().equals(getString(R.string.type_3))) {
                    String gstNo = String.format("%-10s: %-20s", getString(R.string.gst_number), AppSettings.getInstance().getGstNumber());
                    mainActivity.sendLine(gstNo, type);
                }
            }

            // "%-10s" pads the label to 10 characters without cutting it, so a 7-character label
            // gets 3 spaces before ": " and the values line up under each other.
            String billNum = String.format("%-10s: %-10s", getString(R.string.bill_no), billingData.getBillId() + "");
            mainActivity.sendLine(billNum, type);

            String dateData = String.format("%-10s: %-10s", getString(R.string.date), billingData.getBillDate() + "");
            mainActivity.sendLine(dateData, type);

            // The customer name is left out when it is empty or equals the R.string.common text,
            // ignoring case. The number is left out independently when it is empty or contains a
            // lowercase "x".
            if (!TextUtils.isEmpty(billingData.getCustomerName()) && !billingData.getCustomerName().equalsIgnoreCase(getString(R.string.common))) {
                String customerInfo = String.format("%-10s: %-20s", getString(R.string.cust_name), billingData.getCustomerName());
                mainActivity.sendLine(customerInfo, type);
            }

            if (!TextUtils.isEmpty(billingData.getCustomerNumber()) && !billingData.getCustomerNumber().contains("x")) {
                String customerNumber = String.format("%-10s: %-20s", getString(R.string.cust_num), billingData.getCustomerNumber());
                mainActivity.sendLine(customerNumber, type);
            }

            if (!TextUtils.isEmpty(billingData.getCustomerGstNumber())) {
                String customerGstNumber = String.format("%-10s: %-20s", getString(R.string.cust_gst_num), billingData.getCustomerGstNumber());
                mainActivity.sendLine(customerGstNumber, type);
            }

            mainActivity.sendLine(separatorLine, type);

            // Three 10-character columns with two spaces make exactly 32 characters. The trailing
            // `type` argument has no matching %s, and String.format ignores surplus arguments.
            String columnHeading = String.format("%-10s %10s %10s",
                    getString(R.string.item_name), getString(R.string.qty),
                    getString(R.string.amount), type);
            mainActivity.sendLine(columnHeading, type);

            mainActivity.sendLine(separatorLine, type);

            // Sorts the shared list in place by CGST rate; Collections.sort is stable, so items
            // with equal CGST keep their loaded order. Items with the same CGST rate end up next
            // to each other, which groups the one-time rate headings of the type_2 loop.
            sortItems(items);

            // A new map for this receipt, so rates are never counted twice across repeated prints.
            taxSummaries = new HashMap<>();

            // type_1 prints, for each item: its name with quantity, price and amount, an optional
            // HSN and rate line, CGST and SGST lines when the rate is positive, and a blank line.
            if (AppSettings.getInstance().getBillingType().equals(getString(R.string.type_1))) {
                for (BillItem item : items) {

                    TaxDetail taxDetail = new TaxDetail();

                    // IGST item: the taxable base is the amount minus the stored GST, for example
                    // 118 minus 18 gives 100. The tax is then recomputed from that base with
                    // AppUtils.calculateTax at the item's IGST rate, and it alone makes up
                    // gstAmount.
                    if (item.getIsIgstApplicable() == 1) {
                        taxDetail.setGstSlab(item.getGstSlab());
                        taxDetail.setGstPerc(item.getIgst());
                        taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                        taxDetail.setCgst(0);
                        taxDetail.setSgst(0);
                        taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getIgst()));
                        taxDetail.setGstAmount(taxDetail.getIgst());
                    } else {
                        taxDetail.setGstSlab(item.getGstSlab());
                        taxDetail.setGstPerc(item.getCgst() + item.getSgst());
                        taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                        taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getCgst()));
                        taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getSgst()));
                        taxDetail.setIgst(0);
                        taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
                    }

                    // The first item at a rate is stored as the map value itself, and later items
                    // at that rate are added into that same object. The key is only the combined
                    // rate, so an IGST item at 18 and a 9+9 item both fall into the 18.0 group,
                    // whose cgst, sgst and igst then mix the two kinds.
                    if (taxSummaries.containsKey(taxDetail.getGstPerc())) {
                        TaxDetail rateSummary = taxSummaries.get(taxDetail.getGstPerc());
                        rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                        rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                        rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                        rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                        rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                        taxSummaries.put(taxDetail.getGstPerc(), rateSummary);
                    } else {
                        taxSummaries.put(taxDetail.getGstPerc(), taxDetail);
                    }

                    // A name of 10 characters or fewer fits the first column of the 32-character
                    // row. A longer name gets its own full line, and the quantity, price and
                    // amount follow on the next line under a blank name column.
                    if (item.getProductName().length() > 10) {
                        mainActivity.sendLine(item.getProductName(), type);
                        String itemData = String.format("%-10s %10s %10s", " ", AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    } else {
                        String itemData = String.format("%-10s %10s %10s", item.getProductName(), AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    }

                    // A missing HSN prints as " --- ". The rate is concatenated as a raw double,
                    // so 18 shows as "18.0".
                    if(AppSettings.getInstance().isHsnEnabled()){
                        String gstString = String.format("%-16s %-15s", getString(R.string.hsn)+":"+(TextUtils.isEmpty(item.getHsn()) ? " --- ": item.getHsn()), getString(R.string.gst_perc) + ":" + taxDetail.getGstPerc());
                        mainActivity.sendLine(gstString, type);
                    }

                    // Tax lines print only for a positive combined rate. An IGST item with a
                    // positive rate also reaches this point and prints its CGST and SGST lines
                    // with the zero amounts set above. Each line is 10+1+8+1+8 = 28 characters.
                    if (taxDetail.getGstPerc() > 0) {
                        String cgstString = String.format("%-10s %8s %8s", getString(R.string.cgst) + ":" + AppUtils.formatDecimal(item.getCgst()) + "%", AppUtils.formatDecimal(taxDetail.getTaxableAmount()), AppUtils.formatDecimal(taxDetail.getCgst()));
                        mainActivity.sendLine(cgstString, type);

                        String sgstString = String.format("%-10s %8s %8s", getString(R.string.sgst) + ":" + AppUtils.formatDecimal(item.getSgst()) + "%", AppUtils.formatDecimal(taxDetail.getTaxableAmount()), AppUtils.formatDecimal(taxDetail.getSgst()));
                        mainActivity.sendLine(sgstString, type);
                    }

                    // An empty line separates one item's block from the next.
                    mainActivity.sendLine("", type);
                }
            } else if (AppSettings.getInstance().getBillingType().equals(getString(R.string.type_2))) {
                for (BillItem item : items) {

                    TaxDetail taxDetail = new TaxDetail();

                    if (item.getIsIgstApplicable() == 1) {
                        taxDetail.setGstSlab(item.getGstSlab());
                        taxDetail.setGstPerc(item.getIgst());
                        taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                        taxDetail.setCgst(0);
                        taxDetail.setSgst(0);
                        taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getIgst()));
                        taxDetail.setGstAmount(taxDetail.getIgst());
                    } else {
                        taxDetail.setGstSlab(item.getGstSlab());
                        taxDetail.setGstPerc(item.getCgst() + item.getSgst());
                        taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                        taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getCgst()));
                        taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getSgst()));
                        taxDetail.setIgst(0);
                        taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
                    }

                    // The rate heading below is printed only in the else branch, that is, only the
                    // first time a combined rate appears, and it comes just before that item's
                    // lines.
                    if (taxSummaries.containsKey(taxDetail.getGstPerc())) {
                        TaxDetail rateSummary = taxSummaries.get(taxDetail.getGstPerc());
                        rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                        rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                        rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                        rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                        rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                        taxSummaries.put(taxDetail.getGstPerc(), rateSummary);
                    }
                    else{
                        taxSummaries.put(taxDetail.getGstPerc(), taxDetail);

                        // Rates are concatenated as raw doubles, for example "18.0%". "%-10s" pads
                        // each part to 10 characters but does not shorten longer parts.
                        String gstString = String.format("%-10s %-10s %-10s",
                                getString(R.string.gst) + ":" + taxDetail.getGstPerc() + "%",
                                getString(R.string.cgst) + ":" + item.getCgst() + "%",
                                getString(R.string.sgst) + ":" + item.getSgst() + "%");
                        mainActivity.sendLine(gstString, type);
                    }

                    if (item.getProductName().length() > 10) {
                        mainActivity.sendLine(item.getProductName(), type);
                        String itemData = String.format("%-10s %10s %10s", " ", AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    } else {
                        String itemData = String.format("%-10s %10s %10s", item.getProductName(), AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    }

                    if(AppSettings.getInstance().isHsnEnabled()){
                        String gstString = String.format("%-16s %-15s", getString(R.string.hsn)+":"+(TextUtils.isEmpty(item.getHsn()) ? " --- ": item.getHsn()), getString(R.string.t_amt) + ":" + AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
                        mainActivity.sendLine(gstString, type);
                    }
                }
            } else {
                // Any billing type other than type_1 and type_2, type_3 included, prints only
                // name, quantity, price and amount, and leaves taxSummaries empty. For a type that
                // is neither of the three, the GST summary below still prints, with no rate rows.
                for (BillItem item : items) {
                    if (item.getProductName().length() > 10) {
                        mainActivity.sendLine(item.getProductName(), type);
                        String itemData = String.format("%-10s %10s %10s", " ", AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    } else {
                        String itemData = String.format("%-10s %10s %10s", item.getProductName(), AppUtils.formatDecimal(item.getSelectedQty()) + "x" + AppUtils.formatDecimal(item.getPrice()), AppUtils.formatDecimal(item.getAmount()));
                        mainActivity.sendLine(itemData, type);
                    }
                }
            }

            mainActivity.sendLine(separatorLine, type);

            // 14 + 1 + 17 = 32 characters. items.size() counts bill lines, not units sold.
            String totals = String.format("%-14s %17s", getString(R.string.items) + " : " + items.size(), getString(R.string.amount) + " : " + AppUtils.formatRounded(billingData.getTotal()));
            mainActivity.sendLine(totals, type);

            mainActivity.sendLine(separatorLine, type);

            // The heading is 8+1+7+1+7+1+7 = 32 characters and each rate row is 6+1+7+1+7+1+9 = 32
            // characters, so the columns line up on a 32-column printer.
            if (!AppSettings.getInstance().getBillingType().equals(getString(R.string.type_3))) {
                mainActivity.sendLine(getString(R.string.gst_summary), type);

                String gstTitle = String.format("%8s %7s %7s %7s",
                        getString(R.string.gst_perc),
                        getString(R.string.cgst),
                        getString(R.string.sgst),
                        getString(R.string.gst)
                );

                mainActivity.sendLine(gstTitle, type);
                mainActivity.sendLine(separatorLine, type);

                double totalCgst = 0;
                double totalSgst = 0;
                double totalTaxable = 0;

                // A TreeSet orders the rate keys ascending, so groups {18.0, 5.0, 0.0} print as 0,
                // 5, 18. A zero-rate group still gets its own row.
                Set<Double> uniqueValues = new TreeSet<Double>(taxSummaries.keySet());

                for (Double gst : uniqueValues) {
                    TaxDetail taxDetail = taxSummaries.get(gst);
                    String taxStr = String.format("%6s %7s %7s %9s",
                            AppUtils.formatDecimal(taxDetail.getGstPerc()),
                            AppUtils.formatDecimal(taxDetail.getCgst()),
                            AppUtils.formatDecimal(taxDetail.getSgst()),
                            AppUtils.formatDecimal(taxDetail.getGstAmount())
                    );

                    totalTaxable += taxDetail.getTaxableAmount();
                    totalCgst += taxDetail.getCgst();
                    totalSgst += taxDetail.getSgst();

                    mainActivity.sendLine(taxStr, type);
                }

                mainActivity.sendLine(separatorLine, type);

                // The CGST and SGST totals are sums over the printed groups. The GST column,
                // however, comes from the bill's stored total GST, not from adding the groups'
                // gstAmount values.
                String totalStr = String.format("%8s %7s %7s %7s",
                        "",
                        AppUtils.formatDecimal(totalCgst),
                        AppUtils.formatDecimal(totalSgst),
                        AppUtils.formatDecimal(billingData.getTotalGst())
                );

                mainActivity.sendLine(totalStr, type);
                mainActivity.sendLine(separatorLine, type);
            }

            // Each line is 13 + 2 + 17 = 32 characters. Amount and GST are left out for type_3,
            // while packing, delivery and discount always print.
            if (!AppSettings.getInstance().getBillingType().equals(getString(R.string.type_3))) {
                String amountString = String.format("%-13s: %17s", getString(R.string.amount), AppUtils.formatRounded(billingData.getTotal()));
                mainActivity.sendLine(amountString, type);

                String gstString = String.format("%-13s: %17s", getString(R.string.gst), AppUtils.formatDecimal(billingData.getTotalGst()));
                mainActivity.sendLine(gstString, type);
            }

            String pkgCharge = String.format("%-13s: %17s", getString(R.string.pkg_ch), AppUtils.formatDecimal(billingData.getPackingCharge()));
            mainActivity.sendLine(pkgCharge, type);

            String delCharge = String.format("%-13s: %17s", getString(R.string.del_ch), AppUtils.formatDecimal(billingData.getDeliveryCharge()));
            mainActivity.sendLine(delCharge, type);

            String discountString = String.format("%-13s: %17s", getString(R.string.discount), AppUtils.formatDecimal(billingData.getDiscount()));
            mainActivity.sendLine(discountString, type);

            mainActivity.sendLine(separatorLine, type);

            // The grand total goes through formatText with the same flags as the business name,
            // not through sendLine, so it gets the same emphasis as the header.
            String totalString = String.format("%-6s: %8s",
                    getString(R.string.total),
                    AppUtils.formatRounded(billingData.getBillAmount())
            );

            mainActivity.sendBytes(PrinterCommands.formatText(
                    totalString + "\n",
                    0, 1, 0, 0, 0
            ), type);

            mainActivity.sendBytes(PrinterCommands.formatText(
                    separatorLine + "\n",
                    0, 0, 0, 0, 0
            ), type);

            // Switches back to the header's alignment mode for the footer, and skips footer lines
            // that are empty strings.
            mainActivity.sendBytes(PrinterCommands.setAlignment(1), type);
            if (!footerLine1.equals(""))
                mainActivity.sendLine(footerLine1, type);

            if (!footerLine2.equals(""))
                mainActivity.sendLine(footerLine2, type);

            if (!footerLine3.equals(""))
                mainActivity.sendLine(footerLine3, type);

            if (!footerLine4.equals(""))
                mainActivity.sendLine(footerLine4, type);

            // Adds blank lines after the last footer line.
            mainActivity.sendLine("\n\n", type);

        } catch (Exception ex) {
            // An exception ends the receipt at that point; lines already handed to sendBytes or
            // sendLine are not taken back.
            ex.printStackTrace();
        }
    }

    /**
     * Orders by CGST rate only. Double.compare gives a consistent total order, including for NaN
     * and -0.0.
     */
    private void sortItems(ArrayList<BillItem> items) {
        Collections.sort(items, new Comparator<BillItem>() {
            @Override
            public int compare(BillItem s1, BillItem s2) {
                return Double.compare(s1.getCgst(), s2.getCgst());
            }
        });
    }

    /**
     * Writes the tax-bearing PDF body: an item table, a row with item count and amount, a GST
     * summary table by rate, and a boxed table of totals. Rate groups are rebuilt into
     * taxSummaries exactly as in printReceipt, but items are not sorted here, so they keep
     * whatever order the list last had.
     */
    private void addItemizedTables(Document document) throws DocumentException {
        PdfPTable itemTable;
        // Each row holds name, optional HSN, quantity, GST and amount, so there are 5 columns with
        // HSN and 4 without. Every cell group added below is a whole multiple of this count, so
        // rows never shift.
        if(AppSettings.getInstance().isHsnEnabled()){
            itemTable = new PdfPTable(5);
        }else{
            itemTable = new PdfPTable(4);
        }

        itemTable.setWidthPercentage(100);
        itemTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        // Cells added from a String or Phrase copy the default cell's settings at the time they
        // are added. The header row therefore gets a bottom border and padding 5 before the
        // defaults change to no border and padding 2 for the body.
        PdfPCell cell = itemTable.getDefaultCell();
        cell.setBorder(Rectangle.BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);

        Font font = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);

        itemTable.addCell(new Phrase(getString(R.string.item_name), font));

        if(AppSettings.getInstance().isHsnEnabled()){
            itemTable.addCell(new Phrase(getString(R.string.hsn), font));
        }

        itemTable.addCell(new Phrase(getString(R.string.qty), font));

        itemTable.addCell(new Phrase(getString(R.string.gst), font));

        itemTable.addCell(new Phrase(getString(R.string.amount), font));

        cell = itemTable.getDefaultCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(2);

        // A new map so that rates left from an earlier print or export are not added in again.
        taxSummaries = new HashMap<>();

        for (BillItem item : items) {

            TaxDetail taxDetail = new TaxDetail();
            if (item.getIsIgstApplicable() == 1) {
                taxDetail.setGstSlab(item.getGstSlab());
                taxDetail.setGstPerc(item.getIgst());
                taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                taxDetail.setCgst(0);
                taxDetail.setSgst(0);
                taxDetail.setIgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getIgst()));
                taxDetail.setGstAmount(taxDetail.getIgst());
            } else {
                taxDetail.setGstSlab(item.getGstSlab());
                taxDetail.setGstPerc(item.getCgst() + item.getSgst());
                taxDetail.setTaxableAmount(item.getAmount() - item.getGstAmount());
                taxDetail.setCgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getCgst()));
                taxDetail.setSgst(AppUtils.calculateTax(false, taxDetail.getTaxableAmount(), item.getSgst()));
                taxDetail.setIgst(0);
                taxDetail.setGstAmount(taxDetail.getCgst() + taxDetail.getSgst());
            }

            if (taxSummaries.containsKey(taxDetail.getGstPerc())) {
                TaxDetail rateSummary = taxSummaries.get(taxDetail.getGstPerc());
                rateSummary.setCgst(rateSummary.getCgst() + taxDetail.getCgst());
                rateSummary.setSgst(rateSummary.getSgst() + taxDetail.getSgst());
                rateSummary.setIgst(rateSummary.getIgst() + taxDetail.getIgst());
                rateSummary.setGstAmount(rateSummary.getGstAmount() + taxDetail.getGstAmount());
                rateSummary.setTaxableAmount(rateSummary.getTaxableAmount() + taxDetail.getTaxableAmount());
                taxSummaries.put(taxDetail.getGstPerc(), rateSummary);
            } else {
                taxSummaries.put(taxDetail.getGstPerc(), taxDetail);
            }

            itemTable.addCell(item.getProductName());

            if(AppSettings.getInstance().isHsnEnabled()){
                itemTable.addCell(TextUtils.isEmpty(item.getHsn()) ? " --- ": item.getHsn());
            }

            // Quantity, unit name, " x " and unit price in one cell.
            itemTable.addCell(AppUtils.formatDecimal(item.getSelectedQty()) + item.getUnitName() + " x " + AppUtils.formatDecimal(item.getPrice()));

            // Shows the combined rate used as the group key; for an IGST item this is the IGST
            // rate.
            itemTable.addCell(AppUtils.formatDecimal(taxDetail.getGstPerc()) + "%");

            itemTable.addCell(AppUtils.formatDecimal(item.getAmount()));

            // Each tax sub-row fills the columns as label, rate, taxable base and tax, plus an
            // empty cell when HSN is on, so it stays one full row in a 4- or 5-column table.
            if (taxDetail.getGstPerc() > 0) {
                itemTable.addCell(getString(R.string.cgst) + " : ");
                itemTable.addCell(item.getCgst() + "%");
                itemTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
                itemTable.addCell(AppUtils.formatDecimal(taxDetail.getCgst()));
                if(AppSettings.getInstance().isHsnEnabled()){
                    itemTable.addCell("");
                }

                itemTable.addCell(getString(R.string.sgst) + " : ");
                itemTable.addCell(item.getSgst() + "%");
                itemTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
                itemTable.addCell(AppUtils.formatDecimal(taxDetail.getSgst()));
                if(AppSettings.getInstance().isHsnEnabled()){
                    itemTable.addCell("");
                }
            }

            // A row of blank cells, one per column, places empty space between items.
            itemTable.addCell(" ");
            itemTable.addCell(" ");
            itemTable.addCell(" ");
            itemTable.addCell(" ");
            if(AppSettings.getInstance().isHsnEnabled()){
                itemTable.addCell(" ");
            }
        }
        document.add(itemTable);

        PdfPTable itemSummary = new PdfPTable(2);
        itemSummary.setWidthPercentage(100);
        itemSummary.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell cell2 = itemSummary.getDefaultCell();
        cell2.setBorder(Rectangle.TOP);
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setPadding(2);

        itemSummary.addCell(new Phrase(getString(R.string.total_items) + " : " + items.size(), font));

        itemSummary.addCell(new Phrase(getString(R.string.amount) + " : " + AppUtils.formatRounded(billingData.getTotal()), font));

        document.add(itemSummary);

        document.add(new Paragraph(" "));

        // Summary columns: rate, taxable amount, CGST, SGST, and taxable plus GST. A group with
        // taxable 100 and GST 18 shows 118 in the last column.
        Font gstHeadingFont = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD, BaseColor.BLACK);
        Paragraph gstHeadingTitle = new Paragraph(getString(R.string.gst_summary), gstHeadingFont);
        gstHeadingTitle.setAlignment(Element.ALIGN_CENTER);
        document.add(gstHeadingTitle);

        PdfPTable gstTable = new PdfPTable(5);

        gstTable.setWidthPercentage(100);
        gstTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell gstCell = gstTable.getDefaultCell();
        gstCell.setBorder(Rectangle.BOTTOM);
        gstCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        gstCell.setPadding(5);

        gstTable.addCell(new Phrase(getString(R.string.gst_perc), font));

        gstTable.addCell(new Phrase(getString(R.string.taxable_amt), font));

        gstTable.addCell(new Phrase(getString(R.string.cgst), font));

        gstTable.addCell(new Phrase(getString(R.string.sgst), font));

        gstTable.addCell(new Phrase(getString(R.string.total), font));

        // From here the per-rate rows use a bottom border with padding 2.
        gstCell = gstTable.getDefaultCell();
        gstCell.setBorder(Rectangle.BOTTOM);
        gstCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        gstCell.setPadding(2);

        double totalCgst = 0;
        double totalSgst = 0;
        double totalTaxable = 0;

        Set<Double> uniqueValues = new TreeSet<Double>(taxSummaries.keySet());

        for (Double gst : uniqueValues) {
            TaxDetail taxDetail = taxSummaries.get(gst);
            gstTable.addCell(AppUtils.formatDecimal(taxDetail.getGstPerc()));
            gstTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount()));
            gstTable.addCell(AppUtils.formatDecimal(taxDetail.getCgst()));
            gstTable.addCell(AppUtils.formatDecimal(taxDetail.getSgst()));
            gstTable.addCell(AppUtils.formatDecimal(taxDetail.getTaxableAmount() + taxDetail.getGstAmount()));
            totalTaxable += taxDetail.getTaxableAmount();
            totalCgst += taxDetail.getCgst();
            totalSgst += taxDetail.getSgst();
        }

        // The totals row is added without borders, so it stands apart from the rate rows above it.
        gstCell = gstTable.getDefaultCell();
        gstCell.setBorder(Rectangle.NO_BORDER);
        gstCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        gstCell.setPadding(2);

        // The first cell is left empty under the rate heading. The last column shows the bill's
        // stored total, not the sum of the group totals in the rows above, and the totals use
        // formatRounded where the rows use formatDecimal.
        gstTable.addCell("");
        gstTable.addCell(new Phrase(AppUtils.formatRounded(totalTaxable), font));
        gstTable.addCell(new Phrase(AppUtils.formatRounded(totalCgst), font));
        gstTable.addCell(new Phrase(AppUtils.formatRounded(totalSgst), font));
        gstTable.addCell(new Phrase(AppUtils.formatRounded(billingData.getTotal()), font));

        document.add(gstTable);

        document.add(new Paragraph(" "));

        // A 2-column table of boxed label and value pairs, six rows running from total to grand
        // total.
        Font summaryfont = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);

        PdfPTable summaryTable = new PdfPTable(2);

        summaryTable.setWidthPercentage(100);
        summaryTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell summaryCell = summaryTable.getDefaultCell();
        summaryCell.setBorder(Rectangle.BOX);
        summaryCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        summaryCell.setPadding(2);

        summaryTable.addCell(new Phrase(getString(R.string.total), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatRounded(billingData.getTotal()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.gst), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatDecimal(billingData.getTotalGst()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.packing_charge), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatDecimal(billingData.getPackingCharge()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.delivery_charge), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatDecimal(billingData.getDeliveryCharge()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.discount), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatDecimal(billingData.getDiscount()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.grand_total), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatRounded(billingData.getBillAmount()), summaryfont));

        document.add(summaryTable);
    }

    /**
     * Writes the PDF body for type_3 bills: items with name, optional HSN, quantity and amount
     * only (4 or 3 columns), the item count and amount row, and a totals table with just discount
     * and grand total.
     */
    private void addSimpleTables(Document document) throws DocumentException {
        PdfPTable itemTable;
        if(AppSettings.getInstance().isHsnEnabled()){
            itemTable = new PdfPTable(4);
        }else{
            itemTable = new PdfPTable(3);
        }
        itemTable.setWidthPercentage(100);
        itemTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell cell = itemTable.getDefaultCell();
        cell.setBorder(Rectangle.BOTTOM);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(5);

        Font font = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);
        itemTable.addCell(new Phrase(getString(R.string.item_name), font));

        if(AppSettings.getInstance().isHsnEnabled()){
            itemTable.addCell(new Phrase(getString(R.string.hsn), font));
        }

        itemTable.addCell(new Phrase(getString(R.string.qty), font));

        itemTable.addCell(new Phrase(getString(R.string.amount), font));

        cell = itemTable.getDefaultCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPadding(2);

        // Emptied so that no rate groups from an earlier itemized print or export are left in the
        // shared map.
        taxSummaries = new HashMap<>();

        for (BillItem item : items) {
            itemTable.addCell(item.getProductName());

            if(AppSettings.getInstance().isHsnEnabled()){
                itemTable.addCell(TextUtils.isEmpty(item.getHsn()) ? " --- ": item.getHsn());
            }

            itemTable.addCell(AppUtils.formatDecimal(item.getSelectedQty()) + item.getUnitName() + " x " + AppUtils.formatDecimal(item.getPrice()));

            itemTable.addCell(AppUtils.formatDecimal(item.getAmount()));
        }
        document.add(itemTable);

        PdfPTable itemSummary = new PdfPTable(2);
        itemSummary.setWidthPercentage(100);
        itemSummary.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell cell2 = itemSummary.getDefaultCell();
        cell2.setBorder(Rectangle.TOP);
        cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell2.setPadding(2);

        itemSummary.addCell(new Phrase(getString(R.string.total_items) + " : " + items.size(), font));

        itemSummary.addCell(new Phrase(getString(R.string.amount) + " : " + AppUtils.formatRounded(billingData.getTotal()), font));

        document.add(itemSummary);

        document.add(new Paragraph(" "));

        Font summaryfont = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);

        PdfPTable summaryTable = new PdfPTable(2);

        summaryTable.setWidthPercentage(100);
        summaryTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

        PdfPCell summaryCell = summaryTable.getDefaultCell();
        summaryCell.setBorder(Rectangle.BOX);
        summaryCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        summaryCell.setPadding(2);

        summaryTable.addCell(new Phrase(getString(R.string.discount), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatDecimal(billingData.getDiscount()), summaryfont));
        summaryTable.addCell(new Phrase(getString(R.string.grand_total), summaryfont));
        summaryTable.addCell(new Phrase("" + AppUtils.formatRounded(billingData.getBillAmount()), summaryfont));

        document.add(summaryTable);
    }

    // asks for a target file and writes the bill as pdf into it
    private void savePdf() {
        // The file name is "Bill_", the bill id, "_", the current time as yyyyMMdd_HHmmss, then
        // ".pdf". Cancelling the dialog does nothing.
        showSavePdfDialog("Bill_" + billingData.getBillId() + "_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf", new ExportCallback() {
            @Override
            public void onUriReceived(Uri uri) {
                try {
                    writePdf(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds the whole PDF in a fixed order: business name and address, title, shop GST number,
     * bill and customer details, the item section from addSimpleTables or addItemizedTables, then
     * the footer lines. The descriptor and stream are closed automatically in reverse order,
     * including on failure.
     */
    private void writePdf(Uri uri) throws FileNotFoundException, DocumentException {
        // Opened through the ContentResolver in "w" mode, so the PDF goes to the Uri the user
        // chose. Errors raised while opening these resources are caught by the catch at the end of
        // this statement.
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "w");

             FileOutputStream fOut = new FileOutputStream(pfd.getFileDescriptor())) {

            Document document = new Document();
            // The writer must be attached before open() so that everything added to the document
            // is written to fOut.
            PdfWriter.getInstance(document, fOut);

            //open the document
            document.open();

            String businessName = AppSettings.getInstance().getBusinessName();
            String address1 = AppSettings.getInstance().getAddressLine1();
            String address2 = AppSettings.getInstance().getAddressLine2();
            String address3 = AppSettings.getInstance().getAddressLine3();
            String address4 = AppSettings.getInstance().getAddressLine4();

            String footerLine1 = AppSettings.getInstance().getFooterLine1();
            String footerLine2 = AppSettings.getInstance().getFooterLine2();
            String footerLine3 = AppSettings.getInstance().getFooterLine3();
            String footerLine4 = AppSettings.getInstance().getFooterLine4();

            // Fonts get smaller going down the page: the business name at 26, addresses at 22, the
            // title at 20, and the details at 17.
            Font headingFont = FontFactory.getFont("Helvetica-Bold", 26, BaseColor.BLACK);

            Paragraph headingTitle = new Paragraph(businessName, headingFont);
            headingTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(headingTitle);

            Font bodyFont = FontFactory.getFont("Helvetica", 22, BaseColor.BLACK);

            // Empty address lines are skipped, as on the printed receipt.
            if (!address1.equals("")) {
                Paragraph addressTitle = new Paragraph(address1, bodyFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!address2.equals("")) {
                Paragraph addressTitle = new Paragraph(address2, bodyFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!address3.equals("")) {
                Paragraph addressTitle = new Paragraph(address3, bodyFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!address4.equals("")) {
                Paragraph addressTitle = new Paragraph(address4, bodyFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            Paragraph tempTitle = new Paragraph(" ");
            document.add(tempTitle);

            Font billingDataFont = FontFactory.getFont("Helvetica-Bold", 20, BaseColor.BLACK);

            Paragraph billingTitle = new Paragraph(getString(R.string.billing_details), billingDataFont);
            billingTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(billingTitle);

            Font font = new Font(Font.FontFamily.HELVETICA, 17, Font.BOLD, BaseColor.BLACK);

            // Shows the shop GST number under the same rule as the receipt: only when it is set
            // and the bill is not type_3.
            if (!AppSettings.getInstance().getGstNumber().equals("")) {
                if (!AppSettings.getInstance().getBillingType().equals(getString(R.string.type_3))) {
                    Paragraph gstNumber = new Paragraph(getString(R.string.gst_number) + " : " + AppSettings.getInstance().getGstNumber(), font);
                    gstNumber.setAlignment(Element.ALIGN_CENTER);
                    document.add(gstNumber);
                }
            }

            // A 2-column grid filled in pairs: bill number and date, customer name and number,
            // then customer GST number and an empty filler cell.
            PdfPTable myTable = new PdfPTable(2);
            myTable.setWidthPercentage(100);
            myTable.setHorizontalAlignment(Rectangle.ALIGN_LEFT);

            PdfPCell myCell = myTable.getDefaultCell();
            myCell.setBorder(Rectangle.NO_BORDER);
            myCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            myCell.setPadding(5);

            String billNo = String.format("%-10s: %-10s", getString(R.string.bill_no), billingData.getBillId() + "");
            myTable.addCell(new Phrase(billNo, font));

            String dateNo = String.format("%-10s: %-10s", getString(R.string.date), billingData.getBillDate() + "");
            myTable.addCell(new Phrase(dateNo, font));

            // The customer pair is left out only when the name equals R.string.common (ignoring
            // case) and the number contains "x". Otherwise both cells are added, and a number
            // containing "x" is shown blank, so each pair keeps the row complete.
            if(!(billingData.getCustomerName().equalsIgnoreCase(getString(R.string.common)) && billingData.getCustomerNumber().contains("x"))){
                String customerInfo = String.format("%-10s: %-10s", getString(R.string.cust_name), billingData.getCustomerName() +"");
                myTable.addCell(new Phrase(customerInfo, font));

                String customerNumber = String.format("%-10s: %-10s", getString(R.string.cust_num), (billingData.getCustomerNumber().contains("x") ? "" : billingData.getCustomerNumber()));
                myTable.addCell(new Phrase(customerNumber, font));
            }

            if(!TextUtils.isEmpty(billingData.getCustomerGstNumber())){
                String customerGstNumber = String.format("%-10s: %-10s", getString(R.string.cust_gst_num), billingData.getCustomerGstNumber()+"");
                myTable.addCell(new Phrase(customerGstNumber, font));

                // The empty cell completes the row; iText does not render a table row that is
                // short of cells.
                myTable.addCell(new Phrase("", font));
            }

            document.add(myTable);

            document.add(new Paragraph(" "));

            // type_3 bills get the simple tables, and every other billing type gets the itemized
            // tables with tax.
            if (AppSettings.getInstance().getBillingType().equals(getString(R.string.type_3))) {
                addSimpleTables(document);
            } else {
                addItemizedTables(document);
            }

            Font footerFont = FontFactory.getFont("Helvetica", 20, BaseColor.BLACK);

            if (!footerLine1.equals("")) {
                Paragraph addressTitle = new Paragraph(footerLine1, footerFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!footerLine2.equals("")) {
                Paragraph addressTitle = new Paragraph(footerLine2, footerFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!footerLine3.equals("")) {
                Paragraph addressTitle = new Paragraph(footerLine3, footerFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            if (!footerLine4.equals("")) {
                Paragraph addressTitle = new Paragraph(footerLine4, footerFont);
                addressTitle.setAlignment(Element.ALIGN_CENTER);
                document.add(addressTitle);
            }

            //close the document
            document.close();

            // Reached only after close() has returned, so the success toast follows a complete
            // write.
            AppUtils.showLongToast(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            // Any failure while opening, building or closing the PDF ends here, and the user sees
            // a generic alert instead of the toast.
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }
}
