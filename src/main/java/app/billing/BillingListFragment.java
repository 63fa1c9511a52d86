/*
 * Shows the bills between two chosen dates in a list, filters them by bill number, and sends the
 * shown list to a PDF file or a receipt printer; it also starts bill deletion. onCreateView binds
 * the views and wires the listeners. onViewCreated then builds the date pickers and the adapter
 * and clicks search once, so today's bills load when the screen opens. The search button runs
 * SearchBillsTask, which loads allBills off the main thread; its onPostExecute copies them into
 * filteredBills. The adapter, the search box, the PDF writer and the printer all read
 * filteredBills. Deletes go through password dialogs whose show listeners are DeleteRecordsDialog
 * and DateRangeDeleteDialog.
 */
package app.billing;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillListAdapter;
import app.billing2.Bill;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.Logger;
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
import java.util.List;

/**
 * Acts as its own listener for clicks, search-box text, list-item actions and the delete popup
 * menu, so each handler below dispatches on a view id, an action code or a menu id.
 */
public class BillingListFragment extends BaseFileFragment implements View.OnClickListener, TextWatcher, ItemClickListener, PopupMenu.OnMenuItemClickListener {

    private View rootView = null;
    private EditText searchEdit;
    private EditText fromDateEdit;
    private EditText toDateEdit;
    private Button searchButton;
    private Button printButton;
    private Button pdfButton;
    /**
     * Hidden when filteredBills has entries and shown when it is empty, after each search or
     * filter.
     */
    TextView emptyView;
    private RecyclerView recyclerView;

    /**
     * Created in setupDatePickers; SearchBillsTask also creates it if it is still null when
     * results arrive.
     */
    BillListAdapter billAdapter;
    /**
     * The same list instance is handed to the adapter and is only cleared and refilled, never
     * replaced, so the position from an item click indexes it directly.
     */
    ArrayList<Bill> filteredBills = new ArrayList<>();
    /**
     * Full result of the last date search; SearchBillsTask replaces it, and the search box filters
     * from it into filteredBills.
     */
    ArrayList<Bill> allBills = new ArrayList<>();

    /**
     * Selected search range in dd/MM/yyyy form; both start as today in setupDatePickers and are
     * read when the search button is clicked.
     */
    private String fromDate = "", toDate = "";
    private SimpleDateFormat dateFormat;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * These two pickers write to deleteFromEdit and deleteToEdit, which exist only after
     * showDeleteSpecificDialog has inflated its layout; they are shown only from those fields'
     * click listeners.
     */
    private DatePickerDialog deleteFromDatePicker;
    private DatePickerDialog deleteToDatePicker;

    /**
     * Date fields of the range-delete dialog, reassigned each time that dialog is built.
     */
    EditText deleteFromEdit, deleteToEdit;

