/*
 * Lists bills that still have an unpaid amount within a chosen date range, lets the user narrow
 * them by customer name, and outputs the list either to a connected receipt printer or as a PDF. A
 * search button starts a background query that replaces allBills. Its completion copies those
 * bills into filteredBills, which the adapter shows and the name filter rebuilds in place.
 * Printing and PDF export both read filteredBills, so they output exactly the rows currently on
 * screen. Views are bound in onCreateView and configured in onViewCreated, and that configuration
 * fires the first search for today's date.
 */
package app.billing;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillingAdapter;
import app.billing2.Bill;
import listener.ExportCallback;
import app.listener.ItemClickListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener, text watcher and item listener, so every handler in this class
 * shares the same view and list fields.
 */
public class RemainPaymentFragment extends BaseFileFragment implements View.OnClickListener, TextWatcher, ItemClickListener {
    /**
     * Held only between onCreateView and onDestroyView, which sets it back to null.
     */
    private View rootView = null;
    private EditText searchEdit, fromDateEdit, toDateEdit;
    private Button searchButton, printButton, pdfButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private BillingAdapter adapter;
    /**
     * Pattern dd/MM/yyyy, used for the date fields and both pickers; the search converts that text
     * into the database pattern.
     */
    private SimpleDateFormat dateFormat;
    private DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * allBills is the last query result; filteredBills is the visible subset. The adapter is built
     * over filteredBills, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<Bill> allBills = new ArrayList<>(), filteredBills = new ArrayList<>();

    /**
     * Builds the PDF straight into the stream the content resolver opens for the chosen Uri. Any
     * failure inside, including a null descriptor or a missing setting, is caught here and shown
     * as an alert rather than thrown to the caller.
     */
    private void writePdf(Uri uri) throws FileNotFoundException, DocumentException {
        Font f_font;
        String header1, header2, header3, header4, header5;
        String footer1, footer2, footer3, footer4;
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            Document document = new Document();
            PdfWriter.getInstance(document, fileOutputStream);
            // iText only accepts content after open(); the writer must be attached to the document
            // before this call.
            document.open();

            header1 = AppSettings.getInstance().getHeader1();
            header2 = AppSettings.getInstance().getHeader2();
            header3 = AppSettings.getInstance().getHeader3();
            header4 = AppSettings.getInstance().getHeader4();
            header5 = AppSettings.getInstance().getHeader5();
            footer1 = AppSettings.getInstance().getFooter1();
            footer2 = AppSettings.getInstance().getFooter2();
            footer3 = AppSettings.getInstance().getFooter3();
            footer4 = AppSettings.getInstance().getFooter4();

            BaseColor color = BaseColor.BLACK;
            // Header line one is always written, in a 28-point bold font; lines two to five use a
            // 23-point regular font and are skipped when empty.
            f_font = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 28.0f, color);

