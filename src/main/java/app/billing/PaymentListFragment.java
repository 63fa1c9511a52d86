/*
 * Shows payments recorded between two chosen dates, lets the user narrow them by customer name,
 * and sends the visible list to a connected receipt printer or to a PDF file. When the view is
 * created, setupViews fills both date fields with today, builds the date pickers and the list
 * adapter, then clicks the search button. That click runs SearchTask, which loads allPayments from
 * the payment DAO for the whole-day range. The text watcher then rebuilds filteredPayments from
 * allPayments. Printing and PDF export both read filteredPayments, so they output exactly what the
 * list currently shows.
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

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;

import app.adapter.PaymentAdapter;
import app.billing2.Payment;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.ScreenTracker;
import listener.ExportCallback;
import app.listener.ItemClickListener;
import printer.PrinterCommands;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One instance serves as the click listener for the date fields and buttons, the text watcher for
 * the search box, and the item-click listener for the list (whose handler does nothing).
 */
public class PaymentListFragment extends BaseFileFragment
		implements View.OnClickListener, TextWatcher, ItemClickListener {
	private View rootView = null;
	private SimpleDateFormat dateFormat;
	private DatePickerDialog fromPicker, toPicker;
	private PaymentAdapter adapter;
	private EditText searchEdit, fromEdit, toEdit;
	private Button searchButton, printButton, pdfButton;

	private RecyclerView recyclerView;
	private TextView emptyText;
	/**
	 * Both lists are created in the constructor and are never null here. filteredPayments stays
	 * the same list object and is cleared and refilled, while allPayments is replaced by each
	 * search result.
	 */
	private ArrayList<Payment> allPayments, filteredPayments;

	public PaymentListFragment() {
		allPayments = new ArrayList<>();
		filteredPayments = new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any failure here, including a host activity that is not a MainActivity, is only logged,
		// and the method then returns whatever rootView holds, possibly null.
		try {
			ScreenTracker.currentScreen = PaymentListFragment.this.getClass().getName();
			rootView = View.inflate(getActivity(), R.layout.fragment_payment_list, null);

			((MainActivity) getActivity()).setHeaderText(getString(R.string.payment_list));
			((MainActivity) getActivity()).unlockDrawer();
			((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuPaymentListText);

			// bindViews must run before setListeners, because setListeners attaches listeners to
			// the fields that bindViews looks up.
			bindViews(rootView);
			setListeners();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	private void bindViews(View rootView) {
		try {
			searchEdit = rootView.findViewById(R.id.edt_search);
			fromEdit = rootView.findViewById(R.id.edt_from);
			// TYPE_NULL keeps the soft keyboard from opening, so the date fields change only
			// through the pickers opened in onClick.
			fromEdit.setInputType(InputType.TYPE_NULL);
			toEdit = rootView.findViewById(R.id.edt_to);
			toEdit.setInputType(InputType.TYPE_NULL);
			searchButton = rootView.findViewById(R.id.btn_search);
			printButton = rootView.findViewById(R.id.btn_print);
			pdfButton = rootView.findViewById(R.id.btn_pdf);

			emptyText = rootView.findViewById(R.id.tv_record_not_found);
			recyclerView = rootView.findViewById(R.id.recycler_view);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListeners() {
		try {
			searchEdit.addTextChangedListener(this);
			fromEdit.setOnClickListener(this);
			toEdit.setOnClickListener(this);

			searchButton.setOnClickListener(this);
			printButton.setOnClickListener(this);
			pdfButton.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupViews() {
		try {
			// This pattern must match the "dd/MM/yyyy" source pattern used in onClick's
			// convertDateFormat, or the search dates could not be converted.
			dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date();
			String tillDate = dateFormat.format(date);
			fromEdit.setText(tillDate);
			toEdit.setText(tillDate);

			Calendar newCalendar = Calendar.getInstance();
			fromPicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					// The picker hands back a zero-based month, which Calendar.set also expects;
					// the time of day stays at the current time, but only the date part is
					// formatted into the field.
					newDate.set(year, monthOfYear, dayOfMonth);
					fromEdit.setText(dateFormat.format(newDate.getTime()));
				}

			}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			// Neither picker allows a future day, and both always open on today rather than on the
			// date currently in their field.
			fromPicker.getDatePicker().setMaxDate(new Date().getTime());

			toPicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDate = Calendar.getInstance();
					newDate.set(year, monthOfYear, dayOfMonth);
					toEdit.setText(dateFormat.format(newDate.getTime()));
				}

			}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			toPicker.getDatePicker().setMaxDate(new Date().getTime());

			adapter = new PaymentAdapter(getActivity(), filteredPayments, this);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(adapter);

			// On a first creation filteredPayments is empty, so the empty text shows until the
			// search finishes; if the view is rebuilt for the same fragment, earlier results are
			// still in the list.
			if (filteredPayments.size() > 0)
				emptyText.setVisibility(View.GONE);
			else
				emptyText.setVisibility(View.VISIBLE);

			// Triggers the btn_search branch of onClick, so today's payments load without any user
			// action.
			searchButton.performClick();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.rootView = null;
	}

	@Override
	public void onItemClick(View view, int position, Object object, int type) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			// Each change rebuilds the list from allPayments rather than from the current subset,
			// so deleting characters widens the results again. The match is a case-sensitive
			// substring test: "Ra" matches "Ravi" but not "ravi". An empty box matches every
			// payment, and a null name becomes the text "null" through the + "".
			filteredPayments.clear();
			for (Payment payment : allPayments) {
				String name = payment.getCustomerName() + "";
				if (name.contains(s.toString()))
					filteredPayments.add(payment);
			}
			adapter.setItems(filteredPayments);

			if (filteredPayments.size() > 0)
				emptyText.setVisibility(View.GONE);
			else
				emptyText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			AppUtils.hideKeyboardFromView(view, getActivity());
			switch (view.getId()) {
			case R.id.edt_from:
				fromPicker.show();
				break;
			case R.id.edt_to:
				toPicker.show();
				break;
			case R.id.btn_search:
				// Converts the day, month and year into "yyyy-MM-dd" and adds the first and last
				// second of the day. That makes the range cover both whole days, from from-date
				// 00:00:00 through to-date 23:59:59.
				String fromDate = AppUtils.convertDateFormat(fromEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd") + " 00:00:00";
				String toDate = AppUtils.convertDateFormat(toEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd") + " 23:59:59";
				new SearchTask().execute(fromDate, toDate);
				break;
			case R.id.btn_print:
				if (filteredPayments.size() > 0) {
					// Because && binds tighter than ||, the test reads: service present and
					// ((setting 0 and printer 0 connected) or printer 1 connected). With setting 0
					// and only printer 1 connected, it prints on printer 1. With setting 1 and
					// only printer 0 connected, it falls through to the PDF export.
					if (MainActivity.bluetoothService != null && (AppSettings.getInstance().getPrinterType() == 0
							&& MainActivity.bluetoothService.isConnected(0) || MainActivity.bluetoothService.isConnected(1))) {
						if (AppSettings.getInstance().getPrinterType() == 0 && MainActivity.bluetoothService.isConnected(0))
							printReceipt(0);
						else
							printReceipt(1);
					} else {
						// no usable printer: export the list as PDF instead
						exportPdf();
					}
				}
				break;

			case R.id.btn_pdf:
				// An empty list produces no file and no message.
				if (filteredPayments.size() > 0)
					exportPdf();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a blocking progress dialog, queries the DAO on a worker thread, and applies the result
	 * on the main thread. The Boolean result is always false and onPostExecute does not use it.
	 */
	private class SearchTask extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.please_wait));
			// Being non-cancellable, the dialog blocks the screen until onPostExecute dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// If the query throws, allPayments keeps the previous search's list, and that
				// older list is what onPostExecute then shows.
				allPayments = MainActivity.getPaymentDao(getActivity()).getPayments(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				filteredPayments.clear();
				// This copies the whole range result, so text already in the search box is not
				// applied again until it next changes. A null DAO result throws here and is only
				// logged.
				filteredPayments.addAll(allPayments);
				// adapter is still null only if setupViews failed before creating it.
				if (adapter == null) {
					adapter = new PaymentAdapter(getActivity(), filteredPayments, PaymentListFragment.this);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.setItems(filteredPayments);
				}
				if (filteredPayments.size() > 0)
					emptyText.setVisibility(View.GONE);
				else
					emptyText.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed outside the try, so it closes even if updating the list
			// failed.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	private void exportPdf() {
		// The name carries a timestamp to the second, following the pattern
		// PaymentList_yyyyMMdd_HHmmss.pdf. The PDF is written only after showSavePdfDialog hands
		// back a target Uri; a cancel does nothing.
		String fileName = "PaymentList_" + DateFormatter.getInstance().format(new Date(), "yyyyMMdd_HHmmss") + ".pdf";

		showSavePdfDialog(fileName, new ExportCallback() {

			@Override
			public void onUriReceived(Uri uri) {
				writePdf(uri);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void writePdf(Uri uri) {
		// Both resources close after the try body, even on failure, and document.close() runs
		// first inside the body. Any exception ends in an alert dialog instead of the success
		// toast.
		try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "w");
			 FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor())) {

			com.itextpdf.text.Document document = new com.itextpdf.text.Document();
			com.itextpdf.text.pdf.PdfWriter.getInstance(document, fos);

			document.open();
			String shopName = AppSettings.getInstance().getShopName();
			String address1 = AppSettings.getInstance().getAddress1();
			String address2 = AppSettings.getInstance().getAddress2();
			String address3 = AppSettings.getInstance().getAddress3();
			String mobileNo = AppSettings.getInstance().getMobileNo();
			String bank1 = AppSettings.getInstance().getBank1();
			String bank2 = AppSettings.getInstance().getBank2();
			String bank3 = AppSettings.getInstance().getBank3();
			String bank4 = AppSettings.getInstance().getBank4();

			// shop name
			Font font = FontFactory.getFont("Helvetica-Bold", 28f, BaseColor.BLACK);
			Paragraph para = new Paragraph(shopName, font);
			para.setAlignment(Element.ALIGN_CENTER);
			document.add(para);

			Font addressFont = FontFactory.getFont("Helvetica", 23f, BaseColor.BLACK);
			// address1
			if (!address1.equals("")) {
				para = new Paragraph(address1, addressFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			// address 2
			if (!address2.equals("")) {
				para = new Paragraph(address2, addressFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			// address3
			if (!address3.equals("")) {
				para = new Paragraph(address3, addressFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			// mobile no
			if (!mobileNo.equals("")) {
				para = new Paragraph(mobileNo, addressFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			document.add(new Paragraph(" "));

			Font titleFont = FontFactory.getFont("Helvetica-Bold", 20f, BaseColor.BLACK);
			Paragraph title = new Paragraph(getString(R.string.payment_list), titleFont);
			title.setAlignment(Element.ALIGN_CENTER);
			document.add(title);

			document.add(new Paragraph(" "));

			document.add(new Paragraph(" "));

			Font.FontFamily fontFamily = Font.FontFamily.HELVETICA;

			// Cells fill the table row by row, so every six addCell calls make one row: the header
			// row, one row per payment, then the totals row.
			com.itextpdf.text.pdf.PdfPTable bodyTable = new com.itextpdf.text.pdf.PdfPTable(6);
			bodyTable.setWidthPercentage(100f);
			bodyTable.setHorizontalAlignment(Element.ALIGN_LEFT);

			// Settings on the default cell apply to every cell added through addCell(Phrase) after
			// this point.
			PdfPCell cell = bodyTable.getDefaultCell();
			cell.setBorder(Rectangle.BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setPadding(5f);

			Font headerFont = new Font(fontFamily, 13f, Font.BOLD, BaseColor.BLACK);
			bodyTable.addCell(new Phrase(getString(R.string.receipt_no), headerFont));
			bodyTable.addCell(new Phrase(getString(R.string.bill_no), headerFont));
			bodyTable.addCell(new Phrase(getString(R.string.customer_name), headerFont));
			bodyTable.addCell(new Phrase(getString(R.string.payment_type), headerFont));
			bodyTable.addCell(new Phrase(getString(R.string.date), headerFont));
			bodyTable.addCell(new Phrase(getString(R.string.amount), headerFont));

			Font bodyFont = new Font(fontFamily, 12f, Font.NORMAL, BaseColor.BLACK);

			// getDefaultCell returns the same default cell as above, so these calls repeat
			// settings that are already in effect.
			PdfPCell cell2 = bodyTable.getDefaultCell();
			cell2.setBorder(Rectangle.BOTTOM);
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell2.setPadding(5f);

			double totAmt = 0;
			for (Payment payment : filteredPayments) {

				bodyTable.addCell(new Phrase(payment.getPaymentId() + "", bodyFont));
				bodyTable.addCell(new Phrase(payment.getBillId() + "", bodyFont));
				bodyTable.addCell(new Phrase(payment.getCustomerName(), bodyFont));
				String payType = payment.getPaymentType();
				// Any type whose lower-cased text contains "bank", such as "Bank Transfer", is
				// shown as the localized bank label. Other types print as stored.
				if (payType.toLowerCase().contains("bank"))
					payType = getString(R.string.bank);
				bodyTable.addCell(new Phrase(payType, bodyFont));
				String date = payment.getPaymentDate();
				// Stored timestamps in "yyyy-MM-dd HH:mm:ss" are shown as the day only.
				date = AppUtils.convertDateFormat(date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
				bodyTable.addCell(new Phrase(date, bodyFont));
				String amount = AppUtils.formatDecimal(payment.getPaidAmount());
				bodyTable.addCell(new Phrase(amount, bodyFont));
				// The total adds up the raw amounts and is formatted once with formatRounded,
				// while each row uses formatDecimal.
				totAmt += payment.getPaidAmount();
			}
			// totals row: number of payments and summed amount
			bodyTable.addCell(new Phrase(AppUtils.formatDecimal(filteredPayments.size()), headerFont));
			// Four placeholder cells fill the bill, name, type and date columns, so the total
			// lands under the amount column and the row has exactly six cells.
			bodyTable.addCell(new Phrase("---", headerFont));
			bodyTable.addCell(new Phrase("---", headerFont));
			bodyTable.addCell(new Phrase("---", headerFont));
			bodyTable.addCell(new Phrase("---", headerFont));
			bodyTable.addCell(new Phrase(AppUtils.formatRounded(totAmt), headerFont));

			document.add(bodyTable);

			document.add(new Paragraph(" "));
			document.add(new Paragraph(" "));

			Font footerFont = FontFactory.getFont("Helvetica", 20f, BaseColor.BLACK);
			if (!bank1.equals("")) {
				para = new Paragraph(bank1, footerFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			if (!bank2.equals("")) {
				para = new Paragraph(bank2, footerFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			if (!bank3.equals("")) {
				para = new Paragraph(bank3, footerFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			if (!bank4.equals("")) {
				para = new Paragraph(bank4, footerFont);
				para.setAlignment(Element.ALIGN_CENTER);
				document.add(para);
			}

			// Closing the document writes out its content to fos before the resources are closed.
			document.close();
			AppUtils.showLongToast(getActivity(), getString(R.string.file_success));

		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
		}
	}

	/**
	 * Sends the same content as the PDF as text lines for a 32-column printer: the shop header,
	 * the column headings, two lines per payment, the totals, and the bank lines. Everything goes
	 * to the printer index chosen in onClick.
	 */
	private void printReceipt(int printerType) {
		try {
			String line = AppSettings.getInstance().getSeparator();
			// Repeats the separator 32 times, which gives a 32-character rule when the separator
			// is one character.
			int count = 32;
			String fullLine = "";
			for (int i = 0; i < count; i++)
				fullLine += line;

			String shopName = AppSettings.getInstance().getShopName();
			String address1 = AppSettings.getInstance().getAddress1();
			String address2 = AppSettings.getInstance().getAddress2();
			String address3 = AppSettings.getInstance().getAddress3();
			String mobileNo = AppSettings.getInstance().getMobileNo();
			String bank1 = AppSettings.getInstance().getBank1();
			String bank2 = AppSettings.getInstance().getBank2();
			String bank3 = AppSettings.getInstance().getBank3();
			String bank4 = AppSettings.getInstance().getBank4();

			MainActivity activity = (MainActivity) getActivity();

			activity.sendBytes(PrinterCommands.feedLine(), printerType);
			// Alignment mode 1 is used for the header and bank lines, and mode 0 for the table
			// between them.
			activity.sendBytes(PrinterCommands.setAlignment(1), printerType);
			activity.sendBytes(
					PrinterCommands.formatText(shopName + "\n", 0, 1, 0, 0, 0), printerType);

			if (!address1.equals("")) {
				activity.sendBytes(
						PrinterCommands.formatText(address1 + "\n", 0, 0, 0, 0, 0), printerType);
			}

			if (!address2.equals("")) {
				activity.sendBytes(
						PrinterCommands.formatText(address2 + "\n", 0, 0, 0, 0, 0), printerType);
			}

			if (!address3.equals("")) {
				activity.sendBytes(
						PrinterCommands.formatText(address3 + "\n", 0, 0, 0, 0, 0), printerType);
			}

			if (!mobileNo.equals("")) {
				activity.sendBytes(
						PrinterCommands.formatText(mobileNo + "\n", 0, 0, 0, 0, 0), printerType);
			}

			activity.sendBytes(PrinterCommands.formatText("\n", 0, 0, 0, 0, 0), printerType);

			String type = getString(R.string.payment_list);
			activity.sendLine(type, printerType);

			activity.sendBytes(PrinterCommands.setAlignment(0), printerType);

			activity.sendLine(fullLine, printerType);
			// Each format fills exactly 32 columns: 9+1+9+1+12, then 15+1+6+1+9, and the footer
			// 13+1+4+1+13. Values longer than their width are not cut, so a long customer name
			// pushes that line past 32 characters.
			String format = "%-9s %-9s %-12s";
			String format2 = "%-15s %6s %9s";
			String receipt = getString(R.string.r_n_);
			String bill = getString(R.string.b_n_);
			String dat = getString(R.string.date);
			String cust = getString(R.string.cust_name);
			String type2 = getString(R.string.p_type);
			String amount = getString(R.string.amount);
			activity.sendLine(String.format(format, receipt, bill, dat), printerType);
			activity.sendLine(String.format(format2, cust, type2, amount), printerType);
			activity.sendLine(fullLine, printerType);

			double totAmt = 0;

			for (Payment payment : filteredPayments) {

				String date = payment.getPaymentDate();
				date = AppUtils.convertDateFormat(date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
				activity.sendLine(
						String.format("%-9d %-9d %-12s", payment.getPaymentId(), payment.getBillId(), date), printerType);

				String payType = payment.getPaymentType();
				if (payType.toLowerCase().contains("bank"))
					payType = getString(R.string.bank);
				activity.sendLine(String.format(format2, payment.getCustomerName(), payType,
						AppUtils.formatDecimal(payment.getPaidAmount())), printerType);
				// An extra feed separates consecutive payment records.
				activity.sendBytes(PrinterCommands.feedLine(), printerType);
				totAmt += payment.getPaidAmount();
			}

			activity.sendLine(fullLine, printerType);
			String footFormat = "%-13d %4s %13s";
			// Prints the payment count left-aligned and the rounded total right-aligned, with " --
			// " between them.
			activity.sendLine(
					String.format(footFormat, filteredPayments.size(), " -- ", AppUtils.formatRounded(totAmt)),
					printerType);

			activity.sendLine(fullLine, printerType);
			activity.sendBytes(PrinterCommands.setAlignment(1), printerType);

			if (!bank1.equals(""))
				activity.sendLine(bank1, printerType);

			if (!bank2.equals(""))
				activity.sendLine(bank2, printerType);

			if (!bank3.equals(""))
				activity.sendLine(bank3, printerType);

			if (!bank4.equals(""))
				activity.sendLine(bank4, printerType);

			// Feeds blank lines after the last bank line.
			activity.sendLine("\n\n", printerType);
		} catch (Exception e) {
			// A failure partway through leaves the lines already sent on the printer and is only
			// logged, with no message to the user.
			e.printStackTrace();
		}
	}
}