    /**
     * Writes the shop header, a four-column table of filteredBills with a totals row, and the
     * footer lines into the file behind destinationUri. Any exception inside the try is caught,
     * printed and reported with an alert. The descriptor and stream are closed by
     * try-with-resources either way, and the success message shows only after document.close().
     */
    private void writePdf(Uri destinationUri) throws FileNotFoundException, DocumentException {
        Font headerFont = FontFactory.getFont("Helvetica-Bold", 28, BaseColor.BLACK);
        Font addressFont = FontFactory.getFont("Helvetica", 23, BaseColor.BLACK);
        Font tableContentFont = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, BaseColor.BLACK);
        Font footerFont = FontFactory.getFont("Helvetica", 20, BaseColor.BLACK);
        // The stream wraps the descriptor opened in write mode through the content resolver; both
        // close when the block exits, after document.close() has finished the PDF.
        try (
            ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(destinationUri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {

            Document document = new Document();
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            String shopName = AppSettings.getInstance().getShopName();
            String shopAddress = AppSettings.getInstance().getShopAddress();
            String shopPhone = AppSettings.getInstance().getShopPhone();
            String shopGstNo = AppSettings.getInstance().getShopGstNo();
            String shopEmail = AppSettings.getInstance().getShopEmail();
            String footerText1 = AppSettings.getInstance().getFooterText1();
            String footerText2 = AppSettings.getInstance().getFooterText2();
            String footerText3 = AppSettings.getInstance().getFooterText3();
            String footerText4 = AppSettings.getInstance().getFooterText4();

            // write name address etc.
            Paragraph title = new Paragraph(shopName, headerFont);
            title.setAlignment(Element.ALIGN_CENTER);
            document.add(title);

            Paragraph preface = null;
            // Each header line is added only when its setting is non-empty, so blank settings
            // leave no empty centred line; the same preface variable is reused for each paragraph.
            if(!shopAddress.equals("")) {
                preface = new Paragraph(shopAddress, addressFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!shopPhone.equals("")) {
                preface = new Paragraph(shopPhone, addressFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!shopGstNo.equals("")) {
                preface = new Paragraph(shopGstNo, addressFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!shopEmail.equals("")) {
                preface = new Paragraph(shopEmail, addressFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            // Blank paragraphs serve as vertical spacing between sections.
            document.add(new Paragraph(" "));
            Font billFont = FontFactory.getFont("Helvetica-Bold", 20, BaseColor.BLACK);
            preface = new Paragraph(getString(R.string.bill_list), billFont);
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));
            int colCount = 4;

            PdfPTable table = new PdfPTable(colCount);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Cells added as strings or Phrases copy the default cell's settings at the moment
            // they are added, so the header row gets padding 10 and the rows added after the
            // second setup get padding 5.
            PdfPCell cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10);

            table.addCell(new Phrase(getString(R.string.bill_no), tableContentFont));
            table.addCell(new Phrase(getString(R.string.sell_type), tableContentFont));
            table.addCell(new Phrase(getString(R.string.date), tableContentFont));
            table.addCell(new Phrase(getString(R.string.amount), tableContentFont));

            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);

            // Reads the filtered list, so the PDF matches what the screen shows after a
            // bill-number search.
            List<Bill> bills = filteredBills;
            double total = 0;
            for (Bill bill : bills
            ) {
                table.addCell(""+bill.getBillId());

                // A payment option id of 0 prints the payment option text; any other id prints the
                // customer name and number joined by " - ".
                String sellType = bill.getPaymentOptionId() == 0 ? bill.getPaymentOption() : bill.getCustomerName()+" - "+bill.getCustomerNumber();
                table.addCell(sellType);
                table.addCell(bill.getBillDate());
                String amt = AppUtils.formatNumber(bill.getBillAmount());
                table.addCell(amt);

                // The total sums the raw amounts; only the printed cells are formatted.
                total += bill.getBillAmount();
            }

            // Totals row: the bill count under the bill-number column, dashes under the two middle
            // columns and the summed amount. For three bills of 10, 20 and 30 it shows 3, ---, ---
            // and 60 as formatted by formatAmount.
            table.addCell(new Phrase(AppUtils.formatNumber(bills.size()),tableContentFont));
            table.addCell(new Phrase("---",tableContentFont));
            table.addCell(new Phrase("---",tableContentFont));
            table.addCell(new Phrase(AppUtils.formatAmount(total),tableContentFont));

            document.add(table);

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));


            // Footer lines follow the same rule as the header: only non-empty settings are added,
            // each centred.
            if(!footerText1.equals("")) {
                preface = new Paragraph(footerText1, footerFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!footerText2.equals("")) {
                preface = new Paragraph(footerText2, footerFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!footerText3.equals("")) {
                preface = new Paragraph(footerText3, footerFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }

            if(!footerText4.equals("")) {
                preface = new Paragraph(footerText4, footerFont);
                preface.setAlignment(Element.ALIGN_CENTER);
                document.add(preface);
            }
            document.close();
            AppUtils.showMessage(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showAlert(getActivity(), getString((R.string.alert)), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Removes the first bill in allBills with this id. The break right after remove ends the
     * for-each loop, so the iterator is never advanced over the changed list; with no match the
     * list stays unchanged. filteredBills is not touched here.
     */
    final void removeBillByNumber(int billNumber) {
        for(Bill bill : allBills) {
            if(bill.getBillId() == billNumber) {
                allBills.remove(bill);
                break;
            }
        }
    }


    /**
     * Builds a timestamped name from BillList_, the current time as yyyyMMdd_HHmmss and .pdf, then
     * asks the base class's save dialog for a destination. The PDF is written only once a Uri
     * arrives, and cancelling does nothing.
     */
    private void exportPdf() {
        String fileName = "BillList_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf";
        showSavePdfDialog(fileName, new ExportCallback() {
            @Override
            public void onUriReceived(Uri uri) {
                // writePdf catches its own failures inside its try block, so these handlers only
                // see checked exceptions raised before that block.
                try {
                    writePdf(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException de) {
                    de.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Must run after bindViews, since it uses the bound fields; the delete action in
     * MainActivity's header opens this fragment's delete popup.
     */
    private void setupListeners() {
        try {
            searchEdit.addTextChangedListener(this);
            fromDateEdit.setOnClickListener(this);
            toDateEdit.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);
            ((MainActivity) getActivity()).setDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view);

                }
            });
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The date fields get TYPE_NULL input so no keyboard opens; they are filled only through the
     * date pickers that onClick shows.
     */
    private void bindViews( View rootView) {
        try {
            searchEdit = (EditText) rootView.findViewById(R.id.edt_search);
            fromDateEdit = (EditText) rootView.findViewById(R.id.edt_from);
            fromDateEdit.setInputType(InputType.TYPE_NULL);
            toDateEdit = (EditText) rootView.findViewById(R.id.edt_to);
            toDateEdit.setInputType(InputType.TYPE_NULL);
            searchButton = (Button) rootView.findViewById(R.id.btn_search);
            printButton = (Button) rootView.findViewById(R.id.btn_print);
            pdfButton = (Button) rootView.findViewById(R.id.btn_pdf);
            emptyView = (TextView) rootView.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both search dates to today, builds the four date pickers capped at today, and attaches
     * the adapter over filteredBills. It then clicks search so the list loads for today. The
     * dateFormat created here is also used by showDeleteSpecificDialog, so that dialog relies on
     * this method having run first.
     */
    final void setupDatePickers() {
        try {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date now = new Date();
            fromDate = dateFormat.format(now);
            toDate = dateFormat.format(now);
            fromDateEdit.setText(fromDate);
            toDateEdit.setText(toDate);

            // Each picker opens on today's date; each callback's Calendar keeps the current time
            // of day, but only the dd/MM/yyyy part is formatted.
            Calendar calendar = Calendar.getInstance();
            fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    // monthOfYear from the picker is zero-based, as Calendar.set expects, so no
                    // adjustment is needed.
                    selectedCalendar.set(year, monthOfYear, dayOfMonth);
                    fromDate = dateFormat.format(selectedCalendar.getTime());
                    fromDateEdit.setText(fromDate);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Future dates cannot be picked in any of the four pickers.
            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    selectedCalendar.set(year, monthOfYear, dayOfMonth);
                    toDate = dateFormat.format(selectedCalendar.getTime());
                    toDateEdit.setText(toDate);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            // delete picker
            deleteFromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    selectedCalendar.set(year, monthOfYear, dayOfMonth);
                    String d = dateFormat.format(selectedCalendar.getTime());
                    deleteFromEdit.setText(d);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            deleteFromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            deleteToDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selectedCalendar = Calendar.getInstance();
                    selectedCalendar.set(year, monthOfYear, dayOfMonth);
                    String d = dateFormat.format(selectedCalendar.getTime());
                    deleteToEdit.setText(d);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            deleteToDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            // recycler view
            billAdapter = new BillListAdapter(getActivity(), filteredBills, this);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(billAdapter);

            // Fires onClick with btn_search, running the first search with today as both the from
            // and the to date.
            searchButton.performClick();
        } catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Sends the filtered bills to printer printerId as text lines laid out for a 32-character
     * width: a centred shop header, a left-aligned table and centred footers. Any exception stops
     * printing at that point and is only printed to the log.
     */
    private void printBills(int printerId) {
        try {
            // build the separator line
            String separator = AppSettings.getInstance().getSeparator();
            String separatorLine = "";
            // Repeats the separator setting 32 times, which gives one full line when the setting
            // is a single character.
            for(int i=0; i<32; ++i) {
                separatorLine += separator;
            }

            String shopName = AppSettings.getInstance().getShopName();
            String shopAddress = AppSettings.getInstance().getShopAddress();
            String shopPhone = AppSettings.getInstance().getShopPhone();
            String shopGstNo = AppSettings.getInstance().getShopGstNo();
            String shopEmail = AppSettings.getInstance().getShopEmail();
            String footerText1 = AppSettings.getInstance().getFooterText1();
            String footerText2 = AppSettings.getInstance().getFooterText2();
            String footerText3 = AppSettings.getInstance().getFooterText3();
            String footerText4 = AppSettings.getInstance().getFooterText4();


            MainActivity mainActivity = (MainActivity) getActivity();

            mainActivity.sendBytes(PrinterCommands.initPrinter(), printerId);
            mainActivity.sendBytes(PrinterCommands.setAlignment(1), printerId);
            // The shop name is the only line sent with the second formatText flag set to 1; the
            // other header lines pass all zeros.
            mainActivity.sendBytes(PrinterCommands.formatText((shopName + "\n"), 0, 1, 0, 0, 0), printerId);

            if(!shopAddress.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText((shopAddress + "\n"), 0, 0, 0, 0, 0), printerId);

            }

            if(!shopPhone.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText((shopPhone +"\n"), 0, 0, 0, 0, 0), printerId);
            }
            if(!shopGstNo.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText((shopGstNo + "\n"), 0, 0, 0, 0, 0), printerId);
            }
            if(!shopEmail.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText((shopEmail + "\n"), 0, 0, 0, 0, 0), printerId);
            }

            // table head
            mainActivity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), printerId);

            mainActivity.sendLine(getString(R.string.bill_list), printerId);

            mainActivity.sendBytes(PrinterCommands.setAlignment(0), printerId);
            mainActivity.sendLine(separatorLine, printerId);
            // Column widths 5, 7, 8 and 9 plus three separating spaces give exactly 32 characters,
            // matching the separator line.
            String fmt = "%-5s %-7s %8s %9s";
            String formattedString = String.format(fmt, getString(R.string.b_n_), getString(R.string.s_type), getString(R.string.date), getString(R.string.amount), printerId);

            mainActivity.sendLine(formattedString, printerId);
            mainActivity.sendLine(separatorLine, printerId);

            List<Bill> bills = filteredBills;
            double total = 0;
            for(Bill bill : bills
            ) {
                fmt = "%-5d %-7s %8s %9s";
                // Stored dates in yyyy-MM-dd HH:mm:ss are shortened to dd/MM/yy to fit the 8-wide
                // column. Unlike the PDF, this column always shows the payment option, never the
                // customer.
                formattedString = String.format(fmt, bill.getBillId(), bill.getPaymentOption(), AppUtils.convertDate(bill.getBillDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yy"), AppUtils.formatAmount(bill.getBillAmount()), printerId);
                mainActivity.sendLine(formattedString, printerId);
                total += bill.getBillAmount();
            }
            mainActivity.sendLine(separatorLine, printerId);

            // Totals row widths 6, 6, 7 and 10 plus three spaces also make 32 characters, with the
            // bill count first and the formatted total last.
            mainActivity.sendLine(String.format("%-6d %-6s %7s %10s", bills.size(), " -- ", " -- ", AppUtils.formatAmount(total)), printerId);
            mainActivity.sendLine(separatorLine, printerId);

            mainActivity.sendBytes(PrinterCommands.setAlignment(1), printerId);
            if(!footerText1.equals("")) {
                mainActivity.sendLine(footerText1, printerId);
            }

            if(!footerText2.equals("")) {
                mainActivity.sendLine(footerText2, printerId);
            }

            if(!footerText3.equals("")) {
                mainActivity.sendLine(footerText3, printerId);
            }

            if(!footerText4.equals("")) {
                mainActivity.sendLine(footerText4, printerId);
            }
            mainActivity.sendLine("\n\n", printerId);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened from MainActivity's delete action; the chosen item is handled by onMenuItemClick.
     */
    public void showPopupMenu(View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            // Inflating popup menu from option_menu.xml file
            popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The date pickers and adapter are set up here, after onCreateView has bound the views they
     * use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDatePickers();
    }

    /**
     * Rebuilds filteredBills from allBills on every edit. An empty box keeps every bill; otherwise
     * only bills whose id text equals the box exactly are kept. Typing 12 keeps bill 12 but drops
     * 112 and 120, and non-numeric text matches nothing, so the empty view shows.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        try {
            filteredBills.clear();
            for(Bill bill :allBills) {
                if(editable.length() == 0 || (""+bill.getBillId()).equals(editable.toString())) {
                    filteredBills.add(bill);
                }
            }

            // setBills receives the same list instance the adapter already holds.
            billAdapter.setBills(filteredBills);
            if(filteredBills.size() > 0) {
                emptyView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {e.printStackTrace();}

    }

    /**
     * pos indexes filteredBills, the list the adapter displays. Action 0 opens the details screen
     * with the bill serialised as JSON under billing_data. Action 2 asks for delete confirmation
     * when the delete setting allows it and shows an alert otherwise; other actions are ignored.
     */
    @Override
    public void onItemClick(View view, int pos, Object object, int action) {
        try {
            if(action == 0) { // details
                // start new Fragment with extra data
                Bundle bundle = new Bundle();
                bundle.putString("billing_data", AppUtils.toJson(filteredBills.get(pos)));
                MainActivity.openBillingDetailsFragment(getActivity(), bundle);
            }
            else if(action == 2) { // delete
                if(AppSettings.getInstance().isDeleteAllowed()) {
                    showDeleteDialog(pos, 0);
                }
                else {
                    AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.delete_bill_limit));
                }

            }

        }
        catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Builds a dialog with from and to date fields, both starting at today, and a password field;
     * the range pickers fill the date fields. No button handler is set here. DateRangeDeleteDialog
     * receives the fragment, the dialog and the password field when the dialog is shown.
     */
    public void showDeleteSpecificDialog() {
        try {

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(getString(R.string.delete_specific));
            dialogBuilder.setMessage(getString(R.string.delete_bill_record_specific_confirmation));
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View rowView = inflater.inflate(R.layout.dialog_from_to, null);
            dialogBuilder.setView(rowView);

            deleteFromEdit = rowView.findViewById(R.id.edt_from);
            deleteToEdit = rowView.findViewById(R.id.edt_to);
            EditText passwordEdit = rowView.findViewById(R.id.edt_password);

            deleteFromEdit.setInputType(InputType.TYPE_NULL);
            deleteToEdit.setInputType(InputType.TYPE_NULL);

            Date now = new Date();
            // Uses the dateFormat built in setupDatePickers, so this needs that method to have
            // run.
            deleteFromEdit.setText(dateFormat.format(now));
            deleteToEdit.setText(dateFormat.format(now));

            dialogBuilder.setPositiveButton(getString(R.string.DELETE), null);
            dialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);
            deleteFromEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFromDatePicker.show();
                }
            });

            deleteToEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteToDatePicker.show();
                }
            });

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(new DateRangeDeleteDialog(this,alertDialog,passwordEdit));
            alertDialog.show();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * deleteCode 0 confirms deleting the bill at pos; deleteCode 2 confirms deleting all bills and
     * is called with pos -1. Any other code leaves the title and message unset. Button listeners
     * are null here; DeleteRecordsDialog gets the code, the position and the password field when
     * the dialog shows.
     */
    public void showDeleteDialog(int pos, int deleteCode) {
        try {
            String message = "";
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            if (deleteCode == 0) { // record
                dialogBuilder.setTitle(getString(R.string.DELETE));
                message = getString(R.string.delete_bill_record_confirmation);
                dialogBuilder.setMessage(message);
            } else if (deleteCode == 2) { // all
                dialogBuilder.setTitle(getString(R.string.delete_all));
                message = getString(R.string.delete_bill_record_all_confirmation);
                dialogBuilder.setMessage(message);
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_edittext, null);
            dialogBuilder.setView(rowView);

            EditText passwordEdit = rowView.findViewById(R.id.edt_item);
            passwordEdit.setHint(getString(R.string.password));
            passwordEdit.setGravity(Gravity.CENTER);
            // The text class combined with the password variation masks the typed characters.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            dialogBuilder.setPositiveButton(getString(R.string.DELETE), null);
            dialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setOnShowListener(new DeleteRecordsDialog(this, alertDialog, passwordEdit, deleteCode, pos));
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The keyboard is hidden first, then the view id picks the action.
     */
    @Override
    public void onClick(View view) {
        try {
            AppUtils.hideKeyboard(view, getActivity());
            switch (view.getId()) {
                case R.id.edt_from:
                    fromDatePicker.show();
                    break;

                case R.id.edt_to:
                    toDatePicker.show();
                    break;

                // Appends the start_time and end_time strings to the chosen days and converts them
                // from dd/MM/yyyy HH:mm:ss to yyyy-MM-dd HH:mm:ss, the form the task passes to the
                // billing query.
                case R.id.btn_search:
                    String  startDate = AppUtils.convertDate(fromDate +" "+ getString(R.string.start_time),"dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    String  endDate = AppUtils.convertDate(toDate +" "+ getString(R.string.end_time),"dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    Logger.debug("startDateTime : "+startDate);
                    Logger.debug("endDateTime : "+endDate);
                    new SearchBillsTask().execute(startDate, endDate);
                    break;

                case R.id.btn_print:
                    // Nothing happens when the list is empty. Printer 0 is used only when it is
                    // selected and available; otherwise printer 1 is used if it is available. With
                    // printer 1 selected and only printer 0 available, or with no Bluetooth
                    // service, nothing prints and the PDF export runs instead.
                    if(filteredBills.size() > 0) {
                        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getSelectedPrinter() == 0 && MainActivity.bluetoothService.isPrinterAvailable(0)) || MainActivity.bluetoothService.isPrinterAvailable(1))) {
                            if (AppSettings.getInstance().getSelectedPrinter() == 0 && MainActivity.bluetoothService.isPrinterAvailable(0)) {
                                printBills(0);
                            } else {
                                printBills(1);
                            }
                        } else {
                            // no printer available: save as PDF instead
                            exportPdf();
                        }
                    }
                    break;

                case R.id.btn_pdf:
                    if(filteredBills.size() > 0) {
                        exportPdf();
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Both delete choices check the delete setting first. Returns true for these two ids, and
     * false for any other item or when an exception occurs before result is set.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean result = false;
        try {

            switch (menuItem.getItemId()) {

                case R.id.delete_all:
                    if(AppSettings.getInstance().isDeleteAllowed()) {
                        showDeleteDialog(-1, 2);
                    }
                    else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.delete_bill_limit));
                    }
                    result = true;
                    break;

                case R.id.delete_specific:
                    if(AppSettings.getInstance().isDeleteAllowed()) {
                        showDeleteSpecificDialog();
                    }
                    else {
                        AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.delete_bill_limit));
                    }
                    result = true;
                    break;
            }
        }
        catch (Exception e) {e.printStackTrace();}
        return result;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Records this screen in ScreenTracker, inflates the layout without a parent and updates
     * MainActivity's header and menu. It then binds the views before wiring the listeners. On
     * failure the exception is printed and the returned view may be null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            ScreenTracker.currentScreen = getClass().getName();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_billings, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.bill_list));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).showDeleteText();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuBillListText);
            bindViews(view);
            setupListeners();
        }
        catch (Exception e) {e.printStackTrace();}
        return view;
    }

    /**
     * Hides the delete action that onCreateView made visible, before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).hideDeleteText();
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Loads the bills for a date range off the main thread; strings[0] and strings[1] are the
     * start and end in yyyy-MM-dd HH:mm:ss. A progress dialog that cannot be cancelled is shown in
     * onPreExecute and dismissed after the list is refreshed.
     */
    private class SearchBillsTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // allBills is replaced here on the background thread; if the query throws, the
                // previous list stays. The Boolean result is always false and onPostExecute does
                // not use it.
                allBills = MainActivity.getBillingDao(getActivity()).getBillsBetweenDates(strings[0], strings[1]);
            }
            catch (Exception e) {e.printStackTrace();}
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                // filteredBills is refilled with every loaded bill, so text already in the search
                // box is not applied until it changes again.
                filteredBills.clear();
                filteredBills.addAll(allBills); // allBills keeps the full result for the search filter
                if(billAdapter == null) {
                    billAdapter = new BillListAdapter(getActivity(), filteredBills, BillingListFragment.this);
                    recyclerView.setAdapter(billAdapter);
                }
                else {

                    billAdapter.setBills(filteredBills);
                }
                if(filteredBills.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {e.printStackTrace();}

            // Dismissed outside the try so the progress dialog closes even when the refresh
            // throws.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
