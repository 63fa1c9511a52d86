/*
 * Shows the items sold between two chosen dates, one row per product with summed quantity and
 * amount, and outputs that report to a Bluetooth receipt printer or to a PDF file. onCreateView
 * inflates the layout and binds views and listeners; onViewCreated then runs setupScreen, which
 * fills both date fields with today, builds the date pickers and clicks the search button itself,
 * so a report for today loads at once. Search runs LoadItemsTask, which replaces the shared items
 * and allRecords lists off the main thread and then hands items to the adapter. Printing and PDF
 * export read that same items list, so they output whatever the last search produced.
 */
package app.billing;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.adapter.ReportAdapter;
import app.billing.db.ProductDao;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import app.billing2.BillItem;
import app.billing2.Product;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.ScreenTracker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements both listener interfaces so the fragment itself receives view clicks and the
 * adapter's item clicks.
 */
public class ItemReportFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener {
    private View rootView = null;

    private EditText fromDateEdit, toDateEdit;
    private TextView emptyText;
    private Button searchButton, printButton;
    private ReportAdapter adapter;
    private RecyclerView recyclerView;
    private DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * Created in setupScreen and shared by both picker callbacks; the date fields must hold
     * dd/MM/yyyy text because the search step parses them with exactly that pattern.
     */
    private SimpleDateFormat dateFormat;

    /**
     * allRecords holds every sold-item row in the range and is only input to the aggregation;
     * items holds one row per product and is what the list, the PDF and the printout read.
     * LoadItemsTask reassigns both.
     */
    private ArrayList<BillItem> allRecords = new ArrayList<>();
    private ArrayList<BillItem> items = new ArrayList<>();

    /*
     *
     * Fragment process functions are defined here.
     * */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupScreen uses the views bound in onCreateView, so it must run after that method has
        // returned the inflated layout.
        setupScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = getClass().getName();

