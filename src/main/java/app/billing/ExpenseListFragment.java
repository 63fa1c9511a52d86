/*
 * Shows the expenses recorded between two chosen days, lets the user narrow them by name, and
 * sends the visible list to a receipt printer or a PDF file. onCreateView inflates the layout,
 * binds the views and attaches listeners. onViewCreated then sets both days to today, builds the
 * date pickers and the adapter, and clicks the search button in code. That click starts
 * LoadExpensesTask, which queries the DAO off the main thread and copies the result into the list
 * the adapter shows. Typing in the search box refilters that list. Printing and PDF export both
 * read the same filtered list, so they output exactly what is on screen.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import app.adapter.ExpenseAdapter;
import app.billing2.Expense;
import app.listener.DeleteTouchListener;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.ScreenTracker;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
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
 * The fragment is its own click handler for the date fields and buttons, its own search-box
 * watcher, and the adapter's item callback, so one object routes every event.
 */
public class ExpenseListFragment extends BaseFileFragment implements View.OnClickListener, TextWatcher, ItemClickListener {
    private View rootView = null;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private EditText searchEdit, fromEdit, toEdit;
    private Button searchButton, printButton, pdfButton;
    private ExpenseAdapter adapter;
    private ImageView addButton;
    private FrameLayout floatingLayout;

    /**
     * allExpenses holds the last date-range query result. filteredExpenses is the subset matching
     * the search text, and the adapter, printer and PDF all read it. The adapter keeps this same
     * list object, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Expense> allExpenses = new ArrayList<>();
    private ArrayList<Expense> filteredExpenses = new ArrayList<>();

    /**
     * Both days are dd/MM/yyyy strings. They stay empty until setupContent sets them to today, and
     * the pickers overwrite them later.
     */
    private String fromDate = "", toDate = "";
    private SimpleDateFormat dateFormat;
    /**
     * Both pickers are built once in setupContent, and onClick shows those same instances each
     * time.
     */
    private DatePickerDialog fromDatePicker, toDatePicker;


