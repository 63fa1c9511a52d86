/*
 * Records one payment against a bill passed in as JSON arguments, and shows the bill's new balance
 * while the paid amount is typed. On save it validates the form, stores a Payment through the
 * payment DAO, and updates the bill's remaining amount and its done flag. It can then print a
 * receipt on a connected Bluetooth printer, or export the same receipt as a PDF chosen through a
 * save dialog. The lifecycle runs in this order: onCreate parses the bill, onCreateView inflates,
 * binds views and attaches listeners, and onViewCreated fills the form through initForm. The
 * paidAmount and remainedAmount fields are written by the text watcher and read by
 * validateAndSave. The payment field is set only by a successful validateAndSave, so printing and
 * PDF export must run after it.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.adapter.StringSpinnerAdapter;
import app.billing2.Bill;
import app.billing2.Payment;
import listener.ExportCallback;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is its own click, spinner and text-change listener, so onClick and onItemSelected
 * branch on the view id.
 */
public class PaymentFragment extends  BaseFileFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener,TextWatcher{


    private EditText edt_customer_name = null;
    private EditText edt_customer_number = null;
    private EditText edt_bill_no = null;
    /**
     * Holds the payment date as dd/MM/yyyy; bindViews makes it non-editable, so only the date
     * dialog sets it.
     */
    private EditText edt_payment_date = null;
    private EditText edt_paid_amount = null;
    /**
     * Output-only field, filled by afterTextChanged from the bill's remaining balance minus the
     * typed amount.
     */
    private EditText edt_remained_amount = null;
    private EditText edt_cheque_number = null;
    private EditText edt_cheque_date = null;
    private EditText edt_bank_name = null;
    private EditText edt_cheque_other_details = null;
    private EditText edt_notes = null;


    private Button btn_save = null;
    private Button btn_save_print = null;

    private StringSpinnerAdapter paymentTypeAdapter = null;

    /**
     * Both dialogs stay null until initForm builds them, and onClick shows them when their date
     * fields are tapped.
     */
    private DatePickerDialog chequeDateDialog = null;
    private DatePickerDialog paymentDateDialog = null;

    /**
     * Set and inserted by validateAndSave; printReceipt, writePdf and savePdf read it afterwards
     * for the receipt contents.
     */
    private Payment payment=null;
    /**
     * Uses the dd/MM/yyyy pattern and is shared by initForm and both date-dialog callbacks, so
     * every displayed date has one format.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Parsed in onCreate; stays null when there are no arguments or the JSON cannot be parsed, and
     * then the form shows no customer data and nothing is inserted.
     */
    private Bill billingData=null;

    /**
     * The cheque and bank section, shown only for spinner positions 2 and above.
     */
    private LinearLayout lnr_cheque_bank = null;
    private Spinner sp_payment_type = null;

    private View rootView=null;

    /**
     * Position 0 is a placeholder prompt and the resource array follows it, so spinner position p
     * maps to array index p - 1.
     */
    private ArrayList<String> paymentTypes = new ArrayList<String>();