            // Inflated without a parent, so layout parameters from the container are not applied
            // to the root view.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_item_report, null);
            ((MainActivity)getActivity()).setHeaderText(getString(R.string.item_reports));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuReportText);

            bindViews(rootView);
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the fragment does not keep the destroyed view hierarchy.
        rootView = null;
    }
    /*
     *
     * UI Handler functions are defined here.
     * */
    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before every action, including opening a date picker.
            AppUtils.hideKeyboardFromView(view, getActivity());
            switch (view.getId()) {
                case R.id.edt_from:
                    fromDatePicker.show();
                    break;
                case R.id.edt_to:
                    toDatePicker.show();
                    break;
                case R.id.btn_search:
                    // The from day is extended to its first second and the to day to its last,
                    // then both are rewritten from dd/MM/yyyy into yyyy-MM-dd HH:mm:ss, so
                    // choosing the same day in both fields covers that whole day.
                    String fromDate = AppUtils.convertDateFormat(fromDateEdit.getText().toString() + " 00:00:00", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    String toDate = AppUtils.convertDateFormat(toDateEdit.getText().toString() + " 23:59:59", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    new LoadItemsTask().execute(fromDate, toDate);
                    break;
                case R.id.btn_print:
                    // With an empty report neither printing nor export happens.
                    if (items.size() > 0) {
                        // Port 0 is used only when the printer mode is 0 and port 0 is connected;
                        // otherwise port 1 is used when it is connected, even in mode 0. When
                        // neither case holds the report goes to a PDF instead.
                        if (MainActivity.bluetoothService != null &&
                                (((AppSettings.getInstance().getPrinterMode() == 0) && MainActivity.bluetoothService.isConnected(0))
                                        || MainActivity.bluetoothService.isConnected(1))) {
                            if (AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService.isConnected(0)) {
                                printReport(0);
                            } else {
                                printReport(1);
                            }
                        } else {
                            exportPdf();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item clicks from the report list are received but ignored.
     */
    @Override
    public void onItemClick(View v, int position, Object item, int code) {

    }

    /*
     *
     * Other functions are defined here.
     * */
    private void writePdf(Uri fileUri) throws FileNotFoundException, DocumentException {
        // Both the descriptor and the stream are closed by try-with-resources after document.close
        // has flushed the PDF; an exception while opening them is handled by the catch below, like
        // any other.
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().
                    openFileDescriptor(fileUri, "w");

             FileOutputStream fileOutputStream =
                    new FileOutputStream(pfd.getFileDescriptor())) {

            Document document = new Document();
            // The writer must be attached before open so that content added afterwards is streamed
            // into the file.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            PdfPTable table;
            PdfPCell cell;

            String shopName = AppSettings.getInstance().getShopName();
            String address1 = AppSettings.getInstance().getAddressLine1();
            String address2 = AppSettings.getInstance().getAddressLine2();
            String address3 = AppSettings.getInstance().getAddressLine3();
            String address4 = AppSettings.getInstance().getAddressLine4();
            String footLine1 = AppSettings.getInstance().getFooterLine1();
            String footLine2 = AppSettings.getInstance().getFooterLine2();
            String footLine3 = AppSettings.getInstance().getFooterLine3();
            String footLine4 = AppSettings.getInstance().getFooterLine4();

            Paragraph paragraph;

            // heading
            Font fontHeading = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 28, BaseColor.BLACK);
            paragraph = new Paragraph(shopName, fontHeading);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);

            Font fontAddr = FontFactory.getFont(FontFactory.HELVETICA, 23, BaseColor.BLACK);

            // Empty address lines are skipped so they add no blank paragraphs; the same applies to
            // the footer lines below.
            if (!address1.equals("")) {
                paragraph = new Paragraph(address1, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!address2.equals("")) {
                paragraph = new Paragraph(address2, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!address3.equals("")) {
                paragraph = new Paragraph(address3, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!address4.equals("")) {
                paragraph = new Paragraph(address4, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }

            // new line
            document.add(new Paragraph(" "));

            Font fontTitle = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 20, BaseColor.BLACK);
            paragraph = new Paragraph(getString(R.string.item_reports), fontTitle);
            paragraph.setAlignment(Paragraph.ALIGN_CENTER);  // align center

            document.add(paragraph);

            // new line
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // 3 columns
            table = new PdfPTable(3);
            table.setWidthPercentage(100f);
            table.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);

            // Default-cell settings apply to cells added after them, so the header row gets a
            // bottom border and padding of 10.
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10);

            Font fontTable = new Font(Font.FontFamily.HELVETICA, 15,  Font.BOLD, BaseColor.BLACK);

            String itemText = getString(R.string.product_name);
            String qtyText = getString(R.string.qty);
            String amountText = getString(R.string.amount);
            String totalText = "---";

            table.addCell(new Phrase(itemText, fontTable));
            table.addCell(new Phrase(qtyText, fontTable));
            table.addCell(new Phrase(amountText, fontTable));

            // Rows added from here on use padding 5 instead; the header cells already added keep
            // their padding of 10.
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);

            double totalAmount = 0;

            for (BillItem item : items) {
                table.addCell("" + item.getProductName());
                // The quantity is followed by a space and the unit name that LoadItemsTask set
                // from the product.
                table.addCell(AppUtils.formatNumber(item.getSelectedQty()) + " " + item.getUnitName());
                table.addCell(AppUtils.formatNumber(item.getAmount()));

                totalAmount += item.getAmount();

            }

            // The total row shows the number of products under the quantity column, not the sum of
            // quantities, and the summed amount formatted as money.
            table.addCell(new Phrase(totalText, fontTable));
            table.addCell(new Phrase(AppUtils.formatNumber(items.size()), fontTable));
            table.addCell(new Phrase(AppUtils.formatAmount(totalAmount), fontTable));

            document.add(table);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            fontAddr = FontFactory.getFont(FontFactory.HELVETICA, 20, BaseColor.BLACK);
            if (!footLine1.equals("")) {
                paragraph = new Paragraph(footLine1, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footLine2.equals("")) {
                paragraph = new Paragraph(footLine2, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footLine3.equals("")) {
                paragraph = new Paragraph(footLine3, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            if (!footLine4.equals("")) {
                paragraph = new Paragraph(footLine4, fontAddr);
                paragraph.setAlignment(Element.ALIGN_CENTER);
                document.add(paragraph);
            }
            // Closing the document writes out the PDF before the enclosing try-with-resources
            // closes the stream.
            document.close();

            AppUtils.showMessage(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }
    private void exportPdf(){
        Date date = new Date();
        // The timestamp pattern yyyyMMdd_HHmmss gives each export a distinct default name, down to
        // the second.
        String fileName = "ItemsReport_" + DateFormatter.getInstance().format(date, "yyyyMMdd_HHmmss") + ".pdf";
        // The callback receives the URI the user picked and writes the PDF there; cancelling does
        // nothing.
        showSavePdfDialog(fileName, new ExportCallback() {
            @Override
            public void onUriReceived(Uri fileUri) {
                try {
                    writePdf(fileUri);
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

    private void bindListeners() {
        try {
            fromDateEdit.setOnClickListener(this);
            toDateEdit.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void bindViews(View view) {
        try {
            fromDateEdit = view.findViewById(R.id.edt_from);
            // TYPE_NULL keeps the soft keyboard from opening, so the field acts like a button
            // whose click shows the date picker.
            fromDateEdit.setInputType(InputType.TYPE_NULL);
            toDateEdit = view.findViewById(R.id.edt_to);
            toDateEdit.setInputType(InputType.TYPE_NULL);
            searchButton = view.findViewById(R.id.btn_search);
            printButton = view.findViewById(R.id.btn_print);
            emptyText = view.findViewById(R.id.tv_record_not_found);
            recyclerView = view.findViewById(R.id.recycler_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setupScreen() {
        try {
            // Must be the same dd/MM/yyyy pattern that the search step parses.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date date = new Date();
            String dateValue = dateFormat.format(date);

            fromDateEdit.setText(dateValue);
            toDateEdit.setText(dateValue);

            Calendar newCalendar = Calendar.getInstance();
            // Both pickers start at the current date, not at the value already in the field; the
            // chosen date is written back in dd/MM/yyyy.
            fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    fromDateEdit.setText(dateFormat.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // Dates after the current moment cannot be picked; nothing prevents a from date later
            // than the to date.
            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);

                    toDateEdit.setText(dateFormat.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Triggers onClick for the search button, which works because bindListeners ran in
            // onCreateView, and loads today's report.
            searchButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * port is 0 or 1 as chosen in onClick; every command and line goes through MainActivity to
     * that port.
     */
    private void printReport(int port) {
        try {
            String separator = AppSettings.getInstance().getSeparator();
            String line = "";

            // 32 separator characters form the rule line, matching the row width: %-11s %-9s %10s
            // gives 11+1+9+1+10 = 32, and %-13s: %17s gives 13+2+17 = 32.
            for (int i = 0; i < 32; i++)
                line += separator;

            String shopName = AppSettings.getInstance().getShopName();
            String address1 = AppSettings.getInstance().getAddressLine1();
            String address2 = AppSettings.getInstance().getAddressLine2();
            String address3 = AppSettings.getInstance().getAddressLine3();
            String address4 = AppSettings.getInstance().getAddressLine4();
            String footLine1 = AppSettings.getInstance().getFooterLine1();
            String footLine2 = AppSettings.getInstance().getFooterLine2();
            String footLine3 = AppSettings.getInstance().getFooterLine3();
            String footLine4 = AppSettings.getInstance().getFooterLine4();

            final MainActivity m = (MainActivity) getActivity();

            // The printer is reset first and centred for the header block.
            m.sendBytes(PrinterCommands.reset(), port);
            m.sendBytes(PrinterCommands.align(1), port);  // Center align

            m.sendBytes(PrinterCommands.formatText(shopName + "\n", 0, 1, 0, 0, 0), port);

            if (!address1.equals("") || !address2.equals("") || !address3.equals("") || !address4.equals("")) {
                if (!address1.equals("")) {
                    m.sendBytes(PrinterCommands.formatText(address1 + "\n", 0, 0, 0, 0, 0), port);
                }
                if (!address2.equals("")) {
                    m.sendBytes(PrinterCommands.formatText(address2 + "\n", 0, 0, 0, 0, 0), port);
                }
                if (!address3.equals("")) {
                    m.sendBytes(PrinterCommands.formatText(address3 + "\n", 0, 0, 0, 0, 0), port);
                }
                if (!address4.equals("")) {
                    m.sendBytes(PrinterCommands.formatText(address4 + "\n", 0, 0, 0, 0, 0), port);
                }
            }
            m.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), port);

            m.sendLine(getString(R.string.item_reports), port);

            // Left alignment is used for the table so the fixed-width columns line up.
            m.sendBytes(PrinterCommands.align(0), port);  // Left align
            m.sendLine(line, port);
            m.sendLine(String.format("%-11s %-9s %10s", getString(R.string.item_name), getString(R.string.qty), getString(R.string.amount)), port);
            m.sendLine(line, port);

            double totalAmount = 0, totalQty = 0;

            for (BillItem item : items) {
                String name = item.getProductName();
                // Unlike the PDF, no space separates the quantity from the unit name.
                String qty = AppUtils.formatNumber(item.getSelectedQty()) + item.getUnitName();
                String amount = AppUtils.formatNumber(item.getAmount());
                String formatted;

                // Names longer than 10 characters would fill the 11-character column, so the name
                // is printed on its own line and the row follows with a blank name column; a
                // 14-character name therefore takes two lines.
                if (name.length() > 10) {
                    m.sendLine(name, port);
                    formatted = String.format("%-11s %-9s %10s", "", qty, amount);
                }
                else {
                    formatted = String.format("%-11s %-9s %10s", name, qty, amount);
                }
                m.sendLine(formatted, port);

                totalAmount += item.getAmount();
                // totalQty adds the selected quantities of all products, each in its own product
                // unit.
                totalQty += item.getSelectedQty();
            }

            m.sendLine(line, port);
            m.sendLine(String.format("%-13s: %17s", getString(R.string.total_items), AppUtils.formatNumber(totalQty)), port);
            m.sendLine(String.format("%-13s: %17s", getString(R.string.total), AppUtils.formatAmount(totalAmount)), port);

            m.sendLine(line, port);

            // Footer
            m.sendBytes(PrinterCommands.align(1), port);  // Center align
            if (!footLine1.equals("")) {
                m.sendLine(footLine1, port);
            }
            if (!footLine2.equals("")) {
                m.sendLine(footLine2, port);
            }
            if (!footLine3.equals("")) {
                m.sendLine(footLine3, port);
            }
            if (!footLine4.equals("")) {
                m.sendLine(footLine4, port);
            }
            // Blank lines are printed after the footer.
            m.sendLine("\n\n", port);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * LoadItemsTask::Class
     *
     * */
    private class LoadItemsTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so input is blocked until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                int count = 0;

                // Both queries use the same range: the grouped query yields one BillItem per
                // product and the other every sold row; both fields are replaced from the
                // background thread.
                items = MainActivity.getSoldItemsDao(getActivity()).getItemsGroupedByProduct(params[0], params[1]);
                allRecords = MainActivity.getSoldItemsDao(getActivity()).getItemsBetweenDates(params[0], params[1]);

                count = items.size();
                int total = allRecords.size();

                ProductDao productDao = MainActivity.getProductDao(getActivity());
                for (int i = 0; i < count; i++) {
                    BillItem item = items.get(i);
                    // The product supplies the unit that all of its rows are converted into.
                    Product product = productDao.getProductById(item.getProductId());
                    double amount = 0, qty = 0;

                    // sum converted quantities and amounts of all bill rows of this product
                    for (int j = 0; j < total; j++) {
                        BillItem bItem = allRecords.get(j);
                        if (item.getProductId() == bItem.getProductId()) {
                            qty += AppUtils.convertUnit(bItem.getUnitId(), product.getUnitId(), bItem.getSelectedQty());
                            amount += bItem.getAmount();
                        }
                    }

                    item.setSelectedQty(qty);
                    item.setAmount(amount);
                    // The grouped item takes the product's unit so the displayed unit matches the
                    // converted quantity.
                    item.setUnitId(product.getUnitId());
                    item.setUnitName(product.getUnitName());

                    items.set(i, item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always false, and onPostExecute does not read it.
            return false;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The adapter is created on the first load only; later searches pass the new list
                // through setItems.
                if (adapter == null) {
                    adapter = new ReportAdapter(getActivity(), items, ItemReportFragment.this);
                } else {
                    adapter.setItems(items);
                }
                recyclerView.setAdapter(adapter);
                if (items.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Kept outside the try so the dialog is dismissed even if updating the list fails.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