    /**
     * Waits for the first layout pass so the floating layout has real on-screen bounds. It passes
     * those bounds to the add button's DeleteTouchListener, then wires the search box, date fields
     * and buttons to this fragment.
     */
    private void setupListeners() {
        try {
            ViewTreeObserver vto = floatingLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first so the bounds are measured and the
                        // touch listener attached only once. Otherwise each later layout pass
                        // would run this block again.
                        floatingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int mLayoutWidth = floatingLayout.getWidth();
                        int mLayoutHeight = floatingLayout.getHeight();
                        int[] location = new int[2];
                        floatingLayout.getLocationOnScreen(location);
                        int mLayoutMinX = location[0];
                        int mLayoutMinY = location[1];
                        // Example: a layout at screen position (0, 200) sized 720 by 1000 gives x
                        // from 0 to 720 and y from 200 to 1200.
                        int mLayoutMaxX = mLayoutWidth;
                        int mLayoutMaxY = mLayoutMinY + mLayoutHeight;
                        addButton.setOnTouchListener(new DeleteTouchListener(getActivity(), mLayoutMinX, mLayoutMinY, mLayoutMaxX, mLayoutMaxY, new DeleteTouchListener.OnRegionTapListener() {
                            @Override
                            public void onRegionTap(View v) {
                                // A null bundle opens the add-expense screen for a new entry,
                                // unlike onItemClick, which passes existing data with
                                // operation_type 1.
                                MainActivity.openAddExpenseFragment(getActivity(), null);
                            }
                        }));

                    }
                });
            }


            // Every edit in the search box reaches afterTextChanged, which refilters the loaded
            // list.
            searchEdit.addTextChangedListener(this);
            fromEdit.setOnClickListener(this);
            toEdit.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);

        } catch (Exception e) {
            // If any view is still null because bindViews failed, the exception lands here, and
            // the listeners after the failing line are not attached.
            e.printStackTrace();
        }
    }

    /**
     * Looks up every widget from the inflated layout. It must run before setupListeners and
     * setupContent, since both use these fields directly.
     */
    private void bindViews(View view) {
        try {
            searchEdit = view.findViewById(R.id.edt_search);
            fromEdit = view.findViewById(R.id.edt_from);
            // TYPE_NULL keeps the soft keyboard from opening on the date fields, so their text
            // changes only through the pickers.
            fromEdit.setInputType(InputType.TYPE_NULL);
            toEdit = view.findViewById(R.id.edt_to);
            toEdit.setInputType(InputType.TYPE_NULL);
            searchButton = view.findViewById(R.id.btn_search);
            printButton = view.findViewById(R.id.btn_print);
            pdfButton = view.findViewById(R.id.btn_pdf);


            emptyView = view.findViewById(R.id.tv_record_not_found);
            recyclerView = view.findViewById(R.id.recycler_view);
            addButton = view.findViewById(R.id.fab_add);
            floatingLayout = view.findViewById(R.id.fl_floating);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Runs from onViewCreated, after onCreateView has bound the views. It seeds the day range,
     * builds the pickers and the list, and triggers the first load.
     */
    private void setupContent() {


        try {
            // This pattern must match the one onClick uses when it converts these strings plus a
            // time of day into database timestamps.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date today = new Date();
            fromDate = dateFormat.format(today);
            toDate = dateFormat.format(today);

            fromEdit.setText(fromDate);
            toEdit.setText(toDate);


            Calendar calendar = Calendar.getInstance();

            // DatePicker reports months zero-based, and Calendar.set also takes zero-based months,
            // so the values pass straight through. For example, day 5 with month index 2 formats
            // as 05/03 followed by the chosen year.
            fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);
                    fromDate = dateFormat.format(newDate.getTime());
                    fromEdit.setText(fromDate);
                }


            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


            // Capping the picker at the current moment keeps the user from choosing a future day.
            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());


            toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, dayOfMonth);
                    toDate = dateFormat.format(newDate.getTime());
                    toEdit.setText(toDate);
                }


            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());


            // The adapter shares filteredExpenses. That list is still empty here, so the empty
            // view stays visible until the first load finishes.
            adapter = new ExpenseAdapter(getActivity(), filteredExpenses, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            if (filteredExpenses.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // The simulated click goes through onClick's btn_search branch, so the first load
            // covers today to today.
            searchButton.performClick();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the receipt from header settings, the filtered rows and footer settings, and sends
     * each piece through MainActivity to the printer selected by printerType (0 or 1, chosen in
     * onClick). The header and footer are centred, and the table in between is left-aligned.
     */
    private void printExpenses(int printerType) {
        try {

            final String separator = AppSettings.getInstance().getSeparator();
            String hyphens = "";
            // Thirty-two separators make the rule line. This matches the column layout, since 13 +
            // 1 + 10 + 1 + 7 = 32 characters.
            for (int i = 0; i < 32; i++) hyphens += separator;

            String shopNameText = AppSettings.getInstance().getShopName();
            String shopAddressText = AppSettings.getInstance().getShopAddress();
            String phoneNumberText = AppSettings.getInstance().getShopPhone();
            String taxRegistrationNumberText = AppSettings.getInstance().getShopTaxId();
            String commercialRegistrationText = AppSettings.getInstance().getShopRegistration();

            String footerText1 = AppSettings.getInstance().getFooterLine1();
            String footerText2 = AppSettings.getInstance().getFooterLine2();
            String footerText3 = AppSettings.getInstance().getFooterLine3();
            String footerText4 = AppSettings.getInstance().getFooterLine4();


            // The host must be MainActivity. Otherwise the cast fails, the catch below prints the
            // error, and nothing is sent.
            MainActivity mActivity = (MainActivity) getActivity();


            mActivity.sendBytes(PrinterCommands.initializePrinter(), printerType);
            mActivity.sendBytes(PrinterCommands.setAlignment(1), printerType);


            mActivity.sendBytes(PrinterCommands.printText(shopNameText + "\n", 0, 1, 0, 0, 0), printerType);


            // Each optional header line is sent only when its setting is not empty, so missing
            // details leave no blank lines.
            if (!shopAddressText.equals(""))
                mActivity.sendBytes(PrinterCommands.printText(shopAddressText + "\n", 0, 0, 0, 0, 0), printerType);

            if (!phoneNumberText.equals(""))
                mActivity.sendBytes(PrinterCommands.printText(phoneNumberText + "\n", 0, 0, 0, 0, 0), printerType);

            if (!taxRegistrationNumberText.equals(""))
                mActivity.sendBytes(PrinterCommands.printText(taxRegistrationNumberText + "\n", 0, 0, 0, 0, 0), printerType);

            if (!commercialRegistrationText.equals(""))
                mActivity.sendBytes(PrinterCommands.printText(commercialRegistrationText + "\n", 0, 0, 0, 0, 0), printerType);


            mActivity.sendBytes(PrinterCommands.printText("\n", 0, 0, 0, 0, 0), printerType);

            mActivity.sendLine(getString(R.string.expense_list), printerType);

            mActivity.sendBytes(PrinterCommands.setAlignment(0), printerType);

            mActivity.sendLine(hyphens, printerType);

            // The header uses the same 13, 10 and 7 column widths as the rows below, so the titles
            // line up over the data.
            String header = String.format("%-13s %-10s %-7s", getString(R.string.name), getString(R.string.date), getString(R.string.amount));

            mActivity.sendLine(header, printerType);

            mActivity.sendLine(hyphens, printerType);

            double totalAmount = 0;

            for (Expense expense : filteredExpenses) {

                // Names are cut to 13 characters, so "Electricity Bill" prints as "Electricity B".
                // The stored yyyy-MM-dd HH:mm:ss timestamp is reduced to a 10-character dd/MM/yyyy
                // day, and the amount is right-aligned in 7 characters; longer amounts widen the
                // line.
                String text = String.format("%-13s %10s %7s", expense.getToWhom().substring(0, Math.min(13, expense.getToWhom().length())), AppUtils.convertDateFormat(expense.getCreatedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"), AppUtils.formatDecimal(expense.getAmount()));
                mActivity.sendLine(text, printerType);
                mActivity.sendBytes(PrinterCommands.initializePrinter(), printerType);

                // The total is summed from the raw amounts, not the formatted text, so column
                // formatting does not affect it.
                totalAmount += expense.getAmount();

            }


            mActivity.sendLine(hyphens, printerType);


            // The summary row is the count left-aligned in 13, then " -- ", then the rounded total
            // right-aligned in 13. That comes to 13 + 1 + 4 + 1 + 13 = 32 characters, the same
            // width as the rule line.
            String bottomLine = String.format("%-13d %4s %13s", filteredExpenses.size(), " -- ", AppUtils.formatRounded(totalAmount));

            mActivity.sendLine(bottomLine, printerType);


            mActivity.sendLine(hyphens, printerType);


            // Alignment goes back to centre so the footer lines match the centred header.
            mActivity.sendBytes(PrinterCommands.setAlignment(1), printerType);

            if (!footerText1.equals(""))
                mActivity.sendLine(footerText1, printerType);
            if (!footerText2.equals(""))
                mActivity.sendLine(footerText2, printerType);

            if (!footerText3.equals(""))
                mActivity.sendLine(footerText3, printerType);
            if (!footerText4.equals(""))
                mActivity.sendLine(footerText4, printerType);


            // Blank lines after the footer feed the paper out beyond the last printed line.
            mActivity.sendLine("\n\n", printerType);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void exportPdf() {

        // A timestamp in the suggested name gives each export its own default name, such as
        // ExpenseList_ followed by yyyyMMdd_HHmmss.
        String fileName = "ExpenseList_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf";
        // The chosen location arrives as a URI, and savePdf writes to it. Cancelling does nothing,
        // so no file is created.
        showSavePdfDialog(fileName, new ExportCallback() {
            @Override
            public void onUriReceived(Uri uri) {
                try {
                    savePdf(uri);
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
     * Opens the URI for writing and builds the PDF on that stream. The try-with-resources closes
     * the descriptor and stream after the document. Any failure, including opening the URI, is
     * caught at the end and shown as an alert.
     */
    private void savePdf(Uri uri) throws FileNotFoundException, DocumentException {
        try (ParcelFileDescriptor parcelFileDescriptor = requireActivity().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
            Document document = new Document();
            // The writer must be attached before document.open(), or the content would not reach
            // the output stream.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            String shopNameText = AppSettings.getInstance().getShopName();
            String shopAddressText = AppSettings.getInstance().getShopAddress();
            String phoneNumberText = AppSettings.getInstance().getShopPhone();
            String taxRegistrationNumberText = AppSettings.getInstance().getShopTaxId();
            String commercialRegistrationText = AppSettings.getInstance().getShopRegistration();

            String footerText1 = AppSettings.getInstance().getFooterLine1();
            String footerText2 = AppSettings.getInstance().getFooterLine2();
            String footerText3 = AppSettings.getInstance().getFooterLine3();
            String footerText4 = AppSettings.getInstance().getFooterLine4();


            Font shopFont = FontFactory.getFont("Helvetica-Bold", 28, BaseColor.BLACK);
            Paragraph shopName = new Paragraph(shopNameText, shopFont);
            shopName.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(shopName);

            Font headerFont = FontFactory.getFont("Helvetica", 23, BaseColor.BLACK);

            if (!shopAddressText.equals("")) {
                Paragraph shopAddress = new Paragraph(shopAddressText, headerFont);
                shopAddress.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(shopAddress);
            }
            if (!phoneNumberText.equals("")) {
                Paragraph phoneNumber = new Paragraph(phoneNumberText, headerFont);
                phoneNumber.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(phoneNumber);
            }
            if (!taxRegistrationNumberText.equals("")) {
                Paragraph taxRegistrationNumber = new Paragraph(taxRegistrationNumberText, headerFont);
                taxRegistrationNumber.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(taxRegistrationNumber);
            }
            if (!commercialRegistrationText.equals("")) {
                Paragraph commercialRegistration = new Paragraph(commercialRegistrationText, headerFont);
                commercialRegistration.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(commercialRegistration);
            }


            // Single-space paragraphs act as vertical spacing between blocks.
            document.add(new Paragraph(" "));

            Font expenseFont = FontFactory.getFont("Helvetica-Bold", 20, BaseColor.BLACK);
            Paragraph expenseTitle = new Paragraph(getString(R.string.expense_list), expenseFont);
            expenseTitle.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(expenseTitle);

            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));


            // The table has four columns: to whom, notes, date and amount. Each addCell fills the
            // next cell left to right, so a new row starts after every fourth call.
            PdfPTable table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Settings on the default cell apply to every cell later added through
            // addCell(Phrase): a bottom border only, centred text and 5-point padding.
            PdfPCell cell = table.getDefaultCell();
            cell.setBorder(PdfPCell.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);


            Font tableHeaderFont = new Font(Font.FontFamily.HELVETICA, 13, Font.BOLD, BaseColor.BLACK);
            table.addCell(new Phrase(getString(R.string.to_whom), tableHeaderFont));
            table.addCell(new Phrase(getString(R.string.notes), tableHeaderFont));
            table.addCell(new Phrase(getString(R.string.date), tableHeaderFont));
            table.addCell(new Phrase(getString(R.string.amount), tableHeaderFont));

            Font tableFont = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL, BaseColor.BLACK);
            // The same default cell is set again with the same values, so body and summary rows
            // match the header row's style.
            cell = table.getDefaultCell();
            cell.setBorder(PdfPCell.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);

            double totalAmount = 0.0;

            for (Expense expense : filteredExpenses) {
                table.addCell(new Phrase(expense.getToWhom(), tableFont));
                table.addCell(new Phrase(expense.getNote(), tableFont));
                table.addCell(new Phrase(AppUtils.convertDateFormat(expense.getCreatedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"), tableFont));
                table.addCell(new Phrase(AppUtils.formatDecimal(expense.getAmount()), tableFont));
                totalAmount += expense.getAmount();
            }

            // The summary row has exactly four cells: the count, two dash placeholders and the
            // rounded total. This keeps it a complete row so it renders.
            table.addCell(new Phrase(AppUtils.formatDecimal(filteredExpenses.size()), tableHeaderFont));
            table.addCell(new Phrase("---", tableHeaderFont));
            table.addCell(new Phrase("---", tableHeaderFont));
            table.addCell(new Phrase(AppUtils.formatRounded(totalAmount), tableHeaderFont));


            document.add(table);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));


            Font footerFont = FontFactory.getFont("Helvetica", 20, BaseColor.BLACK);


            if (!footerText1.equals("")) {
                Paragraph footerLine1 = new Paragraph(footerText1, footerFont);
                footerLine1.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine1);
            }

            if (!footerText2.equals("")) {
                Paragraph footerLine2 = new Paragraph(footerText2, footerFont);
                footerLine2.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine2);
            }


            if (!footerText3.equals("")) {

                Paragraph footerLine3 = new Paragraph(footerText3, footerFont);
                footerLine3.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine3);
            }
            if (!footerText4.equals("")) {
                Paragraph footerLine4 = new Paragraph(footerText4, footerFont);
                footerLine4.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(footerLine4);
            }


            // Closing the document finishes writing the PDF to the stream. The success toast
            // appears only if every step before it succeeded.
            document.close();
            AppUtils.showLongToast(getActivity(), getString(R.string.file_success));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showAlertDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupContent();


    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Rebuilds filteredExpenses from allExpenses with a case-sensitive substring match on the
     * recipient name. Example: "Rent" matches "Office Rent" but not "rent". Empty text matches
     * every row.
     */
    @Override
    public void afterTextChanged(Editable s) {

        try {

            filteredExpenses.clear();
            for (Expense expense : allExpenses) {

                // Prefixing with an empty string turns a null name into the text "null", so
                // contains() never runs on null.
                String name = "" + expense.getToWhom();

                if (name.contains(s.toString())) {
                    filteredExpenses.add(expense);
                }

            }

            // The adapter gets the same list object it already holds, so it redraws from the
            // refilled contents.
            adapter.setExpenses(filteredExpenses);


            if (filteredExpenses.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Hides the keyboard first, then dispatches on the clicked view's id. Any exception is
     * printed, not thrown.
     */
    @Override
    public void onClick(View view) {
        try {

            AppUtils.hideKeyboardFromView(view, getActivity());

            switch (view.getId()) {

                case R.id.edt_from:


                    fromDatePicker.show();

                    break;


                case R.id.edt_to:

                    toDatePicker.show();

                    break;


                case R.id.btn_search:


                    // The start and end times from string resources are appended to the chosen
                    // days, then reformatted to the database's yyyy-MM-dd HH:mm:ss form, so the
                    // query covers each whole day.
                    String startToDb = AppUtils.convertDateFormat(fromDate + " " + getString(R.string.start_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                    String endToDb = AppUtils.convertDateFormat(toDate + " " + getString(R.string.end_time), "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");


                    new LoadExpensesTask().execute(startToDb, endToDb);


                    break;

                case R.id.btn_print:


                    // Nothing is printed for an empty list. Printer 0 is used only when it is the
                    // configured type and connected; otherwise a connected printer 1 is used.
                    // Example: type 0 set but only printer 1 connected prints to 1, and type 1 set
                    // with only printer 0 connected falls through to PDF export.
                    if (filteredExpenses.size() > 0) {

                        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0)) || MainActivity.bluetoothService.isConnected(1))) {


                            if (AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0))

                                printExpenses(0);


                            else
                                printExpenses(1);


                        } else {
                            // No printer available: save the list as PDF instead
                            exportPdf();
                        }

                    }


                    break;


                case R.id.btn_pdf:


                    // Export is skipped for an empty list, so no empty file is offered.
                    if (filteredExpenses.size() > 0) {

                        exportPdf();
                    }


                    break;


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            // Inflating with a null parent ignores the root element's layout parameters from the
            // XML.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_expense_list, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.expense_list));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuExpensesText);


            // bindViews must come first, because setupListeners reads the fields it fills.
            bindViews(rootView);
            setupListeners();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the root view reference lets the destroyed view hierarchy be garbage collected
        // while the fragment itself lives on.
        rootView = null;
    }


    /**
     * Only action code 0 is handled. It serialises the tapped expense to JSON and opens the editor
     * with operation_type 1. Other codes do nothing.
     */
    @Override
    public void onItemClick(View view, int position, Object object, int actionCode) {
        if (actionCode == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("operation_type", 1);
            bundle.putString("expense_data", AppUtils.toJson(object));
            MainActivity.openAddExpenseFragment(getActivity(), bundle);
        }
    }


    /**
     * Shows a blocking progress dialog, queries the DAO on a background thread, then refreshes the
     * list and empty view on the main thread.
     */
    private class LoadExpensesTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // Making the dialog non-cancelable keeps the user from interacting with the screen
            // while the load runs.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                String start = params[0];
                String end = params[1];

                // The field is replaced by the DAO's returned list. If the query throws, the
                // previous list stays and is shown again.
                allExpenses = MainActivity.getExpenseDao(getActivity()).getExpenses(start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is false on both paths, and onPostExecute does not use it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            try {
                // Refilling in place keeps the adapter's reference valid. The current search text
                // is not reapplied here, so every loaded row shows until the text changes again.
                filteredExpenses.clear();
                filteredExpenses.addAll(allExpenses);

                // The adapter is null here only if setupContent failed before creating it. In that
                // case one is built now so results can still appear.
                if (adapter == null) {
                    adapter = new ExpenseAdapter(getActivity(), filteredExpenses, ExpenseListFragment.this);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setExpenses(filteredExpenses);
                }


                if (filteredExpenses.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed outside the try, so it closes even if the list update threw.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }
}