    /**
     * Kept current by afterTextChanged on each edit, so validateAndSave stores these values
     * without parsing the field again.
     */
    private double paidAmount=0,remainedAmount=0;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if(getArguments() !=null)
            {
                // The bill arrives as a JSON string under the "billing_data" key and is mapped
                // back onto Bill.
                billingData= (Bill) AppUtils.fromJson(getArguments().getString("billing_data"),Bill.class);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initForm writes into the views, so it runs here, after onCreateView has bound them.
        initForm();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try{
            // Records this fragment's class name as the current screen in a shared static.
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated with a null parent, so the container's layout parameters are not applied to
            // the root.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_payment, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.payment));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuPaymentText);

            // Binding must come before attachListeners, which dereferences the bound fields.
            bindViews(rootView);
            attachListeners();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only rootView is cleared here; the other view fields keep their references until
        // bindViews runs again.
        rootView = null;
    }


    private void bindViews(View view) {
        try {
            sp_payment_type = (Spinner) view.findViewById(R.id.sp_payment_type);
            edt_customer_name = (EditText) view.findViewById(R.id.edt_customer_name);
            edt_customer_number = (EditText) view.findViewById(R.id.edt_customer_number);
            edt_bill_no = (EditText) view.findViewById(R.id.edt_bill_no);
            edt_payment_date = (EditText) view.findViewById(R.id.edt_payment_date);
            // TYPE_NULL keeps the soft keyboard from editing the date; a tap reaches onClick,
            // which opens the date dialog.
            edt_payment_date.setInputType(InputType.TYPE_NULL);
            edt_paid_amount = (EditText) view.findViewById(R.id.edt_paid_amount);
            edt_remained_amount = (EditText) view.findViewById(R.id.edt_remained_amount);
            // The remaining amount is computed rather than typed, so its input is disabled too.
            edt_remained_amount.setInputType(InputType.TYPE_NULL);
            edt_cheque_number = (EditText) view.findViewById(R.id.edt_cheque_number);
            edt_cheque_date = (EditText) view.findViewById(R.id.edt_cheque_date);
            edt_cheque_date.setInputType(InputType.TYPE_NULL);
            edt_bank_name = (EditText) view.findViewById(R.id.edt_bank_name);
            edt_cheque_other_details = (EditText) view.findViewById(R.id.edt_cheque_other_details);
            edt_notes = (EditText) view.findViewById(R.id.edt_notes);

            btn_save = (Button) view.findViewById(R.id.btn_save);
            btn_save_print = (Button) view.findViewById(R.id.btn_save_print);

            lnr_cheque_bank = (LinearLayout) view.findViewById(R.id.lnr_cheque_bank);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void attachListeners() {
        try {
            sp_payment_type.setOnItemSelectedListener(this);
            edt_payment_date.setOnClickListener(this);
            edt_cheque_date.setOnClickListener(this);

            btn_save.setOnClickListener(this);
            btn_save_print.setOnClickListener(this);
            // Each edit of the paid amount recomputes the remaining balance in afterTextChanged.
            edt_paid_amount.addTextChangedListener(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void afterTextChanged(Editable s) {
        try {
            // An empty field or a lone "." counts as 0 because parseDouble would throw on them.
            // Any other unparsable text throws, is caught below, and leaves the previous values in
            // place. Example: "1." parses as 1.0.
            paidAmount = (!TextUtils.isEmpty(edt_paid_amount.getText()) && !edt_paid_amount.getText().toString().equals(".")) ? Double.parseDouble(edt_paid_amount.getText().toString()) : 0;
            if(billingData!=null) {
                // The balance is measured from the bill's stored remaining amount, not its total.
                // Example: 500 remaining and "120.5" typed gives 379.5; typing more than is owed
                // gives a negative result.
                remainedAmount = billingData.getRemainedAmount() - paidAmount;
                edt_remained_amount.setText(AppUtils.formatAmount(remainedAmount));
            }
            else {
                // Without a bill there is no balance to show, so the field is cleared.
                edt_remained_amount.setText("");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void onClick(View v) {
        try {
            // Hides the keyboard first, whichever view was tapped.
            AppUtils.hideKeyboardFromView(v, getActivity());
            switch (v.getId()) {
                case R.id.edt_payment_date:
                    paymentDateDialog.show();
                    break;
                case R.id.edt_cheque_date:
                    chequeDateDialog.show();
                    break;
                case R.id.btn_save:
                    if (validateAndSave()) {
                        // Leaves the screen only when this payment settled the bill; otherwise the
                        // reset form stays open for another payment.
                        if(billingData.getIsPaymentDone()==1)
                            getActivity().onBackPressed();
                    }
                    break;
                case R.id.btn_save_print:
                    if (validateAndSave()) {
                        // Prints when the service exists and either printer 0 is selected and
                        // connected, or printer 1 is connected. Example: printer 0 selected but
                        // only 1 connected prints on 1; printer 1 selected and disconnected falls
                        // through to the PDF.
                        if (MainActivity.bluetoothService!=null && ((AppSettings.getInstance().getSelectedPrinter() ==0 &&  MainActivity.bluetoothService.isConnected(0)) || MainActivity.bluetoothService.isConnected(1))) {

                            // Printer 0 is used only when it is both selected and connected; every
                            // other passing case uses printer 1.
                            if(AppSettings.getInstance().getSelectedPrinter() ==0 &&  MainActivity.bluetoothService.isConnected(0)){
                                printReceipt(0);
                            } else{
                                printReceipt(1);
                            }
                            if(billingData.getIsPaymentDone()==1)
                                getActivity().onBackPressed();
                        } else {
                            // With no usable printer the receipt is exported as a PDF, and the
                            // export callbacks handle leaving the screen.
                            savePdf();
                        }
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Opens the chosen Uri in "w" mode through the content resolver and wraps the descriptor in a
     * stream; try-with-resources closes both. The layout is the shop header, a title, a two-column
     * detail table and the footer lines.
     */
    private void writePdf(Uri fileUri) throws FileNotFoundException, DocumentException
    {
        try (
            final ParcelFileDescriptor fileDescriptor = requireActivity().getContentResolver().openFileDescriptor(fileUri, "w");
            final FileOutputStream fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor())) {

            Document document = new Document();
            // The writer attaches the document to the stream, which must happen before open.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            String shopName = AppSettings.getInstance().getShopName();
            String shopAddress1 = AppSettings.getInstance().getShopAddress1();
            String shopAddress2 = AppSettings.getInstance().getShopAddress2();
            String shopAddress3 = AppSettings.getInstance().getShopAddress3();
            String shopAddress4 = AppSettings.getInstance().getShopAddress4();
            String receiptFooter1 = AppSettings.getInstance().getReceiptFooter1();
            String receiptFooter2 = AppSettings.getInstance().getReceiptFooter2();
            String receiptFooter3 = AppSettings.getInstance().getReceiptFooter3();
            String receiptFooter4 = AppSettings.getInstance().getReceiptFooter4();

            Font shopNameFont = FontFactory.getFont("Helvetica-Bold", 28.0f, BaseColor.BLACK);
            Paragraph shopNameParagraph = new Paragraph(shopName, shopNameFont);
            shopNameParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(shopNameParagraph);

            Font addressFont = FontFactory.getFont("Helvetica", 23.0f, BaseColor.BLACK);

            // Blank address settings are skipped, so only filled lines take space.
            if(!shopAddress1.equals("")) {
                Paragraph addressParagraph1 = new Paragraph(shopAddress1, addressFont);
                addressParagraph1.setAlignment(Element.ALIGN_CENTER);
                document.add(addressParagraph1);
            }
            if(!shopAddress2.equals("")) {
                Paragraph addressParagraph2 = new Paragraph(shopAddress2, addressFont);
                addressParagraph2.setAlignment(Element.ALIGN_CENTER);
                document.add(addressParagraph2);
            }
            if(!shopAddress3.equals("")) {
                Paragraph addressParagraph3 = new Paragraph(shopAddress3, addressFont);
                addressParagraph3.setAlignment(Element.ALIGN_CENTER);
                document.add(addressParagraph3);
            }
            if(!shopAddress4.equals("")) {
                Paragraph addressParagraph4 = new Paragraph(shopAddress4, addressFont);
                addressParagraph4.setAlignment(Element.ALIGN_CENTER);
                document.add(addressParagraph4);
            }
            // A paragraph holding one space works as a blank line for vertical spacing.
            document.add(new Paragraph(" "));
            Font titleFont = FontFactory.getFont("Helvetica-Bold", 20.0f, BaseColor.BLACK);
            Paragraph titleParagraph = new Paragraph(getString(R.string.payment), titleFont);
            titleParagraph.setAlignment(Element.ALIGN_CENTER);
            document.add(titleParagraph);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));


            Font itemFont = new Font(Font.FontFamily.HELVETICA, 16, Font.NORMAL,BaseColor.BLACK);

            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Changes to the default cell apply to each later addCell(Phrase): bottom border only,
            // centered text, padding 5.
            PdfPCell cell= table.getDefaultCell();
            cell.setBorder(Rectangle.BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setPadding(5);
            // With two columns the cells fill row by row, so each label is followed by its value.
            table.addCell(new Phrase(getString(R.string.receipt_no), itemFont));
            table.addCell(new Phrase(payment.getPaymentId()+"", itemFont));

            table.addCell(new Phrase(getString(R.string.bill_no), itemFont));
            table.addCell(new Phrase(payment.getBillId()+"", itemFont));

            table.addCell(new Phrase(getString(R.string.customer_name), itemFont));
            table.addCell(new Phrase(payment.getCustomerName()+"", itemFont));

            table.addCell(new Phrase(getString(R.string.payment_type), itemFont));
            table.addCell(new Phrase(payment.getPaymentType()+"", itemFont));

            table.addCell(new Phrase(getString(R.string.total), itemFont));
            // Total and paid amount go through formatPrice, while the remaining amount below uses
            // formatAmount.
            table.addCell(new Phrase(AppUtils.formatPrice(payment.getBillAmount())+"", itemFont));

            table.addCell(new Phrase(getString(R.string.paid_amount), itemFont));
            table.addCell(new Phrase(AppUtils.formatPrice(payment.getPaidAmount())+"", itemFont));

            table.addCell(new Phrase(getString(R.string.remained_amount), itemFont));
            table.addCell(new Phrase(AppUtils.formatAmount(payment.getRemainedAmount())+"", itemFont));

            table.addCell(new Phrase(getString(R.string.date), itemFont));
            // The stored "yyyy-MM-dd HH:mm:ss" date is turned back into the dd/MM/yyyy form shown
            // on screen.
            table.addCell(new Phrase(AppUtils.convertDateFormat(payment.getPaymentDate(),"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy")+"", itemFont));

            document.add(table);
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            Font footerFont = FontFactory.getFont("Helvetica", 20.0f, BaseColor.BLACK);
            if(!receiptFooter1.equals("")) {
                Paragraph footerParagraph1 = new Paragraph(receiptFooter1, footerFont);
                footerParagraph1.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph1);
            }
            if(!receiptFooter2.equals("")) {
                Paragraph footerParagraph2 = new Paragraph(receiptFooter2, footerFont);
                footerParagraph2.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph2);
            }
            if(!receiptFooter3.equals("")) {
                Paragraph footerParagraph3 = new Paragraph(receiptFooter3, footerFont);
                footerParagraph3.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph3);
            }
            if(!receiptFooter4.equals("")) {
                Paragraph footerParagraph4 = new Paragraph(receiptFooter4, footerFont);
                footerParagraph4.setAlignment(Element.ALIGN_CENTER);
                document.add(footerParagraph4);
            }
            // Closing the document finishes the PDF output, and the success message is shown only
            // after that.
            document.close();
            AppUtils.showSuccessMessage(getActivity(),getString(R.string.file_success));
        } catch (Exception ex) {
            // Any error while writing is logged and shown as a generic alert, so it does not reach
            // the caller.
            ex.printStackTrace();
            AppUtils.showAlert(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
        }
    }


    private void savePdf()
    {
        // The name joins the payment id with the current time as yyyyMMdd_HHmmss, for example
        // "Payment_42_<yyyyMMdd_HHmmss>.pdf" for payment 42.
        String fileName = "Payment_"+payment.getPaymentId()+"_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss")+ ".pdf";
        // The inherited dialog reports either the Uri the user chose or a cancel.
        showSavePdfDialog(fileName, new ExportCallback() {
            @Override
            public void onUriReceived(Uri uri) {
                try{
                    writePdf(uri);
                    // Once the file is written, the screen is left when the bill is now fully
                    // paid.
                    if(billingData.getIsPaymentDone()==1)
                        getActivity().onBackPressed();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // The payment is already saved even when export is cancelled, so the same
                // fully-paid check still leaves the screen.
                if(billingData.getIsPaymentDone()==1)
                    getActivity().onBackPressed();
            }
        });
    }



    private void printReceipt(int index)
    {
        try {

            // Builds the divider by repeating the configured character string 32 times. One
            // character gives a 32-character rule; a two-character setting gives 64.
            String lineChars = AppSettings.getInstance().getLineCharacter();
            String lineString="";
            for(int i=0;i< 32;i++){
                lineString+=lineChars;
            }
            String shopName = AppSettings.getInstance().getShopName();
            String shopAddress1 = AppSettings.getInstance().getShopAddress1();
            String shopAddress2 = AppSettings.getInstance().getShopAddress2();
            String shopAddress3 = AppSettings.getInstance().getShopAddress3();
            String shopAddress4 = AppSettings.getInstance().getShopAddress4();
            String receiptFooter1 = AppSettings.getInstance().getReceiptFooter1();
            String receiptFooter2 = AppSettings.getInstance().getReceiptFooter2();
            String receiptFooter3 = AppSettings.getInstance().getReceiptFooter3();
            String receiptFooter4 = AppSettings.getInstance().getReceiptFooter4();

            MainActivity mainActivity = (MainActivity)getActivity();
            // Resets the printer on the chosen index before applying alignment mode 1 for the
            // header.
            mainActivity.sendBytes(PrinterCommands.reset(),index);
            mainActivity.sendBytes(PrinterCommands.align(1),index);

            // Unlike the address lines, the shop name passes 1 as formatText's second flag.
            mainActivity.sendBytes(PrinterCommands.formatText(shopName+"\n", 0, 1, 0, 0, 0),index);
            if(!shopAddress1.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(shopAddress1+"\n", 0, 0, 0, 0, 0),index);
            if(!shopAddress2.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(shopAddress2+"\n", 0, 0, 0, 0, 0),index);
            if(!shopAddress3.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(shopAddress3+"\n", 0, 0, 0, 0, 0),index);
            if(!shopAddress4.equals(""))
                mainActivity.sendBytes(PrinterCommands.formatText(shopAddress4+"\n", 0, 0, 0, 0, 0),index);
            mainActivity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0),index);
            // The title is the same payment string used in the screen header.
            mainActivity.sendLine(getString(R.string.payment),index);
            // Switches to alignment mode 0 for the divider and detail rows.
            mainActivity.sendBytes(PrinterCommands.align(0),index);
            mainActivity.sendLine(lineString,index);
            // Pads each label to 16 characters and its value to 14, so with ": " a row is 32
            // characters unless a value runs longer. The %d conversion needs the ids to be integer
            // types.
            mainActivity.sendLine(String.format("%-16s: %-14d",getString(R.string.receipt_no),payment.getPaymentId()),index);
            mainActivity.sendLine(String.format("%-16s: %-14d",getString(R.string.bill_no),payment.getBillId()),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.customer_name),payment.getCustomerName()),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.payment_type),payment.getPaymentType()),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.total),AppUtils.formatAmount(payment.getBillAmount())),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.paid_amount),AppUtils.formatAmount(payment.getPaidAmount())),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.remained_amount),AppUtils.formatAmount(payment.getRemainedAmount())),index);
            mainActivity.sendLine(String.format("%-16s: %-14s",getString(R.string.date), AppUtils.convertDateFormat(payment.getPaymentDate(),"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy")),index);
            mainActivity.sendLine(lineString,index);
            // Returns to alignment mode 1 for the footer lines.
            mainActivity.sendBytes(PrinterCommands.align(1), index);
            if(!receiptFooter1.equals(""))
                mainActivity.sendLine(receiptFooter1,index);
            if(!receiptFooter2.equals(""))
                mainActivity.sendLine(receiptFooter2,index);
            if(!receiptFooter3.equals(""))
                mainActivity.sendLine(receiptFooter3,index);
            if(!receiptFooter4.equals(""))
                mainActivity.sendLine(receiptFooter4,index);
            // Extra blank lines are sent after the footer.
            mainActivity.sendLine("\n\n",index);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent.getId() == R.id.sp_payment_type) {
                // Position 0 (the placeholder) and position 1 hide the cheque and bank section,
                // matching the cheque rules in validateAndSave.
                if(position==1 || position==0)
                    lnr_cheque_bank.setVisibility(View.GONE);
                else
                    lnr_cheque_bank.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }




    /**
     * Validates the form, then inserts the payment, updates the bill and resets the form. Returns
     * true when validation passes and either the insert succeeds or there is no bill; it returns
     * false on a failed check, a failed insert or any exception.
     */
    private boolean validateAndSave() {
        boolean isValid=false;

        try {
            isValid=true;
            // Short-circuit order keeps parseDouble away from an empty field or a lone "."; zero
            // is rejected, and other non-numeric text throws into the catch below.
            if (TextUtils.isEmpty(edt_paid_amount.getText().toString()) || edt_paid_amount.getText().toString().equals(".") || Double.parseDouble(edt_paid_amount.getText().toString()) == 0) {
                edt_paid_amount.setError(getString(R.string.plz_enter_paid_amount));
                isValid = false;
            }

            // Position 0 is the placeholder, and position 1 needs no cheque details. Any other
            // position needs a cheque number, then a bank name; the else-if chain reports only the
            // first of these that is missing.
            if (sp_payment_type.getSelectedItemPosition() == 0) {
                AppUtils.setSpinnerError(sp_payment_type,getString(R.string.plz_select_payment_type));
                isValid = false;
            }else if(sp_payment_type.getSelectedItemPosition()==1){
                // this payment type needs no cheque or bank details
            } else if (TextUtils.isEmpty(edt_cheque_number.getText().toString())) {
                edt_cheque_number.setError(getString(R.string.plz_enter_cheque_utr_number));
                isValid = false;
            }else if (TextUtils.isEmpty(edt_bank_name.getText().toString())) {
                edt_bank_name.setError(getString(R.string.plz_enter_bank_name));
                isValid = false;
            }

            if (isValid) {
                if (billingData != null) {

                    payment = new Payment();
                    payment.setBillId(billingData.getBillId());
                    payment.setCustomerName(billingData.getCustomerName());
                    payment.setCustomerNumber(billingData.getCustomerNumber());
                    // Converts the dd/MM/yyyy field to yyyy-MM-dd and adds a midnight time, the
                    // full form that the receipts later convert back.
                    payment.setPaymentDate(AppUtils.convertDateFormat(edt_payment_date.getText().toString(),"dd/MM/yyyy","yyyy-MM-dd")+" 00:00:00");
                    payment.setPaidAmount(paidAmount);
                    payment.setBillAmount(billingData.getTotal());
                    payment.setRemainedAmount(remainedAmount);
                    // The type id is the spinner position minus one for the placeholder, so
                    // position 1 stores 0 and position 2 stores 1.
                    payment.setPaymentTypeId(sp_payment_type.getSelectedItemPosition() - 1);
                    payment.setPaymentType(sp_payment_type.getSelectedItem().toString());
                    // Cheque fields are saved for every type, so with position 1 they hold
                    // whatever the hidden fields contain, including the default cheque date.
                    payment.setChequeNo(edt_cheque_number.getText().toString());
                    payment.setChequeDate(edt_cheque_date.getText().toString());
                    payment.setBankName(edt_bank_name.getText().toString());
                    payment.setChequeOtherDetails(edt_cheque_other_details.getText().toString());
                    payment.setNotes(edt_notes.getText().toString());


                    // The returned row id is cast to int and stored on the payment before the
                    // check; a negative result means the insert failed.
                    long result= MainActivity.getPaymentDao(getActivity()).insertPayment(payment);

                    payment.setPaymentId((int) result);

                    if(result>-1){
                        AppUtils.showToast(getActivity(),getString(R.string.payment_saved_successfully));

                        // Any result at or below zero, including an overpayment, marks the bill
                        // paid; onClick reads this flag on the in-memory bill.
                        if(remainedAmount<=0) {
                            billingData.setIsPaymentDone(1);
                        }
                        // The bill's stored remaining amount becomes the new balance, so the next
                        // payment is measured from it.
                        billingData.setRemainedAmount(remainedAmount);
                        MainActivity.getBillingDao(getActivity()).updateBill(billingData);

                        // Clearing the paid amount fires afterTextChanged, which recomputes
                        // remainedAmount as the updated balance minus 0. The saved payment object
                        // keeps its values for printing.
                        edt_paid_amount.setText("");
                        edt_cheque_number.setText("");
                        edt_bank_name.setText("");
                        edt_cheque_other_details.setText("");
                        edt_notes.setText("");
                        initForm();
                    }
                    else{
                        // A failed insert returns false, so onClick neither prints nor leaves the
                        // screen.
                        isValid=false;
                        AppUtils.showToast(getActivity(),getString(R.string.something_went_wrong));
                    }
                }
            }
        } catch (Exception ex) {
            isValid=false;
            ex.printStackTrace();
        }

        return isValid;
    }


    /**
     * Runs from onViewCreated and again after each successful save. It rebuilds the spinner, fills
     * in the bill fields, sets both dates to today and recreates the date dialogs.
     */
    private void initForm()
    {
        try{
            // Clearing first stops the list from gaining duplicate entries when the method runs
            // again after a save.
            paymentTypes.clear();
            paymentTypes.add(getString(R.string.select_payment_type));
            paymentTypes.addAll(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_types))));
            paymentTypeAdapter = new StringSpinnerAdapter(getActivity(),R.id.tv_item,paymentTypes);
            sp_payment_type.setAdapter(paymentTypeAdapter);
            sp_payment_type.setSelection(0);
            // Posting defers the call until after layout, so the measured width is no longer zero
            // and the dropdown matches the spinner's width.
            sp_payment_type.post(new Runnable() {

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {

                    sp_payment_type.setDropDownWidth(sp_payment_type.getMeasuredWidth());

                }
            });

            if(billingData !=null){
                edt_customer_name.setText(billingData.getCustomerName());
                edt_customer_number.setText(billingData.getCustomerNumber());
                edt_bill_no.setText(billingData.getBillId()+"");
                // Shows the raw double through string concatenation; afterTextChanged later
                // replaces it with the formatted value.
                edt_remained_amount.setText(billingData.getRemainedAmount()+"");
            }

            // The same pattern is parsed back as dd/MM/yyyy in validateAndSave, so the two must
            // agree.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date billingDate = new Date();
            String nowDate= dateFormat.format(billingDate);
            edt_payment_date.setText(nowDate);
            edt_cheque_date.setText(nowDate);


            // Both dialogs open on today's date, whatever their fields currently show.
            Calendar cal = Calendar.getInstance();
            paymentDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // DatePicker months are zero-based, as Calendar.set expects, so monthOfYear is
                    // passed unchanged; the time of day is dropped by the format.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    edt_payment_date.setText(dateFormat.format(newDate.getTime()));
                }

            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            chequeDateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    edt_cheque_date.setText(dateFormat.format(newDate.getTime()));
                }

            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
