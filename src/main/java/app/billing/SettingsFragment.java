/*
 * Settings screen that shows each option stored in the AppSettings singleton through switches,
 * spinners, text fields and dialogs, and writes each user change straight back. When the view is
 * created, a background task builds the spinner adapters from string-array resources. Then
 * findViews, populateViews and bindListeners run in that order, so listeners only see user edits.
 * Taps open edit dialogs, Bluetooth device pickers or document pickers. The picker results return
 * through onActivityResult, keyed by request code, where CSV import replaces table contents, a .db
 * file is restored or backed up, and the build*Rows methods supply export rows. Export writes the
 * same CSV headers that import checks, so the two sides must change together.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;

import app.adapter.StringSpinnerAdapter;
import app.billing.db.DatabaseHelper;
import app.billing2.Category;
import app.billing2.Product;
import app.billing2.Product2;
import app.databinding.FragmentSettingsBinding;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.LocaleHelper;
import app.util.Logger;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.DeviceListActivity;
import com.alrelix.developer.biller.MainActivity;
import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The fragment is its own click, item-selected and checked-changed listener, so onClick,
 * onItemSelected and onCheckedChanged each dispatch on a view id or a view instance. A new control
 * needs two things: a registration in bindListeners and a matching branch in the handler that
 * receives it.
 */
