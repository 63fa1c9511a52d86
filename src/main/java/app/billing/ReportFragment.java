/*
 * Builds a sales report screen with five report types chosen by spinner position: 0 is a summary
 * of cash, credit, received and expense totals, 1 to 3 list bill rows fetched per period for day,
 * month or year ranges, and 4 lists sold items folded into one row per product. Pressing search
 * turns the from/to field text into a "yyyy-MM-dd HH:mm:ss" range and starts one AsyncTask, which
 * fills the shared bills, payments, items and total fields in the background and then updates the
 * views. The print and PDF buttons render those same fields, either as 32-character lines sent
 * through MainActivity to a Bluetooth printer or as an iText PDF written to a Uri the user picks.
 * InitTask has to finish first, because its call to setupViews creates the date formats and the
 * spinner adapter that the other handlers depend on.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReportAdapter;
import app.adapter.ReportSpinnerAdapter;
import app.adapter.YearlySalesAdapter;
import app.billing.db.ProductDao;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import app.billing2.Bill;
import app.billing2.BillItem;
import app.billing2.Payment;
import app.billing2.Product;
import printer.PrinterCommands;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DatePickerHelper;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles its own clicks for the two date fields and the three buttons, and its own spinner
 * selections, so onClick and onItemSelected route every user action on this screen.
 */
