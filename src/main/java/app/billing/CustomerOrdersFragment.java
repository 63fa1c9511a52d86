/*
 * Shows one customer's bills for a chosen date range, and lets the user open a bill, delete bills,
 * print the list on a connected printer or save it as a PDF. onCreateView binds the views and
 * listeners, and onViewCreated then starts LoadDataTask. LoadDataTask loads the customers off the
 * main thread, picks the selected customer and its spinner index, and then calls setupViews on the
 * UI thread. setupViews builds the date pickers and adapters and clicks the search button, which
 * runs SearchTask. SearchTask refills the shared bills list. That same list backs the RecyclerView
 * adapter and is read by item clicks, printBills and writePdf.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BillListAdapter;
import app.adapter.ItemSearchAdapter;
import app.adapter.ProductSpinnerAdapter;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import app.billing2.Bill;
import app.billing2.Customer;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.Logger;
import app.util.ScreenTracker;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomerOrdersFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener, PopupMenu.OnMenuItemClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Set by LoadDataTask, by an autocomplete pick or by the spinner; its name is the key passed
     * to the bill search.
     */
    Customer selectedCustomer;
    /**
     * The same list instance is handed to BillListAdapter, so it is cleared and refilled in place,
     * never reassigned.
     */
    ArrayList<Bill> bills = new ArrayList<>();
    /**
     * Replaced by each SearchTask with the query result, then copied into bills; removeBill edits
     * this list only.
     */
    ArrayList<Bill> searchedBills = new ArrayList<>();
    BillListAdapter billAdapter;
    TextView notFoundText;
    /**
     * Assigned only when the delete-specific dialog is built; the delete date pickers write into
     * these fields, so they stay null until that dialog has been shown once.
     */
    EditText deleteFromEdit, deleteToEdit;
    private AutoCompleteTextView customerSearch;
    private Spinner customerSpinner;
    private EditText fromDateEdit;
    private EditText toDateEdit;
    private Button searchButton, printButton;
    private RecyclerView recyclerView;
    private DatePickerDialog searchFromDialog;
    private DatePickerDialog searchToDialog;
    private DatePickerDialog deleteFromDialog;
    private DatePickerDialog deleteToDialog;
    private SimpleDateFormat dateFormat;
    private ItemSearchAdapter customerSearchAdapter;
    private ProductSpinnerAdapter customerSpinnerAdapter;
    private ArrayList<Customer> customers = new ArrayList<>();
    /**
     * Kept in dd/MM/yyyy form as shown in the date fields, and converted only when a search runs.
     */
    private String fromDate = "", toDate = "";
    /**
     * Starts at 1 and is used by LoadDataTask to find the spinner index of the matching customer.
     */
    private int selectedCustomerId = 1;
    private int selectedCustomerIndex = 0;

    /**
     * Writes the current bills list to the user-chosen Uri as a one-table PDF: a centred company
     * header, a bill-list title, a four-column table with a count-and-total row, then the
     * non-empty footer lines.
     */
    private void writePdf(Uri uri) {

        // try-with-resources closes the descriptor and the stream even if building the PDF throws;
        // the "w" mode opens the target for writing.
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {

            Document document = new Document();
            // The writer must be attached before open(), or the document has no output to render
            // into.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            String companyName = AppSettings.getInstance().getCompanyName(),
                    addressLine1 = AppSettings.getInstance().getAddressLine1(),
                    addressLine2 = AppSettings.getInstance().getAddressLine2(),
                    addressLine3 = AppSettings.getInstance().getAddressLine3(),
                    addressLine4 = AppSettings.getInstance().getAddressLine4(),
                    footerLine1 = AppSettings.getInstance().getFooterLine1(),
                    footerLine2 = AppSettings.getInstance().getFooterLine2(),
                    footerLine3 = AppSettings.getInstance().getFooterLine3(),
                    footerLine4 = AppSettings.getInstance().getFooterLine4();

            Font companyFont = FontFactory.getFont("Helvetica-Bold", 28.0F, BaseColor.BLACK);
            Paragraph companyNamePara = new Paragraph(companyName, companyFont);
            companyNamePara.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(companyNamePara);

            Font addressFont = FontFactory.getFont("Helvetica", 23.0F, BaseColor.BLACK);
            // Empty address lines are skipped so they leave no blank gap. A null setting would
            // throw here and end in the error dialog below.
            if (!addressLine1.equals("")) {
                Paragraph addressLine1Paragraph = new Paragraph(addressLine1, addressFont);
                addressLine1Paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(addressLine1Paragraph);
            }

            if (!addressLine2.equals("")) {
                Paragraph addressLine2Paragraph = new Paragraph(addressLine2, addressFont);
                addressLine2Paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(addressLine2Paragraph);
            }

            if (!addressLine3.equals("")) {
                Paragraph addressLine3Paragraph = new Paragraph(addressLine3, addressFont);
                addressLine3Paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(addressLine3Paragraph);
            }

            if (!addressLine4.equals("")) {
                Paragraph addressLine4Paragraph = new Paragraph(addressLine4, addressFont);
                addressLine4Paragraph.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(addressLine4Paragraph);
            }
            document.add(new Paragraph(" "));

            Font billFont = FontFactory.getFont("Helvetica-Bold", 20.0F, BaseColor.BLACK);
            Paragraph billNumberPara = new Paragraph(getString(R.string.bill_list), billFont);
            billNumberPara.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(billNumberPara);

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Four columns: bill number, sell type, date and amount, spread over the full page
            // width.
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);

            // Default cell settings apply to every cell added afterwards from a String or Phrase,
            // so the header row gets padding 10.
            PdfPCell defaultCell = table.getDefaultCell();
            defaultCell.setBorder(PdfPCell.BOTTOM);
            defaultCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            defaultCell.setPadding(10);

            Font tableFontHeading = new Font(Font.FontFamily.HELVETICA, 15.0F, Font.BOLD, BaseColor.BLACK);

            table.addCell(new Phrase(getString(R.string.bill_no), tableFontHeading));
            table.addCell(new Phrase(getString(R.string.sell_type), tableFontHeading));
            table.addCell(new Phrase(getString(R.string.date), tableFontHeading));
            table.addCell(new Phrase(getString(R.string.amount), tableFontHeading));

            // The same default cell is set again with padding 5, so only the data and total rows
            // added after this point are tighter.
            defaultCell = table.getDefaultCell();
            defaultCell.setBorder(PdfPCell.BOTTOM);
            defaultCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            defaultCell.setPadding(5);

            double totalAmount = 0.0;
            for (Bill bill : bills) {
                table.addCell(bill.getBillId() + "");
                // A payment option id of 0 shows the payment option text; any other id shows the
                // customer name and number joined by " - ".
                table.addCell((bill.getPaymentOptionId() == 0 ? bill.getPaymentOption() : bill.getCustomerName() + " - " + bill.getCustomerNumber()));
                table.addCell(bill.getBillDate());
                table.addCell(AppUtils.formatDecimal(bill.getBillAmount()));
                totalAmount += bill.getBillAmount();
            }

            // Summary row: the bill count, two placeholders and the rounded sum. For example,
            // bills of 12.50 and 7.25 give a count of 2 and formatRounded(19.75).
            table.addCell(new Phrase(AppUtils.formatDecimal(bills.size()), tableFontHeading));
            table.addCell(new Phrase("---", tableFontHeading));
            table.addCell(new Phrase("---", tableFontHeading));
            table.addCell(new Phrase(AppUtils.formatRounded(totalAmount), tableFontHeading));

            document.add(table);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            Font thankyouFont = FontFactory.getFont("Helvetica", 20.0F, BaseColor.BLACK);
            if (!footerLine1.equals("")) {
                Paragraph thankYouPara = new Paragraph(footerLine1, thankyouFont);
                thankYouPara.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(thankYouPara);
            }

            if (!footerLine2.equals("")) {
                Paragraph footerLine2Para = new Paragraph(footerLine2, thankyouFont);
                footerLine2Para.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine2Para);
            }

            if (!footerLine3.equals("")) {
                Paragraph footerLine3Para = new Paragraph(footerLine3, thankyouFont);
                footerLine3Para.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine3Para);
            }

            if (!footerLine4.equals("")) {
                Paragraph footerLine4Para = new Paragraph(footerLine4, thankyouFont);
                footerLine4Para.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine4Para);
            }
            // close() completes the PDF output; the success toast is reached only if every step
            // above succeeded.
            document.close();

            AppUtils.showLongToast(getActivity(), getString(R.string.file_success));

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Removes the first bill in searchedBills with the given id, and does nothing when none
     * matches. The break is required because removing during a for-each would throw
     * ConcurrentModificationException on the next step. Neither bills nor the adapter is touched.
     */
    final void removeBill(int billId) {
        for (Bill bill : searchedBills) {
            if (bill.getBillId() == billId) {
                searchedBills.remove(bill);
                break;
            }
        }
    }

    private void exportPdf() {
        // The file name carries a timestamp in yyyyMMdd_HHmmss form, so repeated exports get
        // different names; cancelling the picker does nothing.
        showSavePdfDialog("BillList_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf", new ExportCallback() {
            @Override
            public void onUriReceived(Uri selectedFile) {
                writePdf(selectedFile);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The fragment itself handles every event, so bindViews must have run first. A missing view is
     * logged and the remaining listeners are skipped.
     */
    private void setListeners() {
        try {
            customerSearch.setOnItemClickListener(this);
            customerSpinner.setOnItemSelectedListener(this);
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
            customerSearch = (AutoCompleteTextView) view.findViewById(R.id.actv_search);
            customerSpinner = (Spinner) view.findViewById(R.id.sp_customer_name);
            fromDateEdit = (EditText) view.findViewById(R.id.edt_from);
            // TYPE_NULL keeps the soft keyboard from opening, so a tap on the field only reaches
            // onClick, which shows the date picker.
            fromDateEdit.setInputType(InputType.TYPE_NULL);
            toDateEdit = (EditText) view.findViewById(R.id.edt_to);
            toDateEdit.setInputType(InputType.TYPE_NULL);

            searchButton = (Button) view.findViewById(R.id.btn_search);
            printButton = (Button) view.findViewById(R.id.btn_print);
            notFoundText = (TextView) view.findViewById(R.id.tv_record_not_found);

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs from LoadDataTask.onPostExecute, so the customers list is already loaded when the
     * spinner adapter is built here.
     */
    final void setupViews() {
        try {
            // Created here and used by every date picker and by showDeleteSpecificDialog, so that
            // dialog fails, and is caught, if opened before this runs.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            // Both ends of the range default to today, so the first automatic search covers only
            // the current day.
            Date today = new Date();
            fromDate = dateFormat.format(today);
            toDate = dateFormat.format(today);

            fromDateEdit.setText(fromDate);
            toDateEdit.setText(toDate);

            Calendar calendar = Calendar.getInstance();

            // Each picker opens on today's date. Only the date part of the picked value is
            // formatted, so the current time of day in newDate has no effect.
            searchFromDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);

                    fromDate = dateFormat.format(newDate.getTime());
                    fromDateEdit.setText(fromDate);
                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Dates after today cannot be picked, in this picker and in the three below.
            searchFromDialog.getDatePicker().setMaxDate(new Date().getTime());

            searchToDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);

                    toDate = dateFormat.format(newDate.getTime());
                    toDateEdit.setText(toDate);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            searchToDialog.getDatePicker().setMaxDate(new Date().getTime());

            // The delete pickers write only into the dialog's text fields, not into fromDate or
            // toDate, so a delete range never changes the search range.
            deleteFromDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);

                    deleteFromEdit.setText(dateFormat.format(newDate.getTime()));
                }

            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            deleteFromDialog.getDatePicker().setMaxDate(new Date().getTime());

            deleteToDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);

                    deleteToEdit.setText(dateFormat.format(newDate.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            deleteToDialog.getDatePicker().setMaxDate(new Date().getTime());

            // The adapter keeps a reference to bills, which is why SearchTask refills that list
            // instead of replacing it.
            billAdapter = new BillListAdapter(getActivity(), bills, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(billAdapter);

            // A null selectedCustomer, for example after LoadDataTask failed, is caught here so
            // the rest of the setup still runs.
            try {
                customerSearch.setText(selectedCustomer.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            customerSearchAdapter = new ItemSearchAdapter(getActivity());
            customerSearch.setAdapter(customerSearchAdapter);
            // Suggestions start after the first typed character.
            customerSearch.setThreshold(1);

            customerSpinnerAdapter = new ProductSpinnerAdapter(getActivity(), R.id.tv_item, customers);
            customerSpinner.setAdapter(customerSpinnerAdapter);
            // The index comes from LoadDataTask. Setting it may fire onItemSelected, which then
            // updates selectedCustomer and selectedCustomerId.
            customerSpinner.setSelection(selectedCustomerIndex);

            // Posted so it runs after layout, when the spinner has a measured width for the
            // drop-down to match.
            customerSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    customerSpinner.setDropDownWidth(customerSpinner.getMeasuredWidth());
                }
            });

            // Runs the btn_search branch of onClick at once, so the list fills without any user
            // action.
            searchButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the bill list as text lines to the printer connection chosen by type, 0 or 1 as
     * decided in onClick. Layout is built for a 32-character line, and any exception stops
     * printing partway, unreported.
     */
    private void printBills(int type) {

        try {
            final String separatorChar = AppSettings.getInstance().getSeparatorChar();
            // Width of the printed line. The separator is the configured character repeated 32
            // times, so "-" gives 32 dashes.
            int maxNumberOfChar = 32;

            String separatorLine = "";
            for (int i = 0; i < maxNumberOfChar; i++)
                separatorLine += separatorChar;

            String companyName = AppSettings.getInstance().getCompanyName(),
                    addressLine1 = AppSettings.getInstance().getAddressLine1(),
                    addressLine2 = AppSettings.getInstance().getAddressLine2(),
                    addressLine3 = AppSettings.getInstance().getAddressLine3(),
                    addressLine4 = AppSettings.getInstance().getAddressLine4(),
                    footerLine1 = AppSettings.getInstance().getFooterLine1(),
                    footerLine2 = AppSettings.getInstance().getFooterLine2(),
                    footerLine3 = AppSettings.getInstance().getFooterLine3(),
                    footerLine4 = AppSettings.getInstance().getFooterLine4();

            // The host activity must be MainActivity, which owns the printer connection.
            MainActivity mainActivity = (MainActivity) getActivity();
            // The printer is initialised before any mode or text is sent, so the header starts
            // from a known state.
            mainActivity.sendBytes(PrinterCommands.initPrinter(), type);
            mainActivity.sendBytes(PrinterCommands.selectTextMode(1), type);
            mainActivity.sendBytes(PrinterCommands.formatText(companyName + "\n", 0, 1, 0, 0, 0), type);

            if (!addressLine1.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(addressLine1 + "\n", 0, 0, 0, 0, 0), type);

            if (!addressLine2.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(addressLine2 + "\n", 0, 0, 0, 0, 0), type);

            if (!addressLine3.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(addressLine3 + "\n", 0, 0, 0, 0, 0), type);

            if (!addressLine4.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(addressLine4 + "\n", 0, 0, 0, 0, 0), type);

            mainActivity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), type);

            mainActivity.sendLine(getString(R.string.bill_list), type);
            // The mode is switched back before the table so the columns keep their fixed widths.
            mainActivity.sendBytes(PrinterCommands.selectTextMode(0), type);
            mainActivity.sendLine(separatorLine, type);

            //Display column headings
            mainActivity.sendLine(String.format("%-5s %-7s %8s %9s", getString(R.string.b_n_), getString(R.string.s_type), getString(R.string.date), getString(R.string.amount), type), type);
            // Heading widths 5+1+7+1+8+1+9 add up to 32, one full line.
            mainActivity.sendLine(separatorLine, type);


            double totalAmount = 0.0;
            //Iterate over all bills
            for (Bill bill : bills) {
                // Stored dates in yyyy-MM-dd HH:mm:ss are shortened to dd/MM/yy, 8 characters, to
                // fit the %8s column. A payment option longer than 7 characters widens its line
                // past 32.
                mainActivity.sendLine(String.format("%-5d %-7s %8s %9s", bill.getBillId(), bill.getPaymentOption(), AppUtils.convertDateFormat(bill.getBillDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yy"), AppUtils.formatRounded(bill.getBillAmount()), type), type);
                totalAmount += bill.getBillAmount();
            }

            mainActivity.sendLine(separatorLine, type);

            // Totals row widths 6+1+6+1+7+1+10 also add up to 32.
            mainActivity.sendLine(String.format("%-6d %-6s %7s %10s", bills.size(), " -- ", " -- ", AppUtils.formatRounded(totalAmount)), type);

            mainActivity.sendLine(separatorLine, type);

            //Footer message
            mainActivity.sendBytes(PrinterCommands.selectTextMode(1), type);
            if (!footerLine1.equals(""))
                mainActivity.sendLine(footerLine1, type);

            if (!footerLine2.equals(""))
                mainActivity.sendLine(footerLine2, type);

            if (!footerLine3.equals(""))
                mainActivity.sendLine(footerLine3, type);

            if (!footerLine4.equals(""))
                mainActivity.sendLine(footerLine4, type);

            //Forward printer head
            mainActivity.sendLine("\n\n", type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading starts only once the view exists, because LoadDataTask finishes by calling
     * setupViews, which needs the bound views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadDataTask().execute();
    }

    /**
     * position indexes bills, the adapter's list. Action 0 opens the payment screen with the bill
     * as JSON under "billing_data", action 2 asks for delete confirmation, and other ids are
     * ignored.
     */
    @Override
    public void onItemClick(View view, int position, Object data, int actionId) {
        try {

            if (actionId == 0) {
                Bundle bundle = new Bundle();
                Bill bill = bills.get(position);
                bundle.putString("billing_data", AppUtils.toJson(bill));
                MainActivity.openPaymentFragment(getActivity(), bundle);
            } else if (actionId == 2)
                showDeleteConfirmDialog(position, ConfirmDeleteDialogShowListener.DELETE_SINGLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the delete-by-date-range dialog with today preset in both date fields and a password
     * field. The buttons get no handlers here; the dialog, this fragment and the password field go
     * to DeleteDialogShowListener when it is shown.
     */
    public void showDeleteSpecificDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.delete_specific));
            builder.setMessage(getString(R.string.delete_bill_record_specific_confirmation));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_from_to, null);
            builder.setView(dialogView);

            deleteFromEdit = (EditText) dialogView.findViewById(R.id.edt_from);
            deleteToEdit = (EditText) dialogView.findViewById(R.id.edt_to);
            final EditText passwordEdit = (EditText) dialogView.findViewById(R.id.edt_password);

            deleteFromEdit.setInputType(InputType.TYPE_NULL);
            deleteToEdit.setInputType(InputType.TYPE_NULL);

            Date today = new Date();

            // Needs dateFormat from setupViews; before that, the null is caught below and no
            // dialog appears.
            deleteFromEdit.setText(dateFormat.format(today));
            deleteToEdit.setText(dateFormat.format(today));

            builder.setPositiveButton(getString(R.string.DELETE), null);
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            deleteFromEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFromDialog.show();
                }
            });

            deleteToEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteToDialog.show();
                }
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DeleteDialogShowListener(this, alertDialog, passwordEdit));
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a password-confirmation dialog for one bill or for all bills. position is the bills
     * index for DELETE_SINGLE and -1 for DELETE_ALL, and both are passed unchanged to
     * ConfirmDeleteDialogShowListener. Any other deleteType leaves the dialog without a title or
     * message.
     */
    public void showDeleteConfirmDialog(int position, int deleteType) {
        try {
            final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
            if (deleteType == ConfirmDeleteDialogShowListener.DELETE_SINGLE) {
                builder2.setTitle(getString(R.string.DELETE));
                String deleteMessage = getString(R.string.delete_bill_record_confirmation);
                builder2.setMessage(deleteMessage);
            } else if (deleteType == ConfirmDeleteDialogShowListener.DELETE_ALL) {
                builder2.setTitle(getString(R.string.delete_all));
                String deleteMessage = getString(R.string.delete_bill_record_all_confirmation);
                builder2.setMessage(deleteMessage);
            }

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            View passwordView = layoutInflater.inflate(R.layout.row_edittext, null);
            builder2.setView(passwordView);

            EditText passwordEdit = (EditText) passwordView.findViewById(R.id.edt_item);
            passwordEdit.setHint(getString(R.string.password));
            passwordEdit.setGravity(Gravity.CENTER);
            // The text is masked as a password.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            builder2.setPositiveButton(getString(R.string.DELETE), null);
            builder2.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog alertDialog2 = builder2.create();
            alertDialog2.setOnShowListener(new ConfirmDeleteDialogShowListener(this, alertDialog2, passwordEdit, deleteType, position));
            alertDialog2.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            AppUtils.hideKeyboardFromView(view, getActivity());
            // The keyboard is hidden before any branch so it does not stay over a picker or the
            // results.
            switch (view.getId()) {
                case R.id.edt_from:
                    searchFromDialog.show();
                    break;
                case R.id.edt_to:
                    searchToDialog.show();
                    break;
                case R.id.btn_search:
                    // The stored dd/MM/yyyy date plus the start- or end-time resource is parsed as
                    // dd/MM/yyyy HH:mm:ss and rewritten as yyyy-MM-dd HH:mm:ss, the form bill
                    // dates are stored in. The two resources must therefore be in HH:mm:ss form.
                    String fromDateTime = fromDate + " " + getString(R.string.start_time), fromDateAsDate = AppUtils.convertDateFormat(fromDateTime, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    String toDateTime = toDate + " " + getString(R.string.end_time), toDateAsDate = AppUtils.convertDateFormat(toDateTime, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    // Arguments are from, to and customer name, in the order SearchTask reads
                    // them. A null selectedCustomer throws here, so no search starts.
                    new SearchTask().execute(fromDateAsDate, toDateAsDate, selectedCustomer.getName());
                    break;
                case R.id.btn_print:
                    // Nothing happens when the list is empty.
                    if (bills.size() > 0) {
                        // Prints on connection 0 when the printer type setting is 0 and connection
                        // 0 is up. Otherwise it prints on connection 1 when that one is connected,
                        // and saves a PDF when neither case holds.
                        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnectedTo(0)) || MainActivity.bluetoothService.isConnectedTo(1))) {
                            if (AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnectedTo(0))
                                printBills(0);
                            else
                                printBills(1);
                        } else
                            exportPdf();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log("position : " + position);
        // position is within the autocomplete adapter's current suggestions. Only selectedCustomer
        // changes; the spinner, its index and selectedCustomerId are left as they were.
        selectedCustomer = customerSearchAdapter.getItemAt(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the customer spinner updates the selection; the index and id are kept in step so
        // LoadDataTask can find the same customer again.
        if (parent == customerSpinner) {
            selectedCustomerIndex = position;
            selectedCustomer = customers.get(selectedCustomerIndex);
            selectedCustomerId = selectedCustomer.getCustomerId();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                // Delete-all passes -1 because no single row is involved; unknown items fall
                // through and return false.
                case R.id.delete_specific:
                    showDeleteSpecificDialog();
                    return true;
                case R.id.delete_all:
                    showDeleteConfirmDialog(-1, ConfirmDeleteDialogShowListener.DELETE_ALL);
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation fails, and that null is returned.
        View rootView = null;
        try {
            // Records this screen's class name as the current screen.
            ScreenTracker.currentScreen = this.getClass().getName();
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_customer_orders, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.customer_orders));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuProductsText);

            // Views are bound before listeners are set, because setListeners uses the bound
            // fields.
            bindViews(rootView);
            setListeners();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs the customer and date bill query off the main thread behind a non-cancelable progress
     * dialog, then shows the result on the UI thread.
     */
    private class SearchTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... text) {
            try {
                // On failure, searchedBills keeps its previous list, so onPostExecute shows the
                // earlier results again. The returned flag is always false and is not read.
                searchedBills = MainActivity.getBillingDao(getActivity()).getBillsByCustomerNameBetweenDates(text[0], text[1], text[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                // Cleared and refilled rather than reassigned, so the adapter's reference to bills
                // stays valid.
                bills.clear();
                bills.addAll(searchedBills);
                // Covers the case where setupViews failed before it created the adapter.
                if (billAdapter == null) {
                    billAdapter = new BillListAdapter(getActivity(), bills, CustomerOrdersFragment.this);
                    recyclerView.setAdapter(billAdapter);
                } else
                    billAdapter.setBills(bills);

                if (bills.size() > 0)
                    notFoundText.setVisibility(View.GONE);
                else
                    notFoundText.setVisibility(View.VISIBLE);
            } catch (final Exception e) {
                e.printStackTrace();
            }

            // Outside the try, so the progress dialog is dismissed even when updating the list
            // throws.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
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

    /**
     * Loads the customers and chooses the initial selection in the background, then hands off to
     * setupViews on the UI thread.
     */
    private class LoadDataTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Replaces the list before setupViews builds the spinner adapter from it, which is
                // why setupViews must run after this task finishes.
                customers = MainActivity.getCustomerDao(getActivity()).getAll();
                // Keeps a customer chosen earlier. Otherwise it takes the first loaded customer,
                // or the one with id 1 when the list is empty.
                if (selectedCustomer == null)
                    selectedCustomer = customers.size() > 0 ? customers.get(0) : MainActivity.getCustomerDao(getActivity()).getById(1);

                // Finds the position of selectedCustomerId, 1 unless the spinner changed it. If no
                // customer matches, the index keeps its prior value, 0 at first.
                for (int index = 0; index < customers.size(); index++) {
                    Customer customer = customers.get(index);
                    if (customer.getCustomerId() == selectedCustomerId) {
                        selectedCustomerIndex = index;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs even if loading failed, so the screen and search still initialise with whatever
            // data is present.
            setupViews();
        }
    }
}