public class SettingsFragment extends BaseFileFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These are the request codes for the document pickers opened through openDocument and
     * createDocument, and onActivityResult switches on them. Each field is final and set from a
     * literal, which makes it a constant expression that can serve as a case label. They differ
     * from 4 and 5, the codes used for the weighing-scale and printer device pickers.
     */
    private final int requestCodeImportCategory = 1001;
    private final int requestCodeImportProducts = 1002;
    private final int requestCodeImportStock = 1003;
    private final int requestCodeRestore = 1004;
    private final int requestCodeExportCategory = 1005;
    private final int requestCodeExportProducts = 1006;
    private final int requestCodeExportStock = 1007;
    private final int requestCodeBackup = 1008;

    /**
     * Root of the inflated binding. It is set in onCreateView and cleared in onDestroyView.
     * LoadSettingsDataTask searches under it once loading ends, so the view lookups only work
     * while this view exists.
     */
    private View rootView = null;

    private TextView exportCategoryText;
    private TextView exportProductsText;
    private TextView exportStockText;
    private TextView importCategoryText;
    private TextView importProductsText;
    private TextView importStockText;
    private TextView clearDbText;
    private TextView restoreText;
    private TextView backupText;
    TextView barcodeLengthText;
    TextView gstNumberText;
    private TextView languageText;
    private TextView weighingScaleText;
    private TextView printerText;
    private TextView billPrintTypeText;
    TextView printCountText;
    private TextView headerFooterText;
    /**
     * Holds the document URI last returned for an import, restore or backup. Each of those cases
     * assigns it before reading it, so nothing carries over from one request to the next.
     */
    private Uri selectedFileUri;
    private Spinner connectSpinner;
    private Spinner unitSpinner;
    private Spinner roundingSpinner;
    private Spinner weightColorSpinner;
    private Spinner nameBarcodeSpinner;
    private Spinner discountSpinner;
    private Spinner cartItemUpdationSpinner;
    private Spinner labelPrintTypeSpinner;
    private Spinner orientationSpinner;
    /**
     * Built off the main thread by LoadSettingsDataTask and attached to their spinners in
     * populateViews. They stay null until that task has run.
     */
    private StringSpinnerAdapter connectionTypeAdapter;
    private StringSpinnerAdapter scaleUnitAdapter;
    private StringSpinnerAdapter roundingAdapter;
    /**
     * Unlike the other adapters, this one is created fresh each time the language dialog opens,
     * wrapping whatever languageNames holds at that moment.
     */
    private StringSpinnerAdapter languageAdapter;
    private StringSpinnerAdapter weightColorAdapter;
    private StringSpinnerAdapter nameBarcodeAdapter;
    private StringSpinnerAdapter discountAdapter;
    private StringSpinnerAdapter cartItemAdapter;
    private StringSpinnerAdapter labelPrintAdapter;
    private StringSpinnerAdapter orientationAdapter;
    private LinearLayout barcodeLengthLayout;
    private LinearLayout gstNumberLayout;
    private LinearLayout languageLayout;
    private LinearLayout weighingScaleLayout;
    private LinearLayout printerLayout;
    private LinearLayout billPrintTypeLayout;
    private LinearLayout printCountLayout;
    private LinearLayout barcodePrefixLayout;
    private LinearLayout clearDbLayout;
    private SwitchCompat barcodePrefixSwitch;
    private SwitchCompat stockUpdationSwitch;
    private SwitchCompat stockNotAvailableSwitch;
    private SwitchCompat hsnCompulsorySwitch;
    private SwitchCompat productImageSwitch;
    private EditText dividerEditText;
    private EditText heightEditText;
    private EditText widthEditText;
    private EditText hriPositionEditText;
    private EditText barcodeTypeEditText;
    private EditText productsExpiryEditText;
    private EditText currencyEditText;
    private EditText barcodePrefixEditText;
    /**
     * Shared by the import and restore cases of onActivityResult. Each case replaces it with a new
     * dialog, and its posted work dismisses whichever dialog the field holds when that work runs.
     */
    private ProgressDialog progressDialog;
    private FragmentSettingsBinding binding;
    /**
     * Starts empty and is replaced with the language_type array by LoadSettingsDataTask.
     * populateViews indexes it with the stored language index, and the language dialog wraps it in
     * an adapter, so the array order is the meaning of every stored language index.
     */
    private ArrayList<String> languageNames = new ArrayList<>();

    public SettingsFragment() {
    }

    /**
     * Builds the category CSV export: a header of the three column names the category import
     * checks exactly, then one row per category ordered by category_id. If the DAO call throws,
     * the exception is printed and the list comes back with only the header row.
     */
    private List<String[]> buildCategoryRows() {
        List<String[]> rows = new ArrayList<>();
        try {
            rows.add(new String[]{"category_id", "user_id", "category_name"});
            // Numeric ids become text by concatenating an empty string, and the import turns
            // column 0 back into an int with parseInt.
            List<Category> categoryList = MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_id");
            for (Category category : categoryList) {
                rows.add(
                        new String[]{category.getCategoryId() + "", category.getUserId() + "", category.getCategoryName()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Builds product export rows with 21 columns, in the exact order the product import reads them
     * back by position. A column added here needs a matching header name check and setter in the
     * import case. A failure part way through returns the header plus whatever rows were already
     * added.
     */
    private List<String[]> buildProductRows() {
        List<String[]> rows = new ArrayList<>();
        try {
            rows.add(new String[]{"product_id", "category_id", "user_id", "product_name", "category_name", "price", "qty", "unit_id", "unit_name",
                    "image_url", "stock", "stock_price", "hsn", "cgst", "sgst", "igst", "is_gst_included", "is_igst_applicable", "gst_amount", "gst_slab",
                    "barcode"});
            // Products are written sorted by product_id. Numbers, flags and the barcode become
            // text through concatenation with an empty string.
            List<Product> productList = MainActivity.getProductDao(getActivity()).getAllSortedBy("product_id");
            for (Product product : productList) {
                rows.add(
                        new String[]{product.getProductId() + "", product.getCategoryId() + "", product.getUserId() + "", product.getProductName(),
                                product.getCategoryName(), product.getPrice() + "",
                                product.getQty() + "", product.getUnitId() + "", product.getUnitName(), product.getImageUrl(), product.getStock() + "",
                                product.getStockPrice() + "", product.getHsn(),
                                product.getCgst() + "", product.getSgst() + "", product.getIgst() + "", product.getIsGstIncluded() + "",
                                product.getIsIgstApplicable() + "", product.getGstAmount() + "", product.getGstSlab() + "",
                                product.getBarcode() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Builds stock export rows with the 13 columns the stock import expects, in the same order.
     * Entries come from getAll with no sort requested here. The date is written as whatever
     * getDate returns, concatenated to text.
     */
    private List<String[]> buildStockRows() {
        List<String[]> rows = new ArrayList<>();
        try {
            rows.add(new String[]{"stock_id", "product_id", "category_id", "user_id", "product_name", "category_name", "unit_id", "unit_name",
                    "image_url", "stock", "stock_price", "date", "stock_remaining"});
            List<Product2> stockList = MainActivity.getStockDao(getActivity()).getAll();
            for (Product2 product2 : stockList) {
                rows.add(
                        new String[]{product2.getStockId() + "", product2.getProductId() + "", product2.getCategoryId() + "", product2.getUserId() + "",
                                product2.getProductName(), product2.getCategoryName(),
                                product2.getUnitId() + "", product2.getUnitName(), product2.getImageUrl(), product2.getStock() + "",
                                product2.getStockPrice() + "", product2.getDate() + "",
                                product2.getStockRemaining() + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Runs after populateViews has set the initial values. As a result, the setChecked and setText
     * calls made while filling the screen don't reach onCheckedChanged or the text watchers, and
     * nothing is written back into AppSettings. A null view, for example after findViews failed,
     * throws here and leaves every listener after it unattached.
     */
    private void bindListeners() {
        try {
            barcodeLengthLayout.setOnClickListener(this);
            gstNumberLayout.setOnClickListener(this);
            languageLayout.setOnClickListener(this);
            weighingScaleLayout.setOnClickListener(this);
            printerLayout.setOnClickListener(this);
            billPrintTypeLayout.setOnClickListener(this);
            printCountLayout.setOnClickListener(this);
            headerFooterText.setOnClickListener(this);

            restoreText.setOnClickListener(this);
            backupText.setOnClickListener(this);

            exportCategoryText.setOnClickListener(this);
            exportProductsText.setOnClickListener(this);
            exportStockText.setOnClickListener(this);
            importCategoryText.setOnClickListener(this);
            importProductsText.setOnClickListener(this);
            importStockText.setOnClickListener(this);
            clearDbText.setOnClickListener(this);

            // The auto-connect switch is reached through the data binding rather than a field
            // filled by findViews. onCheckedChanged handles it under the id
            // sw_auto_connect_bluetooth.
            binding.autoConnectSwitch.setOnCheckedChangeListener(this);
            barcodePrefixSwitch.setOnCheckedChangeListener(this);
            stockUpdationSwitch.setOnCheckedChangeListener(this);
            stockNotAvailableSwitch.setOnCheckedChangeListener(this);
            hsnCompulsorySwitch.setOnCheckedChangeListener(this);
            productImageSwitch.setOnCheckedChangeListener(this);

            // Each EditText gets its own watcher instance holding that field. The watcher picks
            // the setting to write by comparing its field to the fragment's fields by identity.
            dividerEditText.addTextChangedListener(new SettingsTextWatcher(dividerEditText));
            heightEditText.addTextChangedListener(new SettingsTextWatcher(heightEditText));
            widthEditText.addTextChangedListener(new SettingsTextWatcher(widthEditText));
            hriPositionEditText.addTextChangedListener(new SettingsTextWatcher(hriPositionEditText));
            barcodeTypeEditText.addTextChangedListener(new SettingsTextWatcher(barcodeTypeEditText));
            productsExpiryEditText.addTextChangedListener(new SettingsTextWatcher(productsExpiryEditText));
            currencyEditText.addTextChangedListener(new SettingsTextWatcher(currencyEditText));
            barcodePrefixEditText.addTextChangedListener(new SettingsTextWatcher(barcodePrefixEditText));

            // All nine spinners share one listener. onItemSelected tells them apart by comparing
            // the reporting view with each field.
            connectSpinner.setOnItemSelectedListener(this);
            unitSpinner.setOnItemSelectedListener(this);
            roundingSpinner.setOnItemSelectedListener(this);
            weightColorSpinner.setOnItemSelectedListener(this);
            nameBarcodeSpinner.setOnItemSelectedListener(this);
            discountSpinner.setOnItemSelectedListener(this);
            cartItemUpdationSpinner.setOnItemSelectedListener(this);
            labelPrintTypeSpinner.setOnItemSelectedListener(this);
            orientationSpinner.setOnItemSelectedListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each view under the given root and stores it in a field. It must run before
     * populateViews and bindListeners, which use these fields without null checks. An exception,
     * such as one from a null root, stops the lookups at that point and leaves the remaining
     * fields null.
     */
    private void findViews(View view) {
        try {
            restoreText = view.findViewById(R.id.tv_restore);
            backupText = view.findViewById(R.id.tv_backup);

            exportCategoryText = view.findViewById(R.id.tv_export_category);
            exportProductsText = view.findViewById(R.id.tv_export_products);
            exportStockText = view.findViewById(R.id.tv_export_stock);
            importCategoryText = view.findViewById(R.id.tv_import_category);
            importProductsText = view.findViewById(R.id.tv_import_products);
            importStockText = view.findViewById(R.id.tv_import_stock);
            clearDbText = view.findViewById(R.id.tv_clear_db);
            barcodeLengthText = view.findViewById(R.id.tv_barcode_length);

            barcodeLengthLayout = view.findViewById(R.id.lnr_barcode_length);
            gstNumberLayout = view.findViewById(R.id.lnr_gst_number);
            languageLayout = view.findViewById(R.id.lnr_language);
            weighingScaleLayout = view.findViewById(R.id.lnr_weighing_scale);
            printerLayout = view.findViewById(R.id.lnr_printer);
            billPrintTypeLayout = view.findViewById(R.id.lnr_bill_print_type);
            printCountLayout = view.findViewById(R.id.lnr_print_count);
            clearDbLayout = view.findViewById(R.id.lnr_clear_db);
            barcodePrefixLayout = view.findViewById(R.id.lnr_barcode_prefix);

            barcodePrefixSwitch = view.findViewById(R.id.sw_barcode_prefix);
            stockUpdationSwitch = view.findViewById(R.id.sw_stock_updation);
            stockNotAvailableSwitch = view.findViewById(R.id.sw_stock_not_available);
            hsnCompulsorySwitch = view.findViewById(R.id.sw_hsn_compulsory);
            productImageSwitch = view.findViewById(R.id.sw_product_image);

            dividerEditText = view.findViewById(R.id.edt_divider);
            heightEditText = view.findViewById(R.id.edt_height);
            widthEditText = view.findViewById(R.id.edt_width);
            hriPositionEditText = view.findViewById(R.id.edt_hri_position);
            barcodeTypeEditText = view.findViewById(R.id.edt_barcode_type);
            productsExpiryEditText = view.findViewById(R.id.edt_products_expiry);
            currencyEditText = view.findViewById(R.id.edt_currency);
            barcodePrefixEditText = view.findViewById(R.id.edt_barcode_prefix);

            gstNumberText = view.findViewById(R.id.tv_gst_number);
            languageText = view.findViewById(R.id.tv_language);
            weighingScaleText = view.findViewById(R.id.tv_weighing_scale);
            printerText = view.findViewById(R.id.tv_printer);
            billPrintTypeText = view.findViewById(R.id.tv_bill_print_type);
            printCountText = view.findViewById(R.id.tv_print_count);
            headerFooterText = view.findViewById(R.id.tv_header_footer);

            connectSpinner = view.findViewById(R.id.sp_connect);
            unitSpinner = view.findViewById(R.id.sp_unit);
            roundingSpinner = view.findViewById(R.id.sp_rounding);
            weightColorSpinner = view.findViewById(R.id.sp_weight_color);
            nameBarcodeSpinner = view.findViewById(R.id.sp_name_barcode);
            discountSpinner = view.findViewById(R.id.sp_discount);
            cartItemUpdationSpinner = view.findViewById(R.id.sp_cart_item_updation);
            labelPrintTypeSpinner = view.findViewById(R.id.sp_label_print_type);
            orientationSpinner = view.findViewById(R.id.sp_orientation_type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current AppSettings values into the views. Everything sits in one try block, so
     * an exception anywhere skips every assignment after it, including the clear-database
     * visibility at the end. One such exception is a stored language index outside languageNames.
     */
    private void populateViews() {
        try {
            // The prefix input row is shown only while the prefix switch is on. onCheckedChanged
            // applies the same rule to later toggles.
            barcodePrefixSwitch.setChecked(AppSettings.getInstance().isBarcodePrefixEnabled());

            if (barcodePrefixSwitch.isChecked()) {
                barcodePrefixLayout.setVisibility(View.VISIBLE);
            } else {
                barcodePrefixLayout.setVisibility(View.GONE);
            }

            // The stock-not-available switch depends on stock updation. While updation is on, the
            // switch is enabled and shows its stored value; otherwise it is disabled and shown
            // unchecked. The stored value is not touched here, because no listener is attached
            // yet.
            stockUpdationSwitch.setChecked(AppSettings.getInstance().isStockUpdationEnabled());

            if (stockUpdationSwitch.isChecked()) {
                stockNotAvailableSwitch.setEnabled(true);
                stockNotAvailableSwitch.setChecked(AppSettings.getInstance().isStockNotAvailableEnabled());
            } else {
                stockNotAvailableSwitch.setEnabled(false);
                stockNotAvailableSwitch.setChecked(false);
            }

            hsnCompulsorySwitch.setChecked(AppSettings.getInstance().isHsnCompulsory());

            productImageSwitch.setChecked(AppSettings.getInstance().isProductImageEnabled());

            connectSpinner.setAdapter(connectionTypeAdapter);
            // Spinner selections are stored as positions in the adapter's string array. Reordering
            // a resource array therefore changes what each saved index means.
            connectSpinner.setSelection(AppSettings.getInstance().getConnectionType());
            // Posted so it runs after layout, when getMeasuredWidth returns the spinner's real
            // width. setDropDownWidth needs API 16, hence the TargetApi annotation. The same
            // post-after-layout step follows each spinner below.
            connectSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    connectSpinner.setDropDownWidth(connectSpinner.getMeasuredWidth());
                }
            });

            unitSpinner.setAdapter(scaleUnitAdapter);
            unitSpinner.setSelection(AppSettings.getInstance().getUnitIndex());
            unitSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    unitSpinner.setDropDownWidth(unitSpinner.getMeasuredWidth());
                }
            });

            roundingSpinner.setAdapter(roundingAdapter);
            roundingSpinner.setSelection(AppSettings.getInstance().getRoundingIndex());
            roundingSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    roundingSpinner.setDropDownWidth(roundingSpinner.getMeasuredWidth());
                }
            });

            weightColorSpinner.setAdapter(weightColorAdapter);
            weightColorSpinner.setSelection(AppSettings.getInstance().getWeightColorIndex());
            weightColorSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    weightColorSpinner.setDropDownWidth(weightColorSpinner.getMeasuredWidth());
                }
            });

            nameBarcodeSpinner.setAdapter(nameBarcodeAdapter);
            nameBarcodeSpinner.setSelection(AppSettings.getInstance().getNameBarcodeIndex());
            nameBarcodeSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    nameBarcodeSpinner.setDropDownWidth(nameBarcodeSpinner.getMeasuredWidth());
                }
            });

            discountSpinner.setAdapter(discountAdapter);
            discountSpinner.setSelection(AppSettings.getInstance().getDiscountIndex());
            discountSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    discountSpinner.setDropDownWidth(discountSpinner.getMeasuredWidth());
                }
            });

            cartItemUpdationSpinner.setAdapter(cartItemAdapter);
            cartItemUpdationSpinner.setSelection(AppSettings.getInstance().getCartItemUpdationIndex());
            cartItemUpdationSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    cartItemUpdationSpinner.setDropDownWidth(cartItemUpdationSpinner.getMeasuredWidth());
                }
            });

            labelPrintTypeSpinner.setAdapter(labelPrintAdapter);
            labelPrintTypeSpinner.setSelection(AppSettings.getInstance().getLabelPrintTypeIndex());
            labelPrintTypeSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    labelPrintTypeSpinner.setDropDownWidth(labelPrintTypeSpinner.getMeasuredWidth());
                }
            });

            orientationSpinner.setAdapter(orientationAdapter);
            // Only two positions exist. A stored SENSOR_LANDSCAPE shows position 0, and any other
            // stored orientation shows position 1, which onItemSelected stores as SENSOR_PORTRAIT.
            orientationSpinner.setSelection(AppSettings.getInstance().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? 0 : 1);
            orientationSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    orientationSpinner.setDropDownWidth(orientationSpinner.getMeasuredWidth());
                }
            });

            // Reads the auto-connect flag before the switch has a listener, so setting it here
            // does not store it again.
            binding.autoConnectSwitch.setChecked(AppSettings.getInstance().isAutoConnectBluetooth());

            // Name and address appear on two lines, in the same format onActivityResult uses after
            // a device is picked.
            weighingScaleText.setText(
                    AppSettings.getInstance().getWeighingScaleName() + "\n" + AppSettings.getInstance().getWeighingScaleAddress());
            printerText.setText(AppSettings.getInstance().getPrinterName() + "\n" + AppSettings.getInstance().getPrinterAddress());

            gstNumberText.setText(AppSettings.getInstance().getGstNumber());
            billPrintTypeText.setText(AppSettings.getInstance().getBillPrintType());
            // Print count and barcode length are numbers, turned into label text by concatenating
            // an empty string.
            printCountText.setText(AppSettings.getInstance().getPrintCount() + "");
            barcodeLengthText.setText(AppSettings.getInstance().getBarcodeLength() + "");

            dividerEditText.setText(AppSettings.getInstance().getDivider());
            // The stored divider is also the field's hint, so a cleared field still shows the last
            // saved divider. The divider watcher ignores empty text, so that value also stays
            // stored.
            dividerEditText.setHint(AppSettings.getInstance().getDivider());
            heightEditText.setText(AppSettings.getInstance().getHeight() + "");
            widthEditText.setText(AppSettings.getInstance().getWidth() + "");
            hriPositionEditText.setText(AppSettings.getInstance().getHriPosition() + "");
            barcodeTypeEditText.setText(AppSettings.getInstance().getBarcodeType() + "");
            productsExpiryEditText.setText(AppSettings.getInstance().getProductsExpiry() + "");
            // Currency and prefix are trimmed only for display. The watchers later store the
            // field's text as typed, spaces included.
            currencyEditText.setText(AppSettings.getInstance().getCurrency().trim());
            barcodePrefixEditText.setText(AppSettings.getInstance().getBarcodePrefix().trim());
            // The stored language index picks the display name directly. It must be a valid
            // position in the language_type array, or this line throws and the clear-database
            // visibility below is never set.
            languageText.setText(languageNames.get(AppSettings.getInstance().getLanguageIndex()));

            // The clear-database row is hidden once this flag is false. The clear-database action
            // sets it false after wiping the data.
            if (AppSettings.getInstance().isClearDbVisible()) {
                clearDbLayout.setVisibility(View.VISIBLE);
            } else {
                clearDbLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the spinner contents from resources in the background, then builds the screen. It
     * starts on each onViewCreated. It keeps its own progressDialog, separate from the fragment
     * field of the same name, so this dialog and the import dialogs never dismiss each other.
     */
    private class LoadSettingsDataTask extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog keeps the user off the half-built screen until views are
            // found, filled and bound.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Every adapter uses the tv_item view id and a mutable ArrayList copy of its
                // string array. If any call throws, the exception is printed and every adapter
                // after that point stays null.
                connectionTypeAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.connection_type))));

                scaleUnitAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.scale_units))));

                roundingAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.rounding_types))));

                // The list is replaced rather than filled in place, so the language dialog later
                // wraps this new list.
                languageNames = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.language_type)));

                weightColorAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.weight_color))));

                nameBarcodeAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.product_name_barcode))));

                discountAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.discount_type))));

                cartItemAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.cart_item_updation_type))));

                labelPrintAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.label_print_type))));

                orientationAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item,
                        new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.app_orientation_type))));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always false. onPostExecute only passes it on to super, so finishing
            // the task is what triggers the UI setup.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The three steps keep a fixed order: views are found, then filled from AppSettings,
            // then given listeners, so no listener reacts to the initial values. The progress
            // dialog is dismissed only after all three steps.
            MainActivity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    findViews(rootView);
                    populateViews();
                    bindListeners();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new task runs each time the view is created, so returning to this screen re-reads
        // every setting instead of reusing earlier values.
        new LoadSettingsDataTask().execute();
    }

    /**
     * Confirms before switching the bill print type to type_3. On YES it stores type_3, updates
     * the label, then calls resetGstFields on products and resetGst on the cart, so this choice
     * changes stored data as well as the setting. NO does nothing, leaving the earlier type in
     * place.
     */
    private void showWithoutGstConfirmation() {
        try {
            AppUtils.showConfirmDialog(getActivity(), getString(R.string.without_gst), getString(R.string.without_gst_confirmation), getString(R.string.YES),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                AppSettings.getInstance().setBillPrintType(getString(R.string.type_3));
                                billPrintTypeText.setText(getString(R.string.type_3));

                                // Products are reset before the cart. A failure in either call is
                                // printed, but the type has already been saved by then.
                                MainActivity.getProductDao(getActivity()).resetGstFields();
                                MainActivity.getCartDao(getActivity()).resetGst();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, getString(R.string.NO), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits the barcode length in a one-field dialog limited to two characters. SAVE is built with
     * no listener and given one in onShow, so a failed parse keeps the dialog open. For input 12,
     * the value 12 is stored and shown. For empty input, parseInt throws, the error is printed,
     * and nothing is saved.
     */
    public void showBarcodeLengthDialog() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.barcode_length));
            alertDialogBuilder.setMessage(null);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.row_edittext, null);
            alertDialogBuilder.setView(dialogView);

            // row_edittext supplies the single edt_item field reused by the barcode length, GST
            // number and print count dialogs.
            final EditText input = dialogView.findViewById(R.id.edt_item);
            input.setHint(getString(R.string.barcode_length));
            input.setText(AppSettings.getInstance().getBarcodeLength() + "");
            input.setGravity(Gravity.CENTER);
            // Places the cursor after the prefilled value so typing appends to it.
            input.setSelection(input.getText().length());

            // Two characters cap the text at values such as 99. The length itself is enforced by
            // AppUtils.setMaxLength.
            AppUtils.setMaxLength(input, 2);

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            // The buttons exist only once the dialog is shown, so their handlers are set in
            // onShow. A handler set there replaces the default behaviour of dismissing on every
            // click.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // Trimmed first, so surrounding spaces such as " 12 " still parse
                                // to 12.
                                String barcodeLength = input.getText().toString().trim();

                                // The setting is saved before the label changes and the dialog
                                // closes. If parseInt throws, none of the three steps runs.
                                AppSettings.getInstance().setBarcodeLength(Integer.parseInt(barcodeLength));
                                barcodeLengthText.setText(barcodeLength);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same dialog pattern as the barcode length, but accepts any text. The trimmed input,
     * even an empty one, is stored and shown, and the dialog closes.
     */
    public void showGstNumberDialog() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.gst_number));
            alertDialogBuilder.setMessage(null);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.row_edittext, null);
            alertDialogBuilder.setView(dialogView);

            final EditText input = dialogView.findViewById(R.id.edt_item);
            input.setHint(getString(R.string.gst_number));
            input.setText(AppSettings.getInstance().getGstNumber() + "");
            input.setGravity(Gravity.CENTER);
            input.setSelection(input.getText().length());

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // No format check is made, so whatever the user types, trimmed,
                                // becomes the GST number.
                                String gstNumber = input.getText().toString().trim();

                                AppSettings.getInstance().setGstNumber(gstNumber);
                                gstNumberText.setText(gstNumber);
                                dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the results started from this fragment, but only for RESULT_OK; a cancelled picker
     * does nothing. Codes 4 and 5 come back from DeviceListActivity, and the named codes come back
     * from the document pickers. The whole switch sits in a try, so a failure in one case is
     * printed and the method ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {

                    case 4:
                        if (resultCode != Activity.RESULT_OK)
                            return;
                        try {
                            // Name and address are read from the result extras and stored
                            // together, then shown on two lines the way populateViews shows them.
                            // A result without extras throws here and is caught, leaving the
                            // stored device unchanged.
                            String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                            String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                            AppSettings.getInstance().setWeighingScaleName(name);
                            AppSettings.getInstance().setWeighingScaleAddress(address);
                            weighingScaleText.setText(name + "\n" + address);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case 5:
                        if (resultCode != Activity.RESULT_OK)
                            return;
                        try {
                            String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
                            String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                            // Works like the weighing-scale case, but stores the printer's name
                            // and address.
                            AppSettings.getInstance().setPrinterName(name);
                            AppSettings.getInstance().setPrinterAddress(address);
                            printerText.setText(name + "\n" + address);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case requestCodeImportCategory:
                        // Each import case shows a non-cancelable dialog and posts the work 100 ms
                        // later instead of running it inline. This method returns first, so the
                        // dialog can appear before the import starts. The posted runnable
                        // dismisses the dialog whatever the outcome.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle(getString(R.string.importing));
                        progressDialog.show();

                        MainActivity.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The picked URI comes from the result intent captured by the
                                    // runnable, so the runnable reads it when it runs rather than
                                    // when the result arrives.
                                    selectedFileUri = data.getData();

                                    String filePath = selectedFileUri.getPath();

                                    // A file is accepted when its URI path contains .csv anywhere,
                                    // compared in lower case. A path ending in Category.CSV
                                    // passes. A path with no .csv gets the file-not-found toast,
                                    // and nothing is read.
                                    if (filePath.toLowerCase().contains(".csv")) {
                                        List<String[]> rows = AppUtils.readCsvFile(requireActivity(), selectedFileUri);
                                        // An empty file yields no rows and ends without any toast;
                                        // the dialog is still dismissed.
                                        if (rows.size() > 0) {
                                            // The first row must hold the exported column names.
                                            String[] categoryColumns = rows.get(0);

                                            // The header must be exactly the three names
                                            // buildCategoryRows writes, in that order. Any other
                                            // header leaves the tables as they were and shows the
                                            // try-again toast.
                                            if (categoryColumns.length == 3 && categoryColumns[0].equals("category_id") && categoryColumns[1]
                                                    .equals("user_id") && categoryColumns[2].equals("category_name")) {
                                                // Every row is read before the old rows go, so a bad row leaves them as they were.
                                                List<Integer> categoryIds = new ArrayList<>();
                                                for (int i = 1; i < rows.size(); i++) {
                                                    String[] category = rows.get(i);
                                                    // Each row is printed to standard output. Reading
                                                    // category[2] here also makes a row with fewer than
                                                    // three fields throw before anything is deleted.
                                                    System.out.println(
                                                            category[0] + " # " + category[1] + " #  " + category[2]);
                                                    categoryIds.add(Integer.parseInt(category[0]));
                                                }

                                                // Importing categories clears the product and cart
                                                // tables too, not only categories, so products must
                                                // be imported again afterwards.
                                                MainActivity.getCategoryDao(getActivity()).deleteAll();
                                                MainActivity.getProductDao(getActivity()).deleteAll();
                                                MainActivity.getCartDao(getActivity()).deleteAll();

                                                // Row i pairs with categoryIds.get(i - 1) because
                                                // the id list skips the header. insert receives only
                                                // that id and the name from column 2.
                                                for (int i = 1; i < rows.size(); i++) {
                                                    MainActivity.getCategoryDao(getActivity())
                                                            .insert(categoryIds.get(i - 1), rows.get(i)[2]);
                                                }

                                                // Success is reported only after every row was
                                                // inserted without throwing.
                                                AppUtils.showToast(getActivity(), getString(R.string.import_success));

                                            } else {
                                                AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                            }

                                        }

                                    } else {
                                        AppUtils.showLongToast(getActivity(), getString(R.string.file_not_exists_try_again));
                                    }

                                } catch (Exception e) {
                                    // A failure while parsing leaves the tables untouched. A
                                    // failure during the inserts leaves the rows inserted so far.
                                    // Either way the try-again toast appears.
                                    e.printStackTrace();
                                    AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 100);

                        break;

                    case requestCodeImportProducts:
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle(getString(R.string.importing));
                        progressDialog.show();

                        MainActivity.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    selectedFileUri = data.getData();

                                    String filePath = selectedFileUri.getPath();

                                    if (filePath.toLowerCase().contains(".csv")) {
                                        List<String[]> rows = AppUtils.readCsvFile(requireActivity(), selectedFileUri);
                                        if (rows.size() > 0) {

                                            // Without premium, files of 20 or more rows are refused.
                                            if (!AppSettings.getInstance().isPremium() && rows.size() >= 20) {
                                                // The count includes the header row. A file with a
                                                // header and 19 products has 20 rows and is refused;
                                                // a header and 18 products passes. The message is
                                                // formatted with 20.
                                                AppUtils.showMessageDialog(getActivity(), getString(R.string.alert),
                                                        String.format(getString(R.string.max_product_limit), 20));
                                            } else {

                                                // The header must match the 21 names
                                                // buildProductRows writes, in order, because the
                                                // parse below reads every field by position.
                                                String[] productColumns = rows.get(0);

                                                if (productColumns.length == 21 && productColumns[0].equals("product_id") && productColumns[1]
                                                        .equals("category_id") && productColumns[2].equals("user_id") && productColumns[3]
                                                            .equals("product_name") && productColumns[4].equals("category_name") && productColumns[5]
                                                                .equals("price") && productColumns[6].equals("qty") && productColumns[7].equals("unit_id")
                                                        && productColumns[8].equals("unit_name") && productColumns[9].equals("image_url") && productColumns[10]
                                                                .equals("stock") && productColumns[11].equals("stock_price") && productColumns[12]
                                                                .equals("hsn") && productColumns[13].equals("cgst") && productColumns[14].equals("sgst")
                                                        && productColumns[15].equals("igst") && productColumns[16].equals("is_gst_included") && productColumns[17]
                                                                .equals("is_igst_applicable") && productColumns[18].equals("gst_amount") && productColumns[19]
                                                                .equals("gst_slab") && productColumns[20].equals("barcode")) {
                                                    // Every row is read before the old rows go, so a bad row leaves them as they were.
                                                    List<Product> products = new ArrayList<>();
                                                    for (int i = 1; i < rows.size(); i++) {
                                                        String[] product = rows.get(i);
                                                        System.out.println(
                                                                product[0] + " # " + product[1] + " #  " + product[2]);

                                                        // Each field is parsed by position. A blank or
                                                        // non-numeric value in a numeric column throws
                                                        // NumberFormatException, which reaches the outer
                                                        // catch before any table is cleared.
                                                        Product mProduct = new Product();
                                                        mProduct.setProductId(Integer.parseInt(product[0]));
                                                        mProduct.setCategoryId(Integer.parseInt(product[1]));
                                                        mProduct.setUserId(Integer.parseInt(product[2]));
                                                        mProduct.setProductName(product[3]);
                                                        mProduct.setCategoryName(product[4]);
                                                        mProduct.setPrice(Double.parseDouble(product[5]));
                                                        mProduct.setQty(Double.parseDouble(product[6]));
                                                        mProduct.setUnitId(Integer.parseInt(product[7]));
                                                        mProduct.setUnitName(product[8]);
                                                        mProduct.setImageUrl(product[9]);
                                                        mProduct.setStock(Double.parseDouble(product[10]));
                                                        mProduct.setStockPrice(Double.parseDouble(product[11]));
                                                        mProduct.setHsn(product[12]);
                                                        mProduct.setCgst(Double.parseDouble(product[13]));
                                                        mProduct.setSgst(Double.parseDouble(product[14]));
                                                        mProduct.setIgst(Double.parseDouble(product[15]));
                                                        // The two GST flags and the slab are parsed as
                                                        // integers, so they must be whole numbers in the
                                                        // file. Price, quantity, stock, stock price and the
                                                        // tax amounts accept decimals.
                                                        mProduct.setIsGstIncluded(Integer.parseInt(product[16]));
                                                        mProduct.setIsIgstApplicable(Integer.parseInt(product[17]));
                                                        mProduct.setGstAmount(Double.parseDouble(product[18]));
                                                        mProduct.setGstSlab(Integer.parseInt(product[19]));
                                                        mProduct.setBarcode(product[20]);
                                                        products.add(mProduct);
                                                    }

                                                    // Products and the cart are cleared, but categories
                                                    // and stock are kept. Stock entries that already
                                                    // match an imported product stay as they are.
                                                    MainActivity.getProductDao(getActivity()).deleteAll();
                                                    MainActivity.getCartDao(getActivity()).deleteAll();

                                                    for (Product mProduct : products) {
                                                        // Each product is inserted with the id from the
                                                        // file, so imported ids replace the old ones
                                                        // exactly.
                                                        MainActivity.getProductDao(getActivity()).insertProduct(mProduct);

                                                        // Products without a stock entry get an empty one.
                                                        if (!MainActivity.getStockDao(getActivity())
                                                                .exists(mProduct.getProductName(), mProduct.getCategoryId())) {
                                                            // Existence is checked by product name and category
                                                            // id, not product id. A new entry has zero stock,
                                                            // zero remaining and zero price, copies the
                                                            // product's unit and image, and is dated now in
                                                            // dd/MM/yyyy HH:mm:ss form.
                                                            Product2 stock2 = new Product2();
                                                            stock2.setProductId(mProduct.getProductId());
                                                            stock2.setCategoryId(mProduct.getCategoryId());
                                                            stock2.setProductName(mProduct.getProductName());
                                                            stock2.setCategoryName(mProduct.getCategoryName());
                                                            stock2.setStock(0);
                                                            stock2.setStockRemaining(0);
                                                            stock2.setStockPrice(0);
                                                            stock2.setUnitId(mProduct.getUnitId());
                                                            stock2.setUnitName(mProduct.getUnitName());
                                                            stock2.setImageUrl(mProduct.getImageUrl());
                                                            stock2.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));

                                                            // The id is one above the current maximum and is
                                                            // read again for every product, so entries added in
                                                            // this loop get consecutive ids. With a maximum of
                                                            // 41, the first new entry gets 42 and the next 43.
                                                            int idStock = MainActivity.getStockDao(getActivity()).getMaxStockId() + 1;

                                                            Logger.log("idStock : " + idStock);

                                                            stock2.setStockId(idStock);

                                                            MainActivity.getStockDao(getActivity()).insert(stock2);
                                                        }
                                                    }

                                                    AppUtils.showToast(getActivity(), getString(R.string.import_success));

                                                } else {
                                                    AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                                }
                                            }

                                        }

                                    } else {
                                        AppUtils.showLongToast(getActivity(), getString(R.string.file_not_exists_try_again));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                            }
                        }, 100);

                        break;

                    case requestCodeImportStock:
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle(getString(R.string.importing));
                        progressDialog.show();

                        MainActivity.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    selectedFileUri = data.getData();

                                    String filePath = selectedFileUri.getPath();

                                    if (filePath.toLowerCase().contains(".csv")) {
                                        List<String[]> rows = AppUtils.readCsvFile(requireActivity(), selectedFileUri);
                                        if (rows.size() > 0) {
                                            String[] stockColumns = rows.get(0);

                                            // The header must match the 13 names buildStockRows
                                            // writes, in the same order.
                                            if (stockColumns.length == 13 && stockColumns[0].equals("stock_id") && stockColumns[1]
                                                    .equals("product_id") && stockColumns[2].equals("category_id") && stockColumns[3].equals("user_id")
                                                    && stockColumns[4].equals("product_name") && stockColumns[5].equals("category_name") && stockColumns[6]
                                                            .equals("unit_id") && stockColumns[7].equals("unit_name") && stockColumns[8].equals("image_url") && stockColumns[9]
                                                            .equals("stock") && stockColumns[10].equals("stock_price") && stockColumns[11].equals("date")
                                                    && stockColumns[12].equals("stock_remaining")) {
                                                // Every row is read before the old rows go, so a bad row leaves them as they were.
                                                List<Product2> stocks = new ArrayList<>();
                                                for (int i = 1; i < rows.size(); i++) {
                                                    String[] stock = rows.get(i);
                                                    System.out.println(stock[0] + " # " + stock[1] + " #  " + stock[2]);

                                                    // Every column is parsed by position, including the
                                                    // stock id, so imported entries keep their ids. The
                                                    // date is stored as the text found in the file,
                                                    // without being parsed.
                                                    Product2 stock2 = new Product2();
                                                    stock2.setStockId(Integer.parseInt(stock[0]));
                                                    stock2.setProductId(Integer.parseInt(stock[1]));
                                                    stock2.setCategoryId(Integer.parseInt(stock[2]));
                                                    stock2.setUserId(Integer.parseInt(stock[3]));
                                                    stock2.setProductName(stock[4]);
                                                    stock2.setCategoryName(stock[5]);
                                                    stock2.setUnitId(Integer.parseInt(stock[6]));
                                                    stock2.setUnitName(stock[7]);
                                                    stock2.setImageUrl(stock[8]);
                                                    stock2.setStock(Double.parseDouble(stock[9]));
                                                    stock2.setStockPrice(Double.parseDouble(stock[10]));
                                                    stock2.setDate(stock[11]);
                                                    stock2.setStockRemaining(Double.parseDouble(stock[12]));
                                                    stocks.add(stock2);
                                                }

                                                // Stock import clears only the stock table; products
                                                // and categories are left as they are.
                                                MainActivity.getStockDao(getActivity()).deleteAll();

                                                for (Product2 stock2 : stocks) {
                                                    MainActivity.getStockDao(getActivity()).insert(stock2);
                                                }

                                                AppUtils.showToast(getActivity(), getString(R.string.import_success));

                                            } else {
                                                AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                            }

                                        }

                                    } else {
                                        AppUtils.showLongToast(getActivity(), getString(R.string.file_not_exists_try_again));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showLongToast(getActivity(), getString(R.string.import_try_again));
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 100);

                        break;

                    case requestCodeRestore:
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle(getString(R.string.restore));
                        progressDialog.show();

                        MainActivity.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectedFileUri = data.getData();

                                String filePath = selectedFileUri.getPath();

                                // A path containing .db in any case goes to
                                // AppUtils.restoreDatabase; anything else gets the file-not-found
                                // toast.
                                if (filePath.toLowerCase().contains(".db")) {
                                    AppUtils.restoreDatabase(requireActivity(), selectedFileUri);
                                } else {
                                    AppUtils.showLongToast(getActivity(), getString(R.string.file_not_exists_try_again));
                                }

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, 100);

                        break;

                    case requestCodeExportCategory:
                        // Export needs the URI of the document the user created, so a result
                        // without data returns early. Rows are read from the tables when the
                        // result arrives, so the file reflects the data at that moment.
                        if (data == null || data.getData() == null) return;
                        Uri exportCategoryUri = data.getData();
                        writeCsvToUri(exportCategoryUri, buildCategoryRows());
                        break;

                    case requestCodeExportProducts:
                        if (data == null || data.getData() == null) return;
                        Uri exportProductsUri = data.getData();
                        // Writes the 21-column product rows through the inherited writeCsvToUri.
                        writeCsvToUri(exportProductsUri, buildProductRows());
                        break;

                    case requestCodeExportStock:
                        if (data == null || data.getData() == null) return;
                        Uri exportStockUri = data.getData();
                        // Writes the 13-column stock rows to the chosen document.
                        writeCsvToUri(exportStockUri, buildStockRows());
                        break;

                    case requestCodeBackup:
                        if (data == null || data.getData() == null) return;
                        selectedFileUri = data.getData();
                        // Backup copies the database file, found by getDatabasePath for
                        // DatabaseHelper.DATABASE_NAME, to the document the user created.
                        String dbPath = getActivity().getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath();
                        AppUtils.copyFileToUri(requireActivity(), dbPath, selectedFileUri);
                        break;

                    default:
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits one header, four sub-headers and four footers in a single dialog. Each field starts
     * from its stored value. SAVE stores all nine texts as typed, with no trimming and empty text
     * allowed; CANCEL stores nothing.
     */
    public void showHeaderFooterDialog() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.set_header_footer));
            alertDialogBuilder.setMessage(null);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_header_footer, null);
            alertDialogBuilder.setView(dialogView);

            final EditText headerEditText = dialogView.findViewById(R.id.edt_header);
            final EditText subHeader1EditText = dialogView.findViewById(R.id.edt_sub_header1);
            final EditText subHeader2EditText = dialogView.findViewById(R.id.edt_sub_header2);
            final EditText subHeader3EditText = dialogView.findViewById(R.id.edt_sub_header3);
            final EditText subHeader4EditText = dialogView.findViewById(R.id.edt_sub_header4);
            final EditText footer1EditText = dialogView.findViewById(R.id.edt_footer1);
            final EditText footer2EditText = dialogView.findViewById(R.id.edt_footer2);
            final EditText footer3EditText = dialogView.findViewById(R.id.edt_footer3);
            final EditText footer4EditText = dialogView.findViewById(R.id.edt_footer4);

            headerEditText.setHint(getString(R.string.header));
            headerEditText.setText(AppSettings.getInstance().getHeader());

            subHeader1EditText.setHint(getString(R.string.sub_header1));
            subHeader1EditText.setText(AppSettings.getInstance().getSubHeader1());

            subHeader2EditText.setHint(getString(R.string.sub_header2));
            subHeader2EditText.setText(AppSettings.getInstance().getSubHeader2());

            subHeader3EditText.setHint(getString(R.string.sub_header3));
            subHeader3EditText.setText(AppSettings.getInstance().getSubHeader3());

            subHeader4EditText.setHint(getString(R.string.sub_header4));
            subHeader4EditText.setText(AppSettings.getInstance().getSubHeader4());

            footer1EditText.setHint(getString(R.string.footer1));
            footer1EditText.setText(AppSettings.getInstance().getFooter1());

            footer2EditText.setHint(getString(R.string.footer2));
            footer2EditText.setText(AppSettings.getInstance().getFooter2());

            footer3EditText.setHint(getString(R.string.footer3));
            footer3EditText.setText(AppSettings.getInstance().getFooter3());

            footer4EditText.setHint(getString(R.string.footer4));
            footer4EditText.setText(AppSettings.getInstance().getFooter4());

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // All nine values are stored, changed or not. None of them is shown
                            // elsewhere on this screen, so no label needs updating.
                            AppSettings.getInstance().setHeader(headerEditText.getText().toString());
                            AppSettings.getInstance().setSubHeader1(subHeader1EditText.getText().toString());
                            AppSettings.getInstance().setSubHeader2(subHeader2EditText.getText().toString());
                            AppSettings.getInstance().setSubHeader3(subHeader3EditText.getText().toString());
                            AppSettings.getInstance().setSubHeader4(subHeader4EditText.getText().toString());
                            AppSettings.getInstance().setFooter1(footer1EditText.getText().toString());
                            AppSettings.getInstance().setFooter2(footer2EditText.getText().toString());
                            AppSettings.getInstance().setFooter3(footer3EditText.getText().toString());
                            AppSettings.getInstance().setFooter4(footer4EditText.getText().toString());

                            dialog.dismiss();
                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the barcode length dialog's pattern without the two-character limit. A parsed number
     * is stored and shown. Text that parseInt rejects leaves the dialog open and the count
     * unchanged.
     */
    public void showPrintCountDialog() {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.print_count));
            alertDialogBuilder.setMessage(null);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.row_edittext, null);
            alertDialogBuilder.setView(dialogView);

            final EditText input = dialogView.findViewById(R.id.edt_item);
            input.setHint(getString(R.string.print_count));
            input.setText(AppSettings.getInstance().getPrintCount() + "");
            input.setGravity(Gravity.CENTER);
            input.setSelection(input.getText().length());

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                String printCount = input.getText().toString().trim();

                                // The count is saved before the label changes, so both show the
                                // same parsed number only when parsing succeeds.
                                AppSettings.getInstance().setPrintCount(Integer.parseInt(printCount));
                                printCountText.setText(printCount);
                                dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick a language from languageNames. SAVE stores the selected index and label,
     * then sets the code and locale for three positions: 0 gives en, 1 gives hi and 2 gives gu.
     * Any other position stores the index but leaves code and locale unchanged, and the activity
     * still restarts.
     */
    public void showLanguageDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.language));
            alertDialogBuilder.setMessage(getString(R.string.select_language));

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_language, null);
            alertDialogBuilder.setView(dialogView);

            final Spinner spinner = dialogView.findViewById(R.id.sp_language);
            // The dialog's adapter is stored in languageAdapter, replacing any adapter from an
            // earlier opening.
            spinner.setAdapter(
                    languageAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item, languageNames));
            // Preselects the stored language, which must be a valid position in languageNames.
            spinner.setSelection(AppSettings.getInstance().getLanguageIndex());
            spinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    spinner.setDropDownWidth(spinner.getMeasuredWidth());
                }
            });

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The index is taken from the selected item id, and the switch below
                            // treats it as a position in languageNames.
                            int selectedIndex = (int) spinner.getSelectedItemId();
                            AppSettings.getInstance().setLanguageIndex(selectedIndex);

                            // The label shows the chosen name at once, though the activity
                            // restarts right after.
                            languageText.setText(spinner.getSelectedItem().toString());

                            switch (selectedIndex) {
                                case 0:
                                    AppSettings.getInstance().setLanguageCode("en");
                                    LocaleHelper.setLocale(getActivity(), "en");
                                    break;

                                case 1:
                                    AppSettings.getInstance().setLanguageCode("hi");
                                    LocaleHelper.setLocale(getActivity(), "hi");
                                    break;

                                case 2:
                                    AppSettings.getInstance().setLanguageCode("gu");
                                    LocaleHelper.setLocale(getActivity(), "gu");
                                    break;

                            }

                            // Restart the main screen so the new locale is applied.
                            getActivity().finish();
                            startActivity(new Intent(getActivity(), MainActivity.class));
                            dialog.dismiss();
                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows three print types as radio buttons with preview images and preselects the stored one.
     * A stored value matching neither type_1 nor type_2 preselects type 3. SAVE stores type 1 or 2
     * directly; for type 3 it calls showWithoutGstConfirmation, which decides later whether the
     * type changes. The dialog closes either way.
     */
    public void showBillPrintTypeDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.bill_print_type));
            alertDialogBuilder.setMessage(null);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_print_type, null);
            alertDialogBuilder.setView(dialogView);

            final RadioButton type1Button = dialogView.findViewById(R.id.rb_print_type_1);
            final RadioButton type2Button = dialogView.findViewById(R.id.rb_print_type_2);
            final RadioButton type3Button = dialogView.findViewById(R.id.rb_print_type_3);

            ImageView type1Image = dialogView.findViewById(R.id.iv_print_type_1);
            ImageView type2Image = dialogView.findViewById(R.id.iv_print_type_2);
            ImageView type3Image = dialogView.findViewById(R.id.iv_print_type_3);

            // Glide loads each preview drawable center-cropped into its image view.
            Glide.with(getActivity()).load(R.drawable.type_1).centerCrop().into(type1Image);
            Glide.with(getActivity()).load(R.drawable.type_2).centerCrop().into(type2Image);
            Glide.with(getActivity()).load(R.drawable.type_3).centerCrop().into(type3Image);

            // The stored type is compared with the current-language strings type_1 and type_2, so
            // it matches only text saved from those same resources.
            if (AppSettings.getInstance().getBillPrintType().equals(getString(R.string.type_1))) {
                type1Button.setChecked(true);
                type2Button.setChecked(false);
                type3Button.setChecked(false);
            } else if (AppSettings.getInstance().getBillPrintType().equals(getString(R.string.type_2))) {
                type1Button.setChecked(false);
                type2Button.setChecked(true);
                type3Button.setChecked(false);
            } else {
                type1Button.setChecked(false);
                type2Button.setChecked(false);
                type3Button.setChecked(true);
            }

            // Each click unchecks the other two, so only the clicked type stays checked.
            type1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type2Button.setChecked(false);
                    type3Button.setChecked(false);
                }
            });

            type2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type1Button.setChecked(false);
                    type3Button.setChecked(false);
                }
            });

            type3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type1Button.setChecked(false);
                    type2Button.setChecked(false);
                }
            });

            alertDialogBuilder.setPositiveButton(getString(R.string.SAVE), null);

            alertDialogBuilder.setNegativeButton(getString(R.string.CANCEL), null);

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (type1Button.isChecked()) {
                                AppSettings.getInstance().setBillPrintType(getString(R.string.type_1));
                                billPrintTypeText.setText(getString(R.string.type_1));
                            } else if (type2Button.isChecked()) {
                                AppSettings.getInstance().setBillPrintType(getString(R.string.type_2));
                                billPrintTypeText.setText(getString(R.string.type_2));
                            } else {
                                // Type 3 is not saved here; only YES in the confirmation stores
                                // it.
                                showWithoutGstConfirmation();
                            }

                            dialog.dismiss();
                        }
                    });

                    negativeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each switch change to AppSettings, matched by view id. Once listeners are bound,
     * setChecked calls made in code also arrive here, which matters for the two stock switches.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try {
            switch (compoundButton.getId()) {
                case R.id.sw_barcode_prefix:
                    AppSettings.getInstance().setBarcodePrefixEnabled(isChecked);

                    // Hiding the row only hides the field; the stored prefix text is kept.
                    if (isChecked) {
                        barcodePrefixLayout.setVisibility(View.VISIBLE);
                    } else {
                        barcodePrefixLayout.setVisibility(View.GONE);
                    }
                    break;

                case R.id.sw_stock_updation:
                    AppSettings.getInstance().setStockUpdationEnabled(isChecked);

                    // Turning updation off unchecks the dependent switch. If that switch was on,
                    // the setChecked call comes back here as sw_stock_not_available and stores
                    // false, so turning updation on again shows it off. Turning updation on
                    // re-reads that stored value.
                    if (isChecked) {
                        stockNotAvailableSwitch.setEnabled(true);
                        stockNotAvailableSwitch.setChecked(AppSettings.getInstance().isStockNotAvailableEnabled());
                    } else {
                        stockNotAvailableSwitch.setEnabled(false);
                        stockNotAvailableSwitch.setChecked(false);
                    }
                    break;

                case R.id.sw_stock_not_available:
                    // Stored on its own; it only takes effect on screen while stock updation keeps
                    // the switch enabled.
                    AppSettings.getInstance().setStockNotAvailableEnabled(isChecked);
                    break;

                case R.id.sw_hsn_compulsory:
                    AppSettings.getInstance().setHsnCompulsory(isChecked);
                    break;

                case R.id.sw_product_image:
                    AppSettings.getInstance().setProductImageEnabled(isChecked);
                    break;

                case R.id.sw_auto_connect_bluetooth:
                    AppSettings.getInstance().setAutoConnectBluetooth(isChecked);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then dispatches on the tapped view's id. Restore, the three imports and
     * clearing the database go through a dialog first. Backup and the three exports open a
     * document-creation picker at once, with a timestamped name.
     */
    @Override
    public void onClick(View view) {
        try {
            AppUtils.hideKeyboardFromView(view, getActivity());

            switch (view.getId()) {
                case R.id.lnr_barcode_length:
                    showBarcodeLengthDialog();
                    break;

                case R.id.lnr_gst_number:
                    showGstNumberDialog();
                    break;

                case R.id.lnr_language:
                    showLanguageDialog();
                    break;

                case R.id.lnr_weighing_scale:
                    // The device picker opens only if MainActivity reports the Bluetooth
                    // permission. Otherwise the permission is requested with code 7 and no picker
                    // is started.
                    if (((MainActivity) getActivity()).hasPermission(ScreenTracker.bluetoothPermission)) {
                        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                        // Request code 4 routes the result to the weighing-scale case in
                        // onActivityResult; the printer below uses 5.
                        startActivityForResult(serverIntent, 4);

                    } else {
                        ((MainActivity) getActivity()).requestPermission(ScreenTracker.bluetoothPermission, 7);
                    }
                    break;

                case R.id.lnr_printer:
                    if (((MainActivity) getActivity()).hasPermission(ScreenTracker.bluetoothPermission)) {
                        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                        startActivityForResult(serverIntent, 5);

                    } else {
                        ((MainActivity) getActivity()).requestPermission(ScreenTracker.bluetoothPermission, 7);
                    }
                    break;

                case R.id.lnr_bill_print_type:
                    showBillPrintTypeDialog();
                    break;

                case R.id.lnr_print_count:
                    showPrintCountDialog();
                    break;

                case R.id.tv_clear_db:
                    // Clearing goes through AppUtils.showPasswordDialog. On YES the database is
                    // cleared, the option is hidden for later visits, and MainActivity logs out,
                    // in that order. NO does nothing.
                    AppUtils.showPasswordDialog(getActivity(), getString(R.string.clear_full_db), getString(R.string.delete_full_db_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        DatabaseHelper.getInstance(getActivity()).clearDatabase();
                                        AppSettings.getInstance().setClearDbVisible(false);
                                        ((MainActivity) getActivity()).logout();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    break;

                case R.id.tv_header_footer:
                    showHeaderFooterDialog();
                    break;

                case R.id.tv_restore:
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.restore), getString(R.string.restore_database_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The restore file is picked only after the user confirms, and
                                    // the result arrives as requestCodeRestore.
                                    openDocument(requestCodeRestore);
                                }
                            }, getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    break;

                case R.id.tv_backup:
                    // The inherited buildTimestampedName builds the file name from a base name and
                    // an extension. The extension matters because restore accepts only paths
                    // containing .db and import only paths containing .csv.
                    createDocument(buildTimestampedName("Database", ".db"), requestCodeBackup);
                    break;

                case R.id.tv_export_category:
                    // Export base names come from string resources, so the suggested file names
                    // follow the current language.
                    createDocument(buildTimestampedName(getString(R.string.category), ".csv"), requestCodeExportCategory);
                    break;

                case R.id.tv_export_products:
                    createDocument(buildTimestampedName(getString(R.string.product), ".csv"), requestCodeExportProducts);
                    break;

                case R.id.tv_export_stock:
                    createDocument(buildTimestampedName(getString(R.string.stock), ".csv"), requestCodeExportStock);
                    break;

                case R.id.tv_import_category:
                    // Each import asks before the picker opens, because a successful import
                    // deletes existing rows. The three import branches differ only in message and
                    // request code.
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.import_csv), getString(R.string.import_category_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openDocument(requestCodeImportCategory);
                                }
                            }, getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    break;

                case R.id.tv_import_stock:
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.import_csv), getString(R.string.import_stock_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openDocument(requestCodeImportStock);
                                }
                            }, getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    break;

                case R.id.tv_import_products:
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.import_csv), getString(R.string.import_product_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openDocument(requestCodeImportProducts);
                                }
                            }, getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the chosen position for whichever spinner reported it, matched by instance.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long row) {
        try {
            if (adapterView == unitSpinner) {
                AppSettings.getInstance().setUnitIndex(i);
                // Unit and rounding store the displayed label along with the position. Picking
                // position 2 stores 2 and the third string of that array.
                AppSettings.getInstance().setUnitName(unitSpinner.getSelectedItem().toString());
            } else if (adapterView == roundingSpinner) {
                AppSettings.getInstance().setRoundingIndex(i);
                AppSettings.getInstance().setRoundingName(roundingSpinner.getSelectedItem().toString());
            } else if (adapterView == connectSpinner) {
                AppSettings.getInstance().setConnectionType(i);
            } else if (adapterView == weightColorSpinner) {
                AppSettings.getInstance().setWeightColorIndex(i);
            } else if (adapterView == nameBarcodeSpinner) {
                AppSettings.getInstance().setNameBarcodeIndex(i);
            } else if (adapterView == discountSpinner) {
                AppSettings.getInstance().setDiscountIndex(i);
            } else if (adapterView == cartItemUpdationSpinner) {
                AppSettings.getInstance().setCartItemUpdationIndex(i);
            } else if (adapterView == labelPrintTypeSpinner) {
                AppSettings.getInstance().setLabelPrintTypeIndex(i);
            } else if (adapterView == orientationSpinner) {
                // Position 0 stores sensor landscape and any other position stores sensor
                // portrait. The stored value is then applied to the activity straight away.
                AppSettings.getInstance().setOrientation(
                        i == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                requireActivity().setRequestedOrientation(AppSettings.getInstance().getOrientation());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is stored when a spinner loses its selection; the last stored position stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Records this screen in ScreenTracker, inflates the layout through data binding, and sets the
     * MainActivity header, drawer and side-menu selection. The casts expect the host to be
     * MainActivity. Any failure is printed and rootView is returned as it stands, null if
     * inflation failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = getClass().getName();
            // The binding is kept because bindListeners and populateViews reach the auto-connect
            // switch through it.
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
            rootView = binding.getRoot();

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.settings));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuSettingsText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed hierarchy, so a LoadSettingsDataTask finishing
        // after this has no root to search.
        rootView = null;
    }

    /**
     * Stores an EditText's text in AppSettings after every edit, choosing the setting by the field
     * it was created with.
     */
    private class SettingsTextWatcher implements TextWatcher {
        private EditText editText;

        public SettingsTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Numeric fields store a fixed fallback when emptied: 50 for height, 3 for width,
                // 2 for HRI position, 4 for barcode type and 30 for product expiry. Clearing
                // height stores 50, and typing 8 stores 8. Text that parseInt rejects is printed
                // and leaves the last stored value.
                if (editText == heightEditText) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setHeight(Integer.parseInt(s.toString()));
                    } else {
                        AppSettings.getInstance().setHeight(50);
                    }
                } else if (editText == widthEditText) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setWidth(Integer.parseInt(s.toString()));
                    } else {
                        AppSettings.getInstance().setWidth(3);
                    }
                } else if (editText == hriPositionEditText) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setHriPosition(Integer.parseInt(s.toString()));
                    } else {
                        AppSettings.getInstance().setHriPosition(2);
                    }
                } else if (editText == barcodeTypeEditText) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setBarcodeType(Integer.parseInt(s.toString()));
                    } else {
                        AppSettings.getInstance().setBarcodeType(4);
                    }
                } else if (editText == productsExpiryEditText) {
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setProductsExpiry(Integer.parseInt(s.toString()));
                    } else {
                        AppSettings.getInstance().setProductsExpiry(30);
                    }
                } else if (editText == currencyEditText) {
                    // Currency and prefix are stored exactly as typed, including empty text and
                    // surrounding spaces.
                    AppSettings.getInstance().setCurrency(s.toString());
                } else if (editText == barcodePrefixEditText) {
                    AppSettings.getInstance().setBarcodePrefix(s.toString());
                } else if (editText == dividerEditText) {
                    // An emptied divider field is ignored, so the last non-empty divider stays
                    // stored.
                    if (!TextUtils.isEmpty(s.toString())) {
                        AppSettings.getInstance().setDivider(s.toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only the finished text is needed, so the other two callbacks do nothing.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