public class ReportFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only non-null while the view
     * hierarchy exists.
     */
    private View rootView = null;
    /**
     * onItemSelected switches these: totalSalesLayout is visible only for position 0,
     * otherSalesLayout for positions 1 to 4, itemSalesHeadingLayout only for 4, and
     * salesHeadingLayout for 1 to 3.
     */
    private LinearLayout totalSalesLayout, otherSalesLayout, itemSalesHeadingLayout, salesHeadingLayout;
    private Spinner reportTypeSpinner;
    /**
     * The field text format depends on the report type: dd/MM/yyyy for positions 0, 1 and 4,
     * "MMMM, yyyy" for 2, and a bare year for 3. The search branch parses the text back with the
     * matching pattern, so both sides must keep the same formats.
     */
    private EditText fromEdit, toEdit;
    private Button searchButton, printButton, pdfButton;
    private TextView recordNotFoundView;
    private TextView startDateView, endDateView, cashSalesView, creditSalesView, receivedAmountView, expensesView, totalAmountView;
    private RecyclerView recyclerView;
    private ReportSpinnerAdapter reportTypeAdapter;
    private YearlySalesAdapter billReportAdapter;
    private ReportAdapter itemReportAdapter;
    /**
     * Built in setupViews with today as the initial date and today as the maximum. Their listeners
     * write the picked day into the fields as dd/MM/yyyy.
     */
    private DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * Null until setupViews runs, and onItemSelected and the picker listeners in onClick format
     * with it.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Full month name and year, for example "March, 2020" style text, used for position 2 and
     * parsed again in the month search branch.
     */
    private SimpleDateFormat monthFormat;
    /**
     * InitTask replaces this list from R.array.report_type. Its positions are the spinner
     * positions that every switch in this class compares against.
     */
    private ArrayList<String> reportTypes = new ArrayList<>();
    private Calendar calendar;
    private MainActivity mainActivity;

    /**
     * Shared by two tasks. SummaryTask stores the bills in the range, and BillReportTask replaces
     * them with per-period rows. Print and PDF read whichever list the last task stored.
     */
    private ArrayList<Bill> bills = new ArrayList<>();
    /**
     * Filled only by SummaryTask, which adds up getPaidAmount into receivedAmount.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    /**
     * After ItemReportTask this holds one row per product, with quantity and amount overwritten by
     * the sums from matchingItems.
     */
    private ArrayList<BillItem> items = new ArrayList<>();
    /**
     * Every sold line in the range, used only by ItemReportTask to total up the rows in items.
     */
    private ArrayList<BillItem> matchingItems = new ArrayList<>();

    /**
     * SummaryTask sets these five totals to zero at the start of each run and then recomputes
     * them. The summary views, printSummary and addSummaryPdf read them afterwards.
     */
    private double cashSales = 0;
    private double creditSales = 0;
    private double receivedAmount = 0;
    private double expenseAmount = 0;
    private double totalSales = 0;

    /**
     * Rebuilt by printReport before any print helper runs, as 32 repetitions of the configured
     * separator.
     */
    private String separatorLine = "";

    /**
     * Adds the item report title and a three-column table of product name, quantity with unit
     * name, and amount. A bold footer row holds "---", the number of product rows and the rounded
     * sum of amounts. Any exception shows the generic alert, and writePdf still goes on to add its
     * footer lines.
     */
    private void addItemReportPdf(Document document) {

        try {

            BaseColor black = BaseColor.BLACK;

            // Title Font
            Font fontTitle = FontFactory.getFont(
                    "Helvetica-Bold", 20, BaseColor.BLACK
            );
            Paragraph centerTitle = new Paragraph(getString(R.string.item_reports), fontTitle);
            centerTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(centerTitle);
            // Two blank paragraphs put space between the title and the table.
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Report Table
            PdfPTable table = new PdfPTable(3);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Report Table Header
            PdfPCell cell;
            // Styling set on the default cell applies to every cell added afterwards through
            // addCell with a Phrase or String, so these header cells get 10 points of padding and
            // a bottom border only.
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10f);
            Font font = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, black);

            table.addCell(new Phrase(getString(R.string.product_name), font));
            table.addCell(new Phrase(getString(R.string.qty), font));
            table.addCell(new Phrase(getString(R.string.amount), font));

            // Report Table Contents
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5f);

            double totalAmount = 0;
            for (BillItem item : items) {
                // Concatenating with "" turns a null product name into the text "null" instead of
                // passing null to addCell.
                table.addCell(item.getProductName() + "");
                table.addCell(AppUtils.formatDecimal(item.getSelectedQty()) + " " + item.getUnitName());
                table.addCell(AppUtils.formatDecimal(item.getAmount()));

                totalAmount += item.getAmount();
            }
            table.addCell(new Phrase("---", font));
            // The quantity column of the footer holds the row count, not a quantity sum; for
            // example three product rows show 3.
            table.addCell(new Phrase(AppUtils.formatDecimal(items.size()), font));
            // Body amounts go through formatDecimal, while the footer total goes through
            // formatRounded.
            table.addCell(new Phrase(AppUtils.formatRounded(totalAmount), font));

            document.add(table);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Adds a four-column table of period, bills, GST and amount for spinner positions 1 to 3, with
     * the spinner's current label as the title, followed by a bold totals row.
     */
    private void addBillReportPdf(Document document) {

        PdfPTable table;
        try {

            BaseColor black = BaseColor.BLACK;

            // Title Font
            Font fontTitle = FontFactory.getFont(
                    "Helvetica-Bold", 20, BaseColor.BLACK
            );
            Paragraph centerTitle = new Paragraph(reportTypeSpinner.getSelectedItem().toString(), fontTitle);
            centerTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(centerTitle);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Report Table
            table = new PdfPTable(4);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Report Table Header
            PdfPCell cell;
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(10f);
            Font font = new Font(Font.FontFamily.HELVETICA, 15, Font.BOLD, black);

            table.addCell(new Phrase(getString(R.string.time), font));
            table.addCell(new Phrase(getString(R.string.bills), font));
            table.addCell(new Phrase(getString(R.string.gst), font));
            table.addCell(new Phrase(getString(R.string.amount), font));

            // Report Table Contents
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5f);

            double totalBills = 0;
            double totalGst = 0;
            double totalAmount = 0;
            for (Bill bill : bills) {

                // Date or Month
                table.addCell("" + (reportTypeSpinner.getSelectedItemPosition() == 3 || reportTypeSpinner.getSelectedItemPosition() == 2 ? bill.getBillDate() :
                        reportTypeSpinner.getSelectedItemPosition() == 1 ? AppUtils.convertDateFormat(bill.getBillDate(), "dd/MM/yyyy", "dd/MM/yy") : ""));

                // The bills column shows each row's getBillId value, and totalBills adds those
                // same values across rows for the footer.
                table.addCell(bill.getBillId() + "");
                table.addCell(AppUtils.formatDecimal(bill.getTotalGst()));
                table.addCell(AppUtils.formatDecimal(bill.getBillAmount()));

                totalAmount = totalAmount + bill.getBillAmount();
                totalGst = totalGst + bill.getTotalGst();
                // For example, two rows with 4 and 6 in the bills column, GST 5 and 12 and amounts
                // 100 and 250 give a footer of 10, 17 and 350.
                totalBills = totalBills + bill.getBillId();
            }
            table.addCell(new Phrase("---", font));
            table.addCell(new Phrase(AppUtils.formatDecimal(totalBills), font));
            table.addCell(new Phrase(AppUtils.formatRounded(totalGst), font));
            table.addCell(new Phrase(AppUtils.formatRounded(totalAmount), font));

            document.add(table);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Adds the summary title and a two-column label/value table: the current from/to field text,
     * then the five totals left by the last SummaryTask, each through formatRounded.
     */
    private void addSummaryPdf(Document document) {

        try {

            BaseColor black = BaseColor.BLACK;

            // Title Font
            Font fontTitle = FontFactory.getFont(
                    "Helvetica-Bold", 20, BaseColor.BLACK
            );
            Paragraph centerTitle = new Paragraph(getString(R.string.report), fontTitle);
            centerTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(centerTitle);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            PdfPCell cell;
            cell = table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5f);

            Font font;
            font = new Font(Font.FontFamily.HELVETICA, 16, Font.NORMAL, black);

            table.addCell(new Phrase(getString(R.string.start_date), font));
            // Takes the field's current text. onItemSelected resets this text to today whenever
            // the report type changes.
            table.addCell(new Phrase(fromEdit.getText().toString(), font));

            table.addCell(new Phrase(getString(R.string.end_date), font));
            table.addCell(new Phrase(toEdit.getText().toString(), font));

            table.addCell(new Phrase(getString(R.string.cash_sell), font));
            table.addCell(new Phrase("" + AppUtils.formatRounded(cashSales), font));

            table.addCell(new Phrase(getString(R.string.credit_sell), font));
            table.addCell(new Phrase("" + AppUtils.formatRounded(creditSales), font));

            table.addCell(new Phrase(getString(R.string.received_amount), font));
            table.addCell(new Phrase("" + AppUtils.formatRounded(receivedAmount), font));

            table.addCell(new Phrase(getString(R.string.expenses_amount), font));
            table.addCell(new Phrase("" + AppUtils.formatRounded(expenseAmount), font));

            table.addCell(new Phrase(getString(R.string.total_sell), font));
            table.addCell(new Phrase("" + AppUtils.formatRounded(totalSales), font));

            document.add(table);

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Opens the Uri for writing through the content resolver and writes the PDF into it: a shop
     * header from AppSettings, the body chosen by spinner position, then up to four footer lines.
     * Try-with-resources closes the stream and the descriptor after the document is closed or an
     * exception is caught.
     */
    private void writePdf(Uri uri) throws FileNotFoundException, DocumentException {
        try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "w");
             FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
            Document document = new Document();
            // The writer has to be attached to the document before open, so that everything added
            // afterwards is written into fileOutputStream.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            String shopName, shopAddress, shopPhoneOne, shopPhoneTwo, shopGstNumber;
            String footerOne, footerTwo, footerThree, footerFour;

            shopName = AppSettings.getInstance().getShopName();
            shopAddress = AppSettings.getInstance().getShopAddress();
            shopPhoneOne = AppSettings.getInstance().getShopPhoneOne();
            shopPhoneTwo = AppSettings.getInstance().getShopPhoneTwo();
            shopGstNumber = AppSettings.getInstance().getShopGstNumber();

            footerOne = AppSettings.getInstance().getFooterOne();
            footerTwo = AppSettings.getInstance().getFooterTwo();
            footerThree = AppSettings.getInstance().getFooterThree();
            footerFour = AppSettings.getInstance().getFooterFour();

            BaseColor black = BaseColor.BLACK;

            // Title Font
            Font fontTitle = FontFactory.getFont(
                    "Helvetica-Bold", 28, BaseColor.BLACK
            );
            // The shop name is always added, even when empty. The address, both phones and the GST
            // number are added only when non-empty.
            Paragraph centerTitle = new Paragraph(shopName, fontTitle);
            centerTitle.setAlignment(Element.ALIGN_CENTER);
            document.add(centerTitle);

            // Normal Font
            Font fontAddress = FontFactory.getFont(
                    "Helvetica", 23, BaseColor.BLACK
            );

            // Shop Address
            if (!shopAddress.equals("")) {
                Paragraph centerAddress = new Paragraph(shopAddress, fontAddress);
                centerAddress.setAlignment(Element.ALIGN_CENTER);
                document.add(centerAddress);
            }

            // Shop Contact Details
            if (!shopPhoneOne.equals("")) {
                Paragraph centerContactNumber = new Paragraph(shopPhoneOne, fontAddress);
                centerContactNumber.setAlignment(Element.ALIGN_CENTER);
                document.add(centerContactNumber);
            }

            if (!shopPhoneTwo.equals("")) {
                Paragraph centerMobileNumber = new Paragraph(shopPhoneTwo, fontAddress);
                centerMobileNumber.setAlignment(Element.ALIGN_CENTER);
                document.add(centerMobileNumber);
            }

            if (!shopGstNumber.equals("")) {
                Paragraph centerGstNumber = new Paragraph(shopGstNumber, fontAddress);
                centerGstNumber.setAlignment(Element.ALIGN_CENTER);
                document.add(centerGstNumber);
            }

            // New Line
            document.add(new Paragraph(" "));

            // Body dispatch matches printReport: 0 gives the summary, 1 to 3 the bill report, and
            // 4 the item report. Any other position gets only the header and footer.
            if (reportTypeSpinner.getSelectedItemPosition() == 0) {
                addSummaryPdf(document);
            } else if (reportTypeSpinner.getSelectedItemPosition() == 1 || reportTypeSpinner.getSelectedItemPosition() == 2 || reportTypeSpinner.getSelectedItemPosition() == 3) {
                addBillReportPdf(document);
            } else if (reportTypeSpinner.getSelectedItemPosition() == 4) {
                addItemReportPdf(document);
            }


            // New Line
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Shop Footer Details
            Font fontFooter = FontFactory.getFont(
                    "Helvetica", 20f, black
            );
            // Each footer line is centred and added only when its setting is non-empty.
            if (!footerOne.equals("")) {
                Paragraph footerParagraph1 = new Paragraph(footerOne, fontFooter);
                footerParagraph1.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph1);
            }

            if (!footerTwo.equals("")) {
                Paragraph footerParagraph2 = new Paragraph(footerTwo, fontFooter);
                footerParagraph2.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph2);
            }

            if (!footerThree.equals("")) {
                Paragraph footerParagraph3 = new Paragraph(footerThree, fontFooter);
                footerParagraph3.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph3);
            }

            if (!footerFour.equals("")) {
                Paragraph footerParagraph4 = new Paragraph(footerFour, fontFooter);
                footerParagraph4.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph4);
            }


            // close writes out the finished PDF into the stream before try-with-resources closes
            // it. The success toast appears only when every step above completed.
            document.close();
            AppUtils.showLongToast(getActivity(), getString(R.string.file_success));

        } catch (Exception e) {
            // Any failure while writing, including one from openFileDescriptor, shows the generic
            // alert instead of the success toast.
            e.printStackTrace();
            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Chooses a file name prefix from the spinner position, for example "DAILY_SALES_" for
     * position 1 or "" for an unknown position. It appends a yyyyMMdd_HHmmss timestamp and ".pdf",
     * and asks showSavePdfDialog for a destination.
     */
    private void exportPdf() {
        String reportType = reportTypeSpinner.getSelectedItemPosition() == 0 ? "TOTAL_SALES_" :
                reportTypeSpinner.getSelectedItemPosition() == 1 ? "DAILY_SALES_" :
                        reportTypeSpinner.getSelectedItemPosition() == 2 ? "MONTHLY_SALES_" :
                                reportTypeSpinner.getSelectedItemPosition() == 3 ? "YEARLY_SALES_" :
                                        reportTypeSpinner.getSelectedItemPosition() == 4 ? "ITEM_SALES_" : "";
        // writePdf runs only when the callback receives a Uri. onCancel does nothing, so
        // cancelling leaves no file and shows no message.
        showSavePdfDialog("" + reportType + "" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf", new ExportCallback() {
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
     * Prints the item report to printer devNo. It depends on printReport having set mainActivity
     * and separatorLine first. Each "%-13s %-8s %9s" line is 13 + 1 + 8 + 1 + 9 = 32 characters,
     * the same width as the separator.
     */
    private void printItemReport(int devNo) {

        // Report Title
        mainActivity.sendLine(getString(R.string.item_reports), devNo);
        // The title goes out under the centre alignment set by printReport, and the alignment is
        // changed before the table lines.
        mainActivity.sendBytes(PrinterCommands.align(0), devNo);

        // Header Line
        mainActivity.sendLine(separatorLine, devNo);

        // Header Content
        String headerContent = String.format("%-13s %-8s %9s", getString(R.string.item_name), getString(R.string.qty), getString(R.string.amount));
        mainActivity.sendLine(headerContent, devNo);

        // Header Line
        mainActivity.sendLine(separatorLine, devNo);

        // Report Data
        double totalAmount = 0;
        for (BillItem item : items) {
            String billDetails;
            // A name longer than 10 characters is printed on its own line, and its data row leaves
            // the name column blank. For example, a 15-character name uses two lines, while a
            // 6-character name shares one line with its quantity and amount.
            if (item.getProductName().length() > 10) {
                mainActivity.sendLine(item.getProductName(), devNo);
                // Only the first character of the unit name follows the quantity. An empty unit
                // name throws StringIndexOutOfBoundsException, which printReport catches, so the
                // rest of the output is not sent.
                billDetails = String.format("%-13s %-8s %9s", "", AppUtils.formatDecimal(item.getSelectedQty()) + " " + item.getUnitName().charAt(0), AppUtils.formatDecimal(item.getAmount()));
            } else {
                billDetails = String.format("%-13s %-8s %9s", item.getProductName(), AppUtils.formatDecimal(item.getSelectedQty()) + " " + item.getUnitName().charAt(0), AppUtils.formatDecimal(item.getAmount()));
            }
            mainActivity.sendLine(billDetails, devNo);
            totalAmount += item.getAmount();
        }

        // Footer Line
        mainActivity.sendLine(separatorLine, devNo);

        // Footer Content
        String footerContent = String.format("%-13s %-8s %9s", "  --", AppUtils.formatDecimal(items.size()),
                AppUtils.formatRounded(totalAmount));
        mainActivity.sendLine(footerContent, devNo);

        // Footer Line
        mainActivity.sendLine(separatorLine, devNo);
    }

    /**
     * Prints the bill report to printer devNo with "%-8s %5s %7s %9s" lines, which are 8 + 1 + 5 +
     * 1 + 7 + 1 + 9 = 32 characters. Like printItemReport, it depends on printReport having set
     * mainActivity and separatorLine.
     */
    private void printBillReport(int devNo) {

        // Report Title
        mainActivity.sendLine(reportTypeSpinner.getSelectedItem().toString(), devNo);
        mainActivity.sendBytes(PrinterCommands.align(0), devNo);

        // Header Line
        mainActivity.sendLine(separatorLine, devNo);

        // Header Content
        String headerContent = String.format("%-8s %5s %7s %9s", getString(R.string.time), getString(R.string.bills), getString(R.string.gst), getString(R.string.amount));
        mainActivity.sendLine(headerContent, devNo);

        // Header Line
        mainActivity.sendLine(separatorLine, devNo);

        // Report Data
        double totalBills = 0;
        double totalGst = 0;
        double totalAmount = 0;
        for (Bill bill : bills) {
            // Same date rule as the PDF. Position 1 shortens dates to dd/MM/yy, which is exactly 8
            // characters and fills the first column. Month and year text is printed as stored, and
            // %-8s pads it without cutting it.
            String billDetails = String.format("%-8s %5s %7s %9s",
                    reportTypeSpinner.getSelectedItemPosition() == 3 || reportTypeSpinner.getSelectedItemPosition() == 2 ? bill.getBillDate() :
                            reportTypeSpinner.getSelectedItemPosition() == 1 ? AppUtils.convertDateFormat(bill.getBillDate(), "dd/MM/yyyy", "dd/MM/yy") : "",
                    "" + bill.getBillId(),
                    AppUtils.formatDecimal(bill.getTotalGst()), AppUtils.formatDecimal(bill.getBillAmount()));
            mainActivity.sendLine(billDetails, devNo);
            totalAmount = totalAmount + bill.getBillAmount();
            totalGst = totalGst + bill.getTotalGst();
            // Totals add up the same way as in addBillReportPdf. GST and amount are rounded, while
            // the bills total goes through formatDecimal.
            totalBills = totalBills + bill.getBillId();
        }

        // Footer Line
        mainActivity.sendLine(separatorLine, devNo);

        // Footer Content
        String footerContent = String.format("%-8s %5s %7s %9s", "  --", AppUtils.formatDecimal(totalBills),
                AppUtils.formatRounded(totalGst),
                AppUtils.formatRounded(totalAmount));
        mainActivity.sendLine(footerContent, devNo);

        // Footer Line
        mainActivity.sendLine(separatorLine, devNo);
    }

    /**
     * Sends a full report to printer devNo, which onClick passes as 0 or 1. It sends the
     * initialize command, a centred shop header, the body helper for the spinner position, the
     * centred footer lines and two trailing newlines. Exceptions are only printed to the stack
     * trace, so a failed print shows nothing to the user.
     */
    private void printReport(int devNo) {

        try {

            // Separator line of 32 characters
            separatorLine = "";
            String separator = AppSettings.getInstance().getSeparator();
            for (int i = 0; i < 32; i++) {
                separatorLine += separator;
            }

            // The helpers read the mainActivity field, so it must be assigned before any of them
            // is called.
            mainActivity = (MainActivity) getActivity();
            String shopName, shopAddress, shopPhoneOne, shopPhoneTwo, shopGstNumber;
            String footerOne, footerTwo, footerThree, footerFour;

            shopName = AppSettings.getInstance().getShopName();
            shopAddress = AppSettings.getInstance().getShopAddress();
            shopPhoneOne = AppSettings.getInstance().getShopPhoneOne();
            shopPhoneTwo = AppSettings.getInstance().getShopPhoneTwo();
            shopGstNumber = AppSettings.getInstance().getShopGstNumber();

            footerOne = AppSettings.getInstance().getFooterOne();
            footerTwo = AppSettings.getInstance().getFooterTwo();
            footerThree = AppSettings.getInstance().getFooterThree();
            footerFour = AppSettings.getInstance().getFooterFour();

            // The initialize command is sent before any alignment, formatting or text.
            mainActivity.sendBytes(PrinterCommands.initialize(), devNo);

            // Center Option
            mainActivity.sendBytes(PrinterCommands.align(1), devNo);

            // Shop Name
            mainActivity.sendBytes(PrinterCommands.formatText(shopName + "\n", 0, 1, 0, 0, 0), devNo);

            // Shop Address Details
            if (!shopAddress.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText(shopAddress + "\n", 0, 0, 0, 0, 0), devNo);
            }
            if (!shopPhoneOne.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText(shopPhoneOne + "\n", 0, 0, 0, 0, 0), devNo);
            }
            if (!shopPhoneTwo.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText(shopPhoneTwo + "\n", 0, 0, 0, 0, 0), devNo);
            }
            if (!shopGstNumber.equals("")) {
                mainActivity.sendBytes(PrinterCommands.formatText(shopGstNumber + "\n", 0, 0, 0, 0, 0), devNo);
            }
            // A blank line separates the header from the report body.
            mainActivity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), devNo);

            if (reportTypeSpinner.getSelectedItemPosition() == 0) {
                printSummary(devNo);
            } else if (reportTypeSpinner.getSelectedItemPosition() == 1 || reportTypeSpinner.getSelectedItemPosition() == 2 || reportTypeSpinner.getSelectedItemPosition() == 3) {
                printBillReport(devNo);
            } else if (reportTypeSpinner.getSelectedItemPosition() == 4) {
                printItemReport(devNo);
            }

            // Center Option
            mainActivity.sendBytes(PrinterCommands.align(1), devNo);

            // Shop Footer Details
            if (!footerOne.equals("")) {
                mainActivity.sendLine(footerOne, devNo);
            }
            if (!footerTwo.equals("")) {
                mainActivity.sendLine(footerTwo, devNo);
            }
            if (!footerThree.equals("")) {
                mainActivity.sendLine(footerThree, devNo);
            }
            if (!footerFour.equals("")) {
                mainActivity.sendLine(footerFour, devNo);
            }
            // Two extra newlines follow the last footer line, after any of the four are printed.
            mainActivity.sendLine("\n\n", devNo);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints the summary lines as "%-16s: %-14s", which is 16 + 2 + 14 = 32 characters. Longer
     * labels or values are padded but never cut, so they make that line wider than 32.
     */
    private void printSummary(int devNo) {

        // Report Title
        mainActivity.sendLine(getString(R.string.report), devNo);
        mainActivity.sendBytes(PrinterCommands.align(0), devNo);

        // Header Line
        mainActivity.sendLine(separatorLine, devNo);

        // Top Report Titles
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.start_date), fromEdit.getText().toString()), devNo);
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.end_date), toEdit.getText().toString()), devNo);

        // Report Summary
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.cash_sell), AppUtils.formatRounded(cashSales)), devNo);
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.credit_sell), AppUtils.formatRounded(creditSales)), devNo);
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.received_amount), AppUtils.formatRounded(receivedAmount)), devNo);
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.expenses_amount), AppUtils.formatRounded(expenseAmount)), devNo);
        mainActivity.sendLine(String.format("%-16s: %-14s", getString(R.string.total_sell), AppUtils.formatRounded(totalSales)), devNo);

        // Footer Line
        mainActivity.sendLine(separatorLine, devNo);
    }

    /**
     * Starts InitTask. Its onPostExecute calls setupViews, which finishes wiring the spinner and
     * the formats once the report type array is loaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new InitTask().execute();
    }

    /**
     * Item clicks coming back from the report adapters are ignored.
     */
    @Override
    public void onItemClick(View view, int position, Object object, int type) {

    }

    /**
     * Shows an AlertDialog holding a DatePicker. The type is passed to DatePickerHelper.setMode,
     * and onClick passes 1 for a full date, 2 for a month and 3 for a year. On SAVE it calls
     * okListener with the picker attached to the button, then dismisses the dialog.
     */
    public void showDatePickerDialog(final int type, String titleString, final View.OnClickListener okListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(titleString);
            builder.setMessage(null);

            LayoutInflater inflaterPicker = getActivity().getLayoutInflater();
            final View view = inflaterPicker.inflate(R.layout.dialog_datepicker, null);

            final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
            builder.setView(view);

            DatePickerHelper.setMode(datePicker, type);
            // Today is the latest date that can be picked.
            datePicker.setMaxDate(new Date().getTime());

            // Both buttons get null listeners here. The real handlers are attached in onShow,
            // because getButton returns the button only once the dialog is shown.
            builder.setPositiveButton(getString(R.string.SAVE), null);
            builder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog alertDialog = builder.create();

            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Logger.debug("Month : " + datePicker.getMonth());
                            // The picker is stored in the clicked button's tag under
                            // R.id.custom_alert_date_picker. okListener reads it back from its
                            // View argument, and each listener built in onClick depends on this
                            // tag.
                            v.setTag(R.id.custom_alert_date_picker, datePicker);

                            if (okListener != null) okListener.onClick(v);

                            // Dismissal comes after okListener, so the field text is already
                            // updated when the dialog closes.
                            alertDialog.dismiss();

                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                }
            });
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
     * Hides the keyboard, then routes by view id: the two date fields open a picker, search starts
     * the task for the current type, and print or PDF output the last loaded data.
     */
    @Override
    public void onClick(View view) {

        try {

            AppUtils.hideKeyboardFromView(view, getActivity());
            switch (view.getId()) {
                case R.id.edt_from:
                case R.id.edt_to:
                    View.OnClickListener listener;
                    String title;
                    // The picker kind follows the spinner position: 0, 1 and 4 pick a full date in
                    // dd/MM/yyyy, 2 picks a month in "MMMM, yyyy", and 3 picks a bare year.
                    switch (reportTypeSpinner.getSelectedItemPosition()) {

                        case 0:
                        case 1:
                        case 4:
                            title = getString(R.string.select_date);
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePicker datePicker = (DatePicker) v.getTag(R.id.custom_alert_date_picker);
                                    Calendar selectedCalendar = Calendar.getInstance();
                                    selectedCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                    // Here view is the onClick parameter, the date field that was
                                    // tapped, not the dialog button v. It decides which field
                                    // receives the text.
                                    if (view.getId() == R.id.edt_from) {
                                        fromEdit.setText(dateFormat.format(selectedCalendar.getTime()));
                                    } else {
                                        toEdit.setText(dateFormat.format(selectedCalendar.getTime()));
                                    }
                                }
                            };
                            showDatePickerDialog(1, title, listener);
                            break;

                        case 2:
                            title = getString(R.string.select_month);
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePicker datePicker = (DatePicker) v.getTag(R.id.custom_alert_date_picker);
                                    Calendar selectedCalendar = Calendar.getInstance();
                                    selectedCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                    if (view.getId() == R.id.edt_from) {
                                        fromEdit.setText(monthFormat.format(selectedCalendar.getTime()));
                                    } else {
                                        toEdit.setText(monthFormat.format(selectedCalendar.getTime()));
                                    }
                                }
                            };
                            showDatePickerDialog(2, title, listener);
                            break;

                        case 3:
                            title = getString(R.string.select_year);
                            listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DatePicker datePicker = (DatePicker) v.getTag(R.id.custom_alert_date_picker);
                                    Calendar selectedCalendar = Calendar.getInstance();
                                    selectedCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                    if (view.getId() == R.id.edt_from) {
                                        // Only the picked year is used. The month and day set on
                                        // selectedCalendar do not affect the text.
                                        fromEdit.setText("" + datePicker.getYear());
                                    } else {
                                        toEdit.setText("" + datePicker.getYear());
                                    }
                                }
                            };
                            showDatePickerDialog(3, title, listener);
                            break;
                    }
                    break;

                case R.id.btn_search:

                    String startDate, endDate;
                    switch (reportTypeSpinner.getSelectedItemPosition()) {
                        // A full-day range: the from date at 00:00:00 to the to date at 23:59:59,
                        // both converted from dd/MM/yyyy to yyyy-MM-dd. Picking the same day in
                        // both fields covers that whole day.
                        case 0:
                            startDate = fromEdit.getText().toString() + " 00:00:00";
                            endDate = toEdit.getText().toString() + " 23:59:59";
                            startDate = AppUtils.convertDateFormat(startDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                            endDate = AppUtils.convertDateFormat(endDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                            // The visible start and end labels show the field text as entered, not
                            // the converted range.
                            startDateView.setText(fromEdit.getText().toString());
                            endDateView.setText(toEdit.getText().toString());

                            new SummaryTask().execute(startDate, endDate);
                            break;

                        case 1:
                            startDate = fromEdit.getText().toString() + " 00:00:00";
                            endDate = toEdit.getText().toString() + " 23:59:59";
                            startDate = AppUtils.convertDateFormat(startDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                            endDate = AppUtils.convertDateFormat(endDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                            startDateView.setText(fromEdit.getText().toString());
                            endDateView.setText(toEdit.getText().toString());

                            new BillReportTask(1).execute(startDate, endDate);
                            break;

                        case 2:
                            // The month name text is converted to MM/yyyy and prefixed with day
                            // 01. The end month is parsed with monthFormat so getActualMaximum can
                            // give its last day, for example 30 for a 30-day month or 29 for a
                            // leap-year February, and the end becomes that day at 23:59:59. Text
                            // that monthFormat cannot parse throws ParseException, which the outer
                            // catch swallows, so no task starts.
                            startDate = "01/" + AppUtils.convertDateFormat(fromEdit.getText().toString(), "MMMM, yyyy", "MM/yyyy") + " 00:00:00";
                            Calendar endMonth = Calendar.getInstance();
                            endMonth.setTime(monthFormat.parse(toEdit.getText().toString()));
                            endDate = endMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + AppUtils.convertDateFormat(toEdit.getText().toString(), "MMMM, yyyy", "MM/yyyy") + " 23:59:59";
                            startDate = AppUtils.convertDateFormat(startDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                            endDate = AppUtils.convertDateFormat(endDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                            startDateView.setText(fromEdit.getText().toString());
                            endDateView.setText(toEdit.getText().toString());

                            new BillReportTask(2).execute(startDate, endDate);
                            break;

                        case 3:
                            // A year range runs from 01/01 of the from year at 00:00:00 to 31/12
                            // of the to year at 23:59:59.
                            startDate = "01/01/" + fromEdit.getText().toString() + " 00:00:00";
                            endDate = "31/12/" + toEdit.getText().toString() + " 23:59:59";
                            startDate = AppUtils.convertDateFormat(startDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                            endDate = AppUtils.convertDateFormat(endDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                            startDateView.setText(fromEdit.getText().toString());
                            endDateView.setText(toEdit.getText().toString());

                            new BillReportTask(3).execute(startDate, endDate);
                            break;

                        case 4:
                            startDate = fromEdit.getText().toString() + " 00:00:00";
                            endDate = toEdit.getText().toString() + " 23:59:59";
                            startDate = AppUtils.convertDateFormat(startDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                            endDate = AppUtils.convertDateFormat(endDate, "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                            startDateView.setText(fromEdit.getText().toString());
                            endDateView.setText(toEdit.getText().toString());

                            // The item report uses the same full-day conversion as positions 0 and
                            // 1.
                            new ItemReportTask().execute(startDate, endDate);
                            break;
                    }

                    break;

                case R.id.btn_print:

                    // Output happens only when there is data: item rows for position 4, bill rows
                    // otherwise, or for position 0 a non-zero totalSales. That lets a summary with
                    // only payments or expenses still print.
                    if ((reportTypeSpinner.getSelectedItemPosition() == 4 ? items : bills).size() > 0 || (reportTypeSpinner.getSelectedItemPosition() == 0 && totalSales != 0)) {
                        // Print on a connected printer, otherwise export as PDF
                        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getPrinterDevice() == 0 && MainActivity.bluetoothService.isConnected(0)) || MainActivity.bluetoothService.isConnected(1))) {

                            if (AppSettings.getInstance().getPrinterDevice() == 0 && MainActivity.bluetoothService.isConnected(0))
                                printReport(0);
                            else printReport(1);
                        } else {
                            exportPdf();
                        }
                    } break;

                case R.id.btn_pdf:

                    // Same data check as print, but this always goes to the PDF export.
                    if ((reportTypeSpinner.getSelectedItemPosition() == 4 ? items : bills).size() > 0 || (reportTypeSpinner.getSelectedItemPosition() == 0 && totalSales != 0)) {
                        exportPdf();
                    }
                    break;

            }
        } catch (Exception e) {
            // Any exception in these handlers, including a ParseException from the month branch,
            // is only printed to the stack trace.
            e.printStackTrace();
        }
    }

    /**
     * Shows the layouts for the selected type and resets both fields to today in that type's
     * format. It then clicks search, so each type change loads its report at once. setupViews
     * registers this listener only after creating dateFormat and monthFormat, which this method
     * uses.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
        // Taken fresh on each selection, so "today" is the moment of the change.
        calendar = Calendar.getInstance();
        switch (i) {
            case 0:
                totalSalesLayout.setVisibility(View.VISIBLE);
                otherSalesLayout.setVisibility(View.GONE);
                fromEdit.setText(dateFormat.format(calendar.getTime()));
                toEdit.setText(dateFormat.format(calendar.getTime()));
                break;
            case 1:
                totalSalesLayout.setVisibility(View.GONE);
                otherSalesLayout.setVisibility(View.VISIBLE);
                itemSalesHeadingLayout.setVisibility(View.GONE);
                salesHeadingLayout.setVisibility(View.VISIBLE);
                fromEdit.setText(dateFormat.format(calendar.getTime()));
                toEdit.setText(dateFormat.format(calendar.getTime()));
                break;
            case 2:
                totalSalesLayout.setVisibility(View.GONE);
                otherSalesLayout.setVisibility(View.VISIBLE);
                itemSalesHeadingLayout.setVisibility(View.GONE);
                salesHeadingLayout.setVisibility(View.VISIBLE);
                fromEdit.setText(monthFormat.format(calendar.getTime()));
                toEdit.setText(monthFormat.format(calendar.getTime()));
                break;
            case 3:
                totalSalesLayout.setVisibility(View.GONE);
                otherSalesLayout.setVisibility(View.VISIBLE);
                itemSalesHeadingLayout.setVisibility(View.GONE);
                salesHeadingLayout.setVisibility(View.VISIBLE);
                // Position 3 fills both fields with the current four-digit year, which the year
                // search branch prefixes with 01/01/ and 31/12/.
                fromEdit.setText("" + calendar.get(Calendar.YEAR));
                toEdit.setText("" + calendar.get(Calendar.YEAR));
                break;
            case 4:
                totalSalesLayout.setVisibility(View.GONE);
                otherSalesLayout.setVisibility(View.VISIBLE);
                itemSalesHeadingLayout.setVisibility(View.VISIBLE);
                salesHeadingLayout.setVisibility(View.GONE);
                fromEdit.setText(dateFormat.format(calendar.getTime()));
                toEdit.setText(dateFormat.format(calendar.getTime()));
                break;
        }
        // Runs the matching onClick search branch with the fields just set.
        searchButton.performClick();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Records this class as the current screen, inflates fragment_report, and sets the
     * MainActivity header, drawer and side menu selection. It then binds views and listeners. The
     * casts require the host activity to be MainActivity; any exception is only printed, and the
     * returned rootView may then be null.
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated without a parent; the framework attaches the returned view itself.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_report, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.report));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuReportText);
            bindViews(rootView);
            setListeners();
        } catch (Exception ev) {
            ev.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the reference so the old view hierarchy is not held after the view is destroyed.
        rootView = null;
    }

    /**
     * Registers this fragment as the click listener for both date fields and all three buttons.
     * The spinner's selection listener is set later, in setupViews.
     */
    private void setListeners() {
        try {
            fromEdit.setOnClickListener(this);
            toEdit.setOnClickListener(this);
            searchButton.setOnClickListener(this);
            printButton.setOnClickListener(this);
            pdfButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every widget this class uses from the inflated layout by id.
     */
    private void bindViews(android.view.View view) {
        try {
            totalSalesLayout = (LinearLayout) view.findViewById(R.id.lnr_total_sales);
            otherSalesLayout = (LinearLayout) view.findViewById(R.id.lnr_other_sales_list);
            itemSalesHeadingLayout = (LinearLayout) view.findViewById(R.id.lnr_item_sales_heading);
            salesHeadingLayout = (LinearLayout) view.findViewById(R.id.lnr_sales_heading);
            reportTypeSpinner = (Spinner) view.findViewById(R.id.sp_report_type);
            fromEdit = (EditText) view.findViewById(R.id.edt_from);
            // TYPE_NULL stops keyboard input, so the date fields change only through the picker
            // listeners and onItemSelected.
            fromEdit.setInputType(InputType.TYPE_NULL);
            toEdit = (EditText) view.findViewById(R.id.edt_to);
            toEdit.setInputType(InputType.TYPE_NULL);
            searchButton = (Button) view.findViewById(R.id.btn_search);
            printButton = (Button) view.findViewById(R.id.btn_print);
            pdfButton = (Button) view.findViewById(R.id.btn_pdf);

            recordNotFoundView = (TextView) view.findViewById(R.id.tv_record_not_found);
            startDateView = (TextView) view.findViewById(R.id.tv_start_date);
            endDateView = (TextView) view.findViewById(R.id.tv_end_date);
            cashSalesView = (TextView) view.findViewById(R.id.tv_cash_sell);
            creditSalesView = (TextView) view.findViewById(R.id.tv_credit_sell);
            receivedAmountView = (TextView) view.findViewById(R.id.tv_received_amount);
            expensesView = (TextView) view.findViewById(R.id.tv_expenses_amount);
            totalAmountView = (TextView) view.findViewById(R.id.tv_total_amount);

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from InitTask.onPostExecute. It creates the two date formats, sets
     * both fields to today and builds the two DatePickerDialogs. It also attaches the report type
     * adapter and the selection listener, and matches the dropdown width to the spinner.
     */
    private void setupViews() {
        try {
            // Both formats use the device's default locale, so the "MMMM" month names follow the
            // device language.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            monthFormat = new SimpleDateFormat("MMMM, yyyy");
            Date date = new Date();
            String systemDate = dateFormat.format(date);
            fromEdit.setText(systemDate);
            toEdit.setText(systemDate);
            calendar = Calendar.getInstance();

            fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    fromEdit.setText(dateFormat.format(cal.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    toEdit.setText(dateFormat.format(cal.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            toDatePicker.getDatePicker().setMaxDate(new Date().getTime());

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // reportTypeAdapter comes from InitTask.doInBackground. Selecting 0 starts the screen
            // on the summary type.
            reportTypeSpinner.setAdapter(reportTypeAdapter);
            reportTypeSpinner.setOnItemSelectedListener(this);
            reportTypeSpinner.setSelection(0);
            // Posted so it runs after the spinner has been laid out, when getMeasuredWidth returns
            // the real width used for the dropdown.
            reportTypeSpinner.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void run() {
                    int width = reportTypeSpinner.getMeasuredWidth();
                    reportTypeSpinner.setDropDownWidth(width);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the report type strings and builds the spinner adapter off the main thread, behind a
     * non-cancelable progress dialog. It then calls setupViews on the main thread.
     */
    private class InitTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                reportTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.report_type)));
                reportTypeAdapter = new ReportSpinnerAdapter(getActivity(), R.id.tv_item, reportTypes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned flag is not read by onPostExecute.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            setupViews();
            // Dismissed only after setupViews has wired the spinner, so the screen is not usable
            // before then.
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
     * Loads the item report for the range in strings[0] and strings[1]. It fetches one row per
     * product and every sold line, then overwrites each product row's quantity and amount with
     * totals in the product's own unit.
     */
    private class ItemReportTask extends AsyncTask<String, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                // Both queries use the same range, so every line in matchingItems belongs to a
                // product row in items.
                items = MainActivity.getSoldItemsDao(getActivity()).getItemsGroupedByProduct(strings[0], strings[1]);

                matchingItems = MainActivity.getSoldItemsDao(getActivity()).getItemsBetweenDates(strings[0], strings[1]);

                int billItemSize = items.size();
                int matchingItemSize = matchingItems.size();

                // Get Stock Unit Details
                ProductDao productDao = MainActivity.getProductDao(getActivity());
                // Each product row scans all matching lines, for a cost of product rows times
                // lines. For example, two lines of one product with amounts 40 and 60 give that
                // row 100. Each quantity is converted by AppUtils.convertUnit from the line's unit
                // id to the product's unit id before it is added.
                for (int i = 0; i < billItemSize; i++) {

                    BillItem item = items.get(i);
                    // The product supplies the target unit id and name. If the lookup returns
                    // null, the loop throws, the catch stops processing, and later rows keep their
                    // values from the query.
                    Product product = productDao.getProductById(item.getProductId());

                    double selectQty = 0;
                    double amount = 0;

                    for (int j = 0; j < matchingItemSize; j++) {
                        BillItem matchingItem = matchingItems.get(j);
                        if (item.getProductId() == matchingItem.getProductId()) {
                            selectQty += AppUtils.convertUnit(matchingItem.getUnitId(), product.getUnitId(),
                                    matchingItem.getSelectedQty());
                            amount = amount + matchingItem.getAmount();
                        }
                    }

                    item.setSelectedQty(selectQty);
                    item.setAmount(amount);
                    // The row takes the product's unit so that its quantity and unit name match
                    // the converted total.
                    item.setUnitId(product.getUnitId());
                    item.setUnitName(product.getUnitName());

                    items.set(i, item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Show in View
            try {
                // A new adapter is built on each run around the items list just loaded. The "not
                // found" label shows when the list is empty.
                itemReportAdapter = new ReportAdapter(getActivity(), items, ReportFragment.this);
                recyclerView.setAdapter(itemReportAdapter);
                if (items.size() > 0) {
                    recordNotFoundView.setVisibility(View.GONE);
                } else {
                    recordNotFoundView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Dismissal is queued on the main handler rather than run inline after the adapter
                // change.
                MainActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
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

    /**
     * Loads per-period bill rows. typePos is the spinner position from 1 to 3, passed both to the
     * DAO query and to the adapter, so rows and display follow the searched type.
     */
    private class BillReportTask extends AsyncTask<String, String, Boolean> {

        private ProgressDialog progressDialog;
        private int typePos;

        public BillReportTask(int typePos) {
            this.typePos = typePos;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                Logger.debug("startDate : " + strings[0] + " , endDate : " + strings[1]);

                // Replaces the shared bills list, which the print and PDF bill reports then read.
                bills = MainActivity.getBillingDao(getActivity()).getBillsGroupedByPeriod(typePos, strings[0], strings[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Show in View
            try {
                // The adapter receives the same typePos as the query.
                billReportAdapter = new YearlySalesAdapter(getActivity(), bills, typePos, ReportFragment.this);
                recyclerView.setAdapter(billReportAdapter);
                if (bills.size() > 0) {
                    recordNotFoundView.setVisibility(View.GONE);
                } else {
                    recordNotFoundView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                MainActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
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

    /**
     * Computes the summary for the range in strings[0] and strings[1]: it loads bills, payments
     * and the expense total, splits bill amounts into cash and credit, adds up payments, and then
     * sets totalSales.
     */
    private class SummaryTask extends AsyncTask<String, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                // Resetting first means a failed query leaves zeros or partial sums from this run,
                // never totals from an earlier search.
                cashSales = 0;
                creditSales = 0;
                receivedAmount = 0;
                expenseAmount = 0;
                totalSales = 0;

                bills = MainActivity.getBillingDao(getActivity()).getBillsBetweenDates(strings[0], strings[1]);

                payments = MainActivity.getPaymentDao(getActivity()).getPayments(strings[0], strings[1]);

                expenseAmount = MainActivity.getExpenseDao(getActivity()).getTotalAmount(strings[0], strings[1]);

                for (Bill bill : bills) {
                    // A payment option id of 0 counts as cash, and any other id counts as credit.
                    if (bill.getPaymentOptionId() == 0) cashSales += bill.getBillAmount();
                    else creditSales += bill.getBillAmount();
                }
                for (Payment payment : payments) {
                    receivedAmount += payment.getPaidAmount();
                }

                // Credit sales are not part of this total. For example, cash 500, credit 300,
                // received 200 and expenses 100 give 500 + 200 - 100 = 600.
                totalSales = cashSales + receivedAmount - expenseAmount;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Show in View
            try {
                // Each value is shown as the configured currency symbol, the rounded amount, and
                // "/-".
                cashSalesView.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(cashSales) + "/-");
                creditSalesView.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(creditSales) + "/-");
                receivedAmountView.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(receivedAmount) + "/-");
                expensesView.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(expenseAmount) + "/-");
                totalAmountView.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(totalSales) + "/-");

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                MainActivity.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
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