            Paragraph paragraph = new Paragraph(header1, f_font);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
            f_font = FontFactory.getFont(FontFactory.HELVETICA, 23.0f, color);
            if (!header2.equals("")) {
                paragraph = new Paragraph(header2, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            if (!header3.equals("")) {
                paragraph = new Paragraph(header3, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            if (!header4.equals("")) {
                paragraph = new Paragraph(header4, f_font);

                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            if (!header5.equals("")) {
                paragraph = new Paragraph(header5, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            // A paragraph holding a single space serves as a blank line; here, and after the
            // title, it separates the sections.
            document.add(new Paragraph(" "));
            f_font = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20.0f, color);

            paragraph = new Paragraph(getString(R.string.remain_payment_list), f_font);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Four columns: bill number, customer, date, remaining amount. Every bill adds exactly
            // four cells, so rows stay aligned.
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            // addCell(Phrase) copies the default cell's settings at the time of the call, so these
            // settings apply to the header row with 10-point padding.
            PdfPCell cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10.0f);
            Font f = new Font(Font.FontFamily.HELVETICA, 15.0f, Font.BOLD, BaseColor.BLACK);
            Phrase h1 = new Phrase(getString(R.string.bill_no), f);
            Phrase h2 = new Phrase(getString(R.string.customer_name), f);
            Phrase h3 = new Phrase(getString(R.string.date), f);
            Phrase h5 = new Phrase(getString(R.string.amount), f);
            table.addCell(h1);
            table.addCell(h2);
            table.addCell(h3);
            table.addCell(h5);

            // Changing the default cell now affects only the data and total rows added later,
            // which get 5-point padding.
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5.0f);

            Bill b;
            Phrase phrase;
            // Summed from the raw remaining amounts, not from the formatted text shown in each
            // cell.
            double totalAmount = 0;
            for (int i = 0; i < filteredBills.size(); i++) {
                b = filteredBills.get(i);
                phrase = new Phrase(b.getBillId() + "");
                table.addCell(phrase);
                phrase = new Phrase(b.getCustomerName() + " " + b.getCustomerNumber());
                table.addCell(phrase);
                phrase = new Phrase(b.getBillDate());
                table.addCell(phrase);
                phrase = new Phrase(AppUtils.formatValue(b.getRemainedAmount()));

                table.addCell(phrase);
                totalAmount += b.getRemainedAmount();
            }
            // The total row puts the bill count under the bill number column and the summed amount
            // under the amount column. For example, three bills of 100, 50.5 and 20 give a count
            // of 3 and a total of 170.5 before formatting.
            phrase = new Phrase(AppUtils.formatValue(filteredBills.size()), f);
            table.addCell(phrase);
            phrase = new Phrase("---", f);
            table.addCell(phrase);
            phrase = new Phrase("---", f);
            table.addCell(phrase);
            phrase = new Phrase(AppUtils.formatAmount(totalAmount), f);
            table.addCell(phrase);

            document.add(table);

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            f_font = FontFactory.getFont(FontFactory.HELVETICA, 20.0f, BaseColor.BLACK);

            // Footer lines use a 20-point regular font and, like the headers, are left out when
            // empty.
            if (!footer1.equals("")) {
                paragraph = new Paragraph(footer1, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footer2.equals("")) {
                paragraph = new Paragraph(footer2, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footer3.equals("")) {
                paragraph = new Paragraph(footer3, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footer4.equals("")) {
                paragraph = new Paragraph(footer4, f_font);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            // Closing the document writes the PDF trailer; the surrounding try then closes the
            // stream and the descriptor.
            document.close();
            AppUtils.showMessage(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Asks for a save location and writes the PDF only once a Uri comes back; cancelling does
     * nothing.
     */
    private void createPdf() {
        // The timestamp down to the second gives each export its own default name.
        String tempFileName = "RemainPaymentList_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf";
        showSavePdfDialog(tempFileName, new ExportCallback() {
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
     * Must run after bindViews; if a field is still null, the exception is caught and the
     * remaining listeners are not set.
     */
    private void setListeners() {
        try {
            searchEdit.addTextChangedListener(this);
            fromDateEdit.setOnClickListener(this);
            toDateEdit.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every widget in the inflated layout and stores it in a field.
     */
    private void bindViews(View onView) {
        try {
            searchEdit = (EditText) onView.findViewById(R.id.edt_search);
            fromDateEdit = (EditText) onView.findViewById(R.id.edt_from);
            // TYPE_NULL stops the soft keyboard from opening, so the date fields change only
            // through the picker dialogs opened in onClick.
            fromDateEdit.setInputType(InputType.TYPE_NULL);
            toDateEdit = (EditText) onView.findViewById(R.id.edt_to);
            toDateEdit.setInputType(InputType.TYPE_NULL);
            searchButton = (Button) onView.findViewById(R.id.btn_search);
            printButton = (Button) onView.findViewById(R.id.btn_print);
            pdfButton = (Button) onView.findViewById(R.id.btn_pdf);
            emptyView = (TextView) onView.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) onView.findViewById(R.id.recycler_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after bindViews and needs the bound fields. It fills both dates with today, builds the
     * pickers and adapter, and then starts the first search.
     */
    private void setupViews() {
        try {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date newDate = new Date();
            String date = dateFormat.format(newDate);
            fromDateEdit.setText(date);
            toDateEdit.setText(date);
            final Calendar c = Calendar.getInstance();
            // Both pickers open on today's date when first shown.
            fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Calendar months start at zero, as do the picker's, so monthOfYear can be
                    // passed unchanged.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    fromDateEdit.setText(dateFormat.format(newDate.getTime()));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // Dates after the current moment cannot be chosen in either picker.
            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    toDateEdit.setText(dateFormat.format(newDate.getTime()));
                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            // The adapter reports row taps back to onItemClick through this fragment.
            adapter = new BillingAdapter(getActivity(), filteredBills, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            if (filteredBills.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Acts as if Search had been pressed, so the list loads for today without user input.
            searchButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the visible list as text to printer 0 or 1 through MainActivity. Every row is built to
     * fill 32 characters, the same width as the separator.
     */
    private void printBill(int printer) {
        double totalPrice;
        String lineStr, formatStr;

        try {
            String t = AppSettings.getInstance().getLineChar();
            String separator = "";
            // The configured line character is repeated 32 times to make a separator as wide as
            // the rows.
            for (int x = 0; x < 32; x++) {
                separator += t;
            }

            String header1, header2, header3, header4, header5;
            String footer1, footer2, footer3, footer4;
            header1 = AppSettings.getInstance().getHeader1();
            header2 = AppSettings.getInstance().getHeader2();
            header3 = AppSettings.getInstance().getHeader3();
            header4 = AppSettings.getInstance().getHeader4();
            header5 = AppSettings.getInstance().getHeader5();
            footer1 = AppSettings.getInstance().getFooter1();
            footer2 = AppSettings.getInstance().getFooter2();
            footer3 = AppSettings.getInstance().getFooter3();
            footer4 = AppSettings.getInstance().getFooter4();

            // The cast needs the host activity to be MainActivity; otherwise the exception is
            // caught and nothing more is sent.
            MainActivity mainAct = (MainActivity) getActivity();
            mainAct.sendBytes(PrinterCommands.reset(), printer);
            mainAct.sendBytes(PrinterCommands.align(1), printer);
            // Header line one is always sent with different formatText arguments from lines two to
            // five, which are skipped when empty.
            mainAct.sendBytes(PrinterCommands.formatText(header1 + "\n", 0, 1, 0, 0, 0), printer);
            if (!header2.equals("")) {
                mainAct.sendBytes(PrinterCommands.formatText(header2 + "\n", 0, 0, 0, 0, 0), printer);
            }
            if (!header3.equals("")) {
                mainAct.sendBytes(PrinterCommands.formatText(header3 + "\n", 0, 0, 0, 0, 0), printer);
            }
            if (!header4.equals("")) {
                mainAct.sendBytes(PrinterCommands.formatText(header4 + "\n", 0, 0, 0, 0, 0), printer);
            }
            if (!header5.equals("")) {
                mainAct.sendBytes(PrinterCommands.formatText(header5 + "\n", 0, 0, 0, 0, 0), printer);
            }
            mainAct.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), printer);

            mainAct.sendLine(getString(R.string.remain_payment_list), printer);
            // align(0) is sent for the table after the centred headings set by align(1).
            mainAct.sendBytes(PrinterCommands.align(0), printer);
            mainAct.sendLine(separator, printer);
            // Column widths are 10, 1, 10, 1 and 10, which makes 32 characters; the amount column
            // is right-aligned.
            formatStr = "%-10s %-10s %10s";
            lineStr = String.format(formatStr, getString(R.string.b_n_), getString(R.string.date),
                    getString(R.string.amount));
            mainAct.sendLine(lineStr, printer);

            // The second heading line has widths 19, 1 and 12, which also makes 32; each bill
            // prints a matching name and number line.
            formatStr = "%-19s %-12s";
            lineStr = String.format(formatStr, getString(R.string.cust_name), getString(R.string.cust_number));
            mainAct.sendLine(lineStr, printer);
            mainAct.sendLine(separator, printer);

            Bill o;
            totalPrice = 0;
            for (int i = 0; i < filteredBills.size(); i++) {
                o = filteredBills.get(i);
                // The stored date text is converted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy to fit
                // the 10-character date column.
                formatStr = "%-10d %-10s %10s";
                lineStr = String.format(formatStr, o.getBillId(), AppUtils.convertDateFormat(o.getBillDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"), AppUtils.formatAmount(o.getRemainedAmount()));
                mainAct.sendLine(lineStr, printer);
                formatStr = "%-19s %-12s";
                lineStr = String.format(formatStr, o.getCustomerName(), o.getCustomerNumber());
                mainAct.sendLine(lineStr, printer);
                // A reset is sent after each bill, before the next row.
                mainAct.sendBytes(PrinterCommands.reset(), printer);
                // The total adds each amount as formatted for printing, parsed back to a number.
                totalPrice += Double.parseDouble(AppUtils.formatAmount(o.getRemainedAmount()));
            }

            // Widths 13, 1, 4, 1 and 13 make 32 characters: the bill count on the left and the
            // total on the right.
            formatStr = "%-13d %4s %13s";
            mainAct.sendLine(separator, printer);
            lineStr = String.format(formatStr, filteredBills.size(), " -- ", AppUtils.formatAmount(totalPrice));
            mainAct.sendLine(lineStr, printer);
            mainAct.sendLine(separator, printer);
            // Sent after the footers, this adds two blank lines below the printed list.
            lineStr = "\n\n";

            // Footers are printed centred and only when set.
            mainAct.sendBytes(PrinterCommands.align(1), printer);
            if (!footer1.equals("")) {
                mainAct.sendLine(footer1, printer);
            }
            if (!footer2.equals("")) {
                mainAct.sendLine(footer2, printer);
            }
            if (!footer3.equals("")) {
                mainAct.sendLine(footer3, printer);
            }
            if (!footer4.equals("")) {
                mainAct.sendLine(footer4, printer);
            }

            mainAct.sendLine(lineStr, printer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the date-range query off the main thread while a progress dialog that cannot be
     * dismissed blocks input. The Boolean result goes unread.
     */
    private class SearchBillsTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;

        /**
         * The dialog is created on the main thread before doInBackground starts and closed in
         * onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // params hold the from and to bounds in yyyy-MM-dd HH:mm:ss form. If the query
                // throws, allBills keeps its earlier contents.
                allBills = MainActivity.getBillingDao(getActivity()).getUnpaidBillsBetweenDates(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Back on the main thread, the new result is copied into the visible list. Any text
         * already in the search box is not applied to it.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The list is refilled in place because the adapter holds this same list object.
                filteredBills.clear();
                filteredBills.addAll(allBills);
                // The adapter is only null if setupViews failed before creating it.
                if (adapter == null) {
                    adapter = new BillingAdapter(getActivity(), filteredBills, RemainPaymentFragment.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(filteredBills);
                }
                if (filteredBills.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs outside the try, so the dialog is closed even when updating the list throws.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * setupViews runs here, after onCreateView has bound the views it uses.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Rebuilds the visible list from allBills on each edit. The match is a case-sensitive
     * substring test, so an empty box shows every bill.
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            filteredBills.clear();

            for (Bill b : allBills) {
                // Appending an empty string turns a null name into the text null, so contains()
                // never gets a null receiver.
                String name = b.getCustomerName() + "";
                if (name.contains(s.toString())) {
                    filteredBills.add(b);
                }
            }
            // Throws if the adapter has not been built; the catch then leaves the list as it was.
            adapter.setItems(filteredBills);
            if (filteredBills.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 0 taps open the payment screen; other types are ignored.
     */
    @Override
    public void onItemClick(View v, int position, Object object, int type) {
        if (type == 0) {

            // The tapped bill is passed on as JSON under the billing_data key in the arguments.
            Bill bill = (Bill)object;
            Bundle args = new Bundle();
            args.putString("billing_data", AppUtils.toJson(bill));
            MainActivity.openPaymentFragment(getActivity(), args);
        }
    }

    /**
     * One handler for both date fields and all three buttons, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden first, so a picker or dialog is not drawn behind it.
            AppUtils.hideKeyboardFromView(view, getActivity());
            String fromDate, toDate;
            switch (view.getId()) {
                case R.id.edt_from:
                    fromDatePicker.show();
                    break;
                case R.id.edt_to:
                    toDatePicker.show();
                    break;
                case R.id.btn_search:
                    // The from date gets 00:00:00 and the to date 23:59:59, so both chosen days
                    // are included in full.
                    fromDate = AppUtils.convertDateFormat(fromDateEdit.getText().toString() + " 00:00:00", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    toDate = AppUtils.convertDateFormat(toDateEdit.getText().toString() + " 23:59:59", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    new SearchBillsTask().execute(fromDate, toDate);
                    break;
                case R.id.btn_print:
                    if (filteredBills.size() > 0) {
                        // Printer 0 is used only when the printer type setting is 0 and it is
                        // connected. Otherwise printer 1 is used if it is connected. For example,
                        // with type 0 and only printer 1 connected, printBill(1) runs.
                        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0))
                                ||
                                (MainActivity.bluetoothService.isConnected(1)))) {
                            if (AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0)) {
                                printBill(0);
                            } else {
                                printBill(1);
                            }
                        } else {
                            // No connected printer: export the list as PDF instead
                            createPdf();
                        }
                    }
                    break;
                // Like printing, export is skipped when the visible list is empty.
                case R.id.btn_pdf:
                    if (filteredBills.size() > 0) {
                        createPdf();
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records this screen as current, inflates the layout, updates the activity's title, drawer
     * and side menu, then binds views and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = this.getClass().getName();

            // The layout is inflated with no parent, so it gets no layout parameters from the
            // container.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_remain_payment_list, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.remain_payment_list));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuPaymentText);

            // Binding must come before setListeners, which registers handlers on the bound fields.
            bindViews(rootView);
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the root reference is cleared; the other view fields still point at the old views until
     * onCreateView binds new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
