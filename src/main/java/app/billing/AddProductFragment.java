/*
 * Runs a form screen that adds a new product or edits an existing one, including its category,
 * unit, price, quantity, GST rates, HSN code, barcode and picture. onCreate reads the mode and the
 * product JSON from the arguments, and onCreateView inflates and wires the views. onViewCreated
 * then starts a background task that loads the categories and units; when it finishes,
 * populateForm fills the spinners and fields. The spinner and checkbox callbacks keep the selected
 * category and unit and the enabled state of the GST fields up to date. On save, the form is
 * validated, the product and its cart and stock rows are written through the DAOs from
 * MainActivity, and the screen goes back.
 */
package app.billing;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import app.adapter.CategorySpinnerAdapter;
import app.adapter.StringSpinnerAdapter;
import app.billing2.Category;
import app.billing2.Product;
import app.billing2.Product2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.goldfieldtech.retailbarcode.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The fragment is itself the listener for the image view, the save button, both spinners and both
 * GST checkboxes, so each callback tells them apart by view id or by the parent view.
 */
public class AddProductFragment extends BaseFileFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Argument keys read in onCreate: an int mode and the product serialized as JSON.
     */
    private static final String OPERATION_TYPE = "operation_type";
    private static final String PRODUCT_DATA = "product_data";
    private View rootView = null;
    private CategorySpinnerAdapter categoryAdapter;
    private StringSpinnerAdapter unitAdapter;
    /**
     * Index 0 holds a placeholder category with id -1 and the real categories follow it, so a
     * spinner position is also an index into this list.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Stays null until LoadCategoriesTask builds it from the units string array.
     */
    private ArrayList<String> units;
    private Spinner categorySpinner;
    private Spinner unitSpinner;
    private ImageView productImage;
    private EditText nameField;
    private EditText rateField;
    private EditText quantityField;
    private EditText cgstField;
    private EditText sgstField;
    private EditText igstField;
    private EditText hsnField;
    private EditText barcodeField;
    private Button saveButton;
    private CheckBox gstIncludedCheck;
    private CheckBox gstSlabCheck;
    private CheckBox igstCheck;
    private Uri imageUri = null;
    private String imagePath = null;
    /**
     * Holds the unit spinner position, and that position is saved as the product's unit id; the
     * default of 1 selects the second unit for a new product.
     */
    private int unitPosition = 1;
    /**
     * A value of -1 means no category is chosen yet, and validateForm rejects any negative id.
     */
    private int categoryId = -1;
    private String categoryName = "";
    private String unitName = "";
    private String productName = "";
    private double rate = 0.0;
    private double quantity = 0.0;
    /**
     * In edit mode this is replaced by the product decoded from the arguments, so saving updates
     * that same object and keeps its product id.
     */
    private Product product = new Product();
    /**
     * Only the value 1 takes the edit paths; any other value, including the default 3, takes the
     * add paths.
     */
    private int operationType = 3;
    /**
     * Set only after a new picture is taken or picked, and on save only then is the temporary
     * image copied to a lasting file.
     */
    private boolean imageChanged = false;

    public AddProductFragment() {
    }

    /**
     * Must run after bindViews, because every field used here is null before that; any exception
     * is printed and not rethrown.
     */
    private void setListeners() {
        try {
            productImage.setOnClickListener(this);
            categorySpinner.setOnItemSelectedListener(this);
            unitSpinner.setOnItemSelectedListener(this);
            gstSlabCheck.setOnCheckedChangeListener(this);
            igstCheck.setOnCheckedChangeListener(this);
            saveButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view in the inflated layout; if one id is missing from it, that field stays
     * null and later calls on it throw.
     */
    private void bindViews(View rootView) {
        try {
            productImage = rootView.findViewById(R.id.iv_item);
            nameField = rootView.findViewById(R.id.edt_product_name);
            rateField = rootView.findViewById(R.id.edt_rate);
            quantityField = rootView.findViewById(R.id.edt_qty);
            cgstField = rootView.findViewById(R.id.edt_cgst);
            sgstField = rootView.findViewById(R.id.edt_sgst);
            igstField = rootView.findViewById(R.id.edt_igst);
            hsnField = rootView.findViewById(R.id.edt_hsn);
            barcodeField = rootView.findViewById(R.id.edt_barcode);
            categorySpinner = rootView.findViewById(R.id.sp_category);
            unitSpinner = rootView.findViewById(R.id.sp_unit);
            gstIncludedCheck = rootView.findViewById(R.id.cb_gst_included);
            gstSlabCheck = rootView.findViewById(R.id.cb_product_0_gst_slab);
            igstCheck = rootView.findViewById(R.id.cb_igst_applicable);
            saveButton = rootView.findViewById(R.id.btn_save);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from LoadCategoriesTask.onPostExecute, because it needs the filled categories and units
     * lists. It applies the product's values in edit mode or the defaults in add mode, and then
     * applies the GST type setting.
     */
    private void populateForm() {
        try {
            categoryAdapter = new CategorySpinnerAdapter(getActivity(), R.id.tv_item, categories);
            categorySpinner.setAdapter(categoryAdapter);
            // The post defers the call until the spinner has been laid out, so getMeasuredWidth
            // returns its real width and the drop-down matches it.
            categorySpinner.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    categorySpinner.setDropDownWidth(categorySpinner.getMeasuredWidth());
                }
            });

            unitAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item, units);
            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    unitSpinner.setDropDownWidth(unitSpinner.getMeasuredWidth());
                }
            });
            // Cleared on every fill, so an image the user picked before the form was refilled is
            // no longer treated as new.
            imageChanged = false;

            // Stays at 0, the placeholder, when the product's category id matches no loaded
            // category.
            int categoryPosition = 0;
            if (operationType == 1) {
                ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_product));
                saveButton.setText(getString(R.string.UPDATE));
                productName = product.getProductName();
                rate = product.getPrice();
                quantity = product.getQty();
                categoryId = product.getCategoryId();
                categoryName = product.getCategoryName();
                unitPosition = product.getUnitId();
                unitName = product.getUnitName();
                imagePath = product.getImageUrl();

                // Copies the stored values into the widgets; prices and rates pass through
                // AppUtils.formatDecimal.
                nameField.setText(productName);
                rateField.setText(AppUtils.formatDecimal(rate));
                quantityField.setText(AppUtils.formatDecimal(quantity));

                cgstField.setText(AppUtils.formatDecimal(product.getCgst()));
                sgstField.setText(AppUtils.formatDecimal(product.getSgst()));
                igstField.setText(AppUtils.formatDecimal(product.getIgst()));

                hsnField.setText(product.getHsn());
                barcodeField.setText(product.getBarcode());

                gstIncludedCheck.setChecked(product.getIsGstIncluded() == 1);

                // The zero-slab box is checked only when all three rates are zero, for example
                // cgst 0, sgst 0 and igst 0; any non-zero rate leaves it unchecked.
                gstSlabCheck.setChecked(!(product.getCgst() != 0 || product.getSgst() != 0 || product.getIgst() != 0));
                // Called directly because setChecked does not fire the listener when the state
                // does not change, and the field enabling must still match. The slab box is
                // handled before the IGST box because the slab branch resets the IGST box.
                onCheckedChanged(gstSlabCheck, gstSlabCheck.isChecked());

                igstCheck.setChecked(product.getIsIgstApplicable() == 1);
                onCheckedChanged(igstCheck, igstCheck.isChecked());


                // A path that starts with "R." is a drawable resource name resolved through
                // AppUtils.getDrawableResId; any other value goes to Glide as it is. Both cases
                // show the placeholder while loading and on error.
                if ((imagePath != null && imagePath.startsWith("R."))) {
                    Glide.with(getActivity()).load(AppUtils.getDrawableResId(getActivity(), imagePath))
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.place_holder)
                            .into(productImage);
                } else {
                    Glide.with(getActivity()).load(imagePath)
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.place_holder)
                            .into(productImage);
                }
                // Finds the spinner position of the product's category so the selection below
                // restores it.
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCategoryId() == categoryId) {
                        categoryPosition = i;
                        break;
                    }
                }
            } else {
                // Add-mode defaults: GST-inclusive on, slab off with empty rate fields, and IGST
                // off.
                gstIncludedCheck.setChecked(true);
                gstSlabCheck.setChecked(false);
                onCheckedChanged(gstSlabCheck, gstSlabCheck.isChecked());
                igstCheck.setChecked(false);
                onCheckedChanged(igstCheck, igstCheck.isChecked());
            }

            // Runs after both branches, so it overrides edit values too. When the GST type setting
            // equals type_3, GST-inclusive is turned off and the zero slab is forced on (the
            // listener zeroes the rates), and both boxes are locked.
            if (AppSettings.getInstance().getGstType().equals(getString(R.string.type_3))) {
                gstIncludedCheck.setChecked(false);
                gstSlabCheck.setChecked(true);
                gstIncludedCheck.setEnabled(false);
                gstSlabCheck.setEnabled(false);
            }
            // setSelection triggers onItemSelected, which sets unitName, categoryId and
            // categoryName. In add mode, position 0 leaves categoryId at -1 until the user picks a
            // category.
            unitSpinner.setSelection(unitPosition);
            categorySpinner.setSelection(categoryPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every rule without stopping at the first failure, so each bad field shows its own
     * error at once. Any exception makes it return false.
     */
    private boolean validateForm() {
        try {
            boolean status = true;
            if (categoryId < 0) {
                AppUtils.showSpinnerError(categorySpinner, getString(R.string.plz_select_category));
                AppUtils.showToast(getActivity(), getString(R.string.plz_select_category));
                status = false;
            }
            if (TextUtils.isEmpty(nameField.getText().toString())) {
                nameField.setError(getString(R.string.plz_enter_product_name));
                status = false;
            }

            if (TextUtils.isEmpty(rateField.getText().toString())) {
                rateField.setError(getString(R.string.plz_enter_rate));
                status = false;
            }

            if (TextUtils.isEmpty(quantityField.getText().toString())) {
                quantityField.setError(getString(R.string.plz_enter_qty));
                status = false;
            }

            // The three rate fields are required only when the zero slab is off. A lone "." is
            // refused as well as empty text, because it cannot be parsed as a number on save.
            if (!gstSlabCheck.isChecked()) {
                if (TextUtils.isEmpty(cgstField.getText().toString()) || cgstField.getText().toString().equals(".")) {
                    cgstField.setError(getString(R.string.plz_enter_cgst));
                    status = false;
                }
                if (TextUtils.isEmpty(sgstField.getText().toString()) || sgstField.getText().toString().equals(".")) {
                    sgstField.setError(getString(R.string.plz_enter_sgst));
                    status = false;
                }
                if (TextUtils.isEmpty(igstField.getText().toString()) || igstField.getText().toString().equals(".")) {
                    igstField.setError(getString(R.string.plz_enter_igst));
                    status = false;
                }
            }

            // The IGST field is checked here whenever IGST is off, whatever the slab state. The
            // listener normally fills it with "0" in that state.
            if (!igstCheck.isChecked()) {
                if (TextUtils.isEmpty(igstField.getText().toString()) || igstField.getText().toString().equals(".")) {
                    igstField.setError(getString(R.string.plz_enter_igst));
                    status = false;
                }
            }


            // HSN is mandatory only when the app setting asks for it.
            if (AppSettings.getInstance().isHsnRequired()) {
                if (TextUtils.isEmpty(hsnField.getText().toString())) {
                    hsnField.setError(getString(R.string.plz_enter_hsn));
                    status = false;
                }
            }

            // The barcode is required and may not be longer than the configured length. With a
            // length of 8, "123456789" (9 characters) is rejected, and shorter numbers are
            // zero-padded on save.
            if (TextUtils.isEmpty(barcodeField.getText().toString())) {
                barcodeField.setError(getString(R.string.plz_enter_barcode_number));
                status = false;
            } else if (barcodeField.getText().toString().length() > AppSettings.getInstance().getBarcodeLength()) {
                barcodeField.setError(String.format(getString(R.string.barcode_max_limit), AppSettings.getInstance().getBarcodeLength()));
                status = false;
            }

            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The load task starts only once the view exists, since its onPostExecute writes into the
     * bound widgets.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadCategoriesTask().execute();
    }

    /**
     * Request code 1 only asks for the CAMERA permission (code 6) on Android M and later. Codes
     * 1002 (camera) and 1001 (gallery) take effect only with RESULT_OK; any other code is just
     * passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermission(Manifest.permission.CAMERA, 6);
                    }
                    break;
                }
                default: {
                    super.onActivityResult(requestCode, resultCode, data);
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            switch (requestCode) {
                                // bitmap returned in the result extras
                                case 1002:
                                    // The camera returns a bitmap in the "data" extra; it is
                                    // written to a new temporary file, so imagePath always points
                                    // to a file this fragment created.
                                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                                    imagePath = AppUtils.saveBitmapToFile(bitmap, AppUtils.createTempImageFile(getActivity()).getAbsolutePath());
                                    Glide.with(getActivity()).load(imagePath)
                                            .placeholder(R.drawable.place_holder)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .error(R.drawable.place_holder)
                                            .into(productImage);
                                    // Marks the picture as new, so the save step copies it to a
                                    // lasting file.
                                    imageChanged = true;
                                    Logger.error("", "selected_image_path : " + imagePath);
                                    break;
                                // image picked by content uri
                                case 1001:
                                    // A gallery pick arrives as a content uri; its file-system
                                    // path is resolved first and logged.
                                    imageUri = data.getData();
                                    imagePath = AppUtils.getRealPathFromUri(getActivity(), imageUri);
                                    Logger.error("", "selected_image_path : " + imagePath);

                                    // On Android N and later the bitmap is decoded straight from
                                    // the uri; below N it is decoded from the resolved path. Both
                                    // cases re-save it to a temporary file.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        imagePath = AppUtils.saveBitmapToFile(AppUtils.loadBitmapFromUri(getActivity(), imageUri), AppUtils.createTempImageFile(getActivity()).getAbsolutePath());
                                    } else {
                                        imagePath = AppUtils.saveBitmapToFile(AppUtils.loadBitmapFromPath(imagePath), AppUtils.createTempImageFile(getActivity()).getAbsolutePath());
                                    }

                                    Glide.with(getActivity()).load(imagePath)
                                            .placeholder(R.drawable.place_holder)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .error(R.drawable.place_holder)
                                            .into(productImage);

                                    imageChanged = true;
                                    Logger.error("", "selected_image_path : " + imagePath);
                                    Logger.error("", "data : " + data.getData());
                                    break;
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without arguments the fragment stays in add mode with an empty Product. A decode failure is
     * printed and leaves the earlier values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                operationType = getArguments().getInt(OPERATION_TYPE);
                product = AppUtils.fromJson(getArguments().getString(PRODUCT_DATA), Product.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the system when a box is toggled, by populateForm and recursively by itself to
     * bring the rate fields in line with both boxes.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            // Slab on: all three rates become "0" and are locked, and the IGST box is unchecked
            // and disabled. Slab off: the product's rates are restored in edit mode or cleared in
            // add mode, then the IGST branch runs.
            case R.id.cb_product_0_gst_slab:
                cgstField.clearFocus();
                sgstField.clearFocus();
                igstField.clearFocus();

                // Only the CGST and SGST errors are cleared; an error on the IGST field stays
                // shown.
                cgstField.setError(null);
                sgstField.setError(null);

                cgstField.setEnabled(!isChecked);
                sgstField.setEnabled(!isChecked);
                igstField.setEnabled(!isChecked);
                igstCheck.setEnabled(!isChecked);
                if (isChecked) {
                    cgstField.setText("0");
                    sgstField.setText("0");
                    igstField.setText("0");
                    // This unchecking fires the IGST branch with false, but with the slab checked
                    // that branch does nothing, so the zeros and locked fields set here stay.
                    igstCheck.setChecked(false);
                } else {
                    if (operationType == 1) {
                        cgstField.setText(AppUtils.formatDecimal(product.getCgst()));
                        sgstField.setText(AppUtils.formatDecimal(product.getSgst()));
                        igstField.setText(AppUtils.formatDecimal(product.getIgst()));
                        igstCheck.setChecked(product.getIsIgstApplicable() == 1);
                        // Called directly because setChecked fires no callback if the state is
                        // unchanged, and the fields enabled at the top of this case must be
                        // narrowed again to match IGST.
                        onCheckedChanged(igstCheck, igstCheck.isChecked());
                    } else {
                        cgstField.setText("");
                        sgstField.setText("");
                        igstField.setText("");
                        igstCheck.setChecked(false);
                        onCheckedChanged(igstCheck, igstCheck.isChecked());
                    }
                }
                break;

            // IGST on: CGST and SGST are set to "0" and locked, and IGST stays editable with the
            // product's value in edit mode. IGST off: the reverse, with IGST forced to "0", but
            // only while the slab is off.
            case R.id.cb_igst_applicable:
                cgstField.clearFocus();
                sgstField.clearFocus();
                igstField.clearFocus();

                cgstField.setError(null);
                sgstField.setError(null);

                if (isChecked) {
                    cgstField.setText("0");
                    sgstField.setText("0");
                    // In edit mode the stored IGST rate is kept; in add mode the field is left
                    // empty for the user to fill.
                    igstField.setText((operationType == 1 ? AppUtils.formatDecimal(product.getIgst()) : ""));
                    cgstField.setEnabled(false);
                    sgstField.setEnabled(false);
                    igstField.setEnabled(true);
                } else {
                    if (!gstSlabCheck.isChecked()) {
                        cgstField.setText(operationType == 1 ? AppUtils.formatDecimal(product.getCgst()) : "");
                        sgstField.setText(operationType == 1 ? AppUtils.formatDecimal(product.getSgst()) : "");
                        igstField.setText("0");
                        cgstField.setEnabled(true);
                        sgstField.setEnabled(true);
                        igstField.setEnabled(false);
                    }
                }
                break;
        }
    }

    /**
     * A tap on the picture opens the image source chooser; a tap on save validates, stores and
     * leaves the screen. Each break inside the save case stops the save at that point.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_item:
                    showImageSourceDialog();
                    break;
                case R.id.btn_save:
                    try {
                        if (validateForm()) {
                            AppUtils.hideKeyboardFromView(v, getActivity());

                            try {
                                // Only a newly chosen image is copied from its temporary file to
                                // the file from AppUtils.createImageFile and announced to the
                                // media scanner. An IOException stops the save and shows a toast.
                                if (imageChanged) {
                                    if (imagePath != null) {
                                        imagePath = AppUtils.saveBitmapToFile(AppUtils.loadBitmapFromPath(imagePath), AppUtils.createImageFile().getAbsolutePath());
                                        AppUtils.scanMediaFile(getActivity(), imagePath);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                break;
                            }
                            productName = nameField.getText().toString();
                            // Validation checks only that rate and quantity are non-empty, so text
                            // such as "." throws NumberFormatException here; the inner catch then
                            // shows the generic error toast.
                            rate = Double.parseDouble(rateField.getText().toString());
                            quantity = Double.parseDouble(quantityField.getText().toString());

                            double cgst = Double.parseDouble(cgstField.getText().toString());
                            double sgst = Double.parseDouble(sgstField.getText().toString());
                            double igst = Double.parseDouble(igstField.getText().toString());

                            // The tax base is the IGST rate alone when IGST applies, or else cgst
                            // + sgst; for example, 9 and 9 pass 18 to calculateTax with the
                            // GST-inclusive flag and the rate.
                            double gstAmt = 0;
                            if (igstCheck.isChecked()) {
                                gstAmt = AppUtils.calculateTax(gstIncludedCheck.isChecked(), rate, igst);
                            } else {
                                gstAmt = AppUtils.calculateTax(gstIncludedCheck.isChecked(), rate, (cgst + sgst));
                            }

                            product.setCategoryId(categoryId);
                            product.setCategoryName(categoryName);
                            product.setProductName(productName);
                            product.setPrice(rate);
                            product.setQty(quantity);
                            product.setUnitId(unitPosition);
                            product.setUnitName(unitName);
                            product.setImageUrl(imagePath);
                            product.setIsGstIncluded(gstIncludedCheck.isChecked() ? 1 : 0);

                            // The rate fields are parsed again from the text, giving the same
                            // values as the locals above.
                            product.setCgst(Double.parseDouble(cgstField.getText().toString()));
                            product.setSgst(Double.parseDouble(sgstField.getText().toString()));
                            product.setIgst(Double.parseDouble(igstField.getText().toString()));
                            product.setHsn(hsnField.getText().toString());
                            product.setIsIgstApplicable(igstCheck.isChecked() ? 1 : 0);
                            product.setGstAmount(gstAmt);
                            // The slab field is always stored as 0.
                            product.setGstSlab(0);
                            // barcode
                            product.setBarcode(AppUtils.formatPadded(AppSettings.getInstance().getBarcodeLength(), Long.parseLong(barcodeField.getText().toString())));

                            // Edit mode: the name must not belong to a different product id. The
                            // product, its cart rows and its stock row are then updated with the
                            // same category, unit, name and image.
                            if (operationType == 1) {

                                if (MainActivity.getProductDao(getActivity()).isNameTakenByOtherProduct(productName, product.getProductId())) {
                                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.product_exists));
                                    break;
                                }
                                MainActivity.getProductDao(getActivity()).updateProduct(product);
                                MainActivity.getCartDao(getActivity()).updateByProductId(product);

                                Product2 product2 = MainActivity.getStockDao(getActivity()).getByProductId(product.getProductId());
                                product2.setCategoryId(categoryId);
                                product2.setProductName(productName);
                                product2.setCategoryName(categoryName);
                                product2.setUnitId(unitPosition);
                                product2.setUnitName(unitName);
                                product2.setImageUrl(imagePath);
                                MainActivity.getStockDao(getActivity()).update(product2);

                                // Goes back only after all three writes have run.
                                getActivity().onBackPressed();
                            } else {

                                // Add mode: the name must be unique within the chosen category.
                                if (MainActivity.getProductDao(getActivity()).isNameInCategory(productName, categoryId)) {
                                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.product_exists));
                                    break;
                                }

                                // The new id is the current maximum plus one, for example 41
                                // becomes 42; a result of -1 or below skips the insert and shows
                                // the error toast.
                                long id = MainActivity.getProductDao(getActivity()).getMaxProductId();
                                if (id > -1) {
                                    Logger.log("id : " + (id + 1));

                                    product.setProductId((int) id + 1);
                                    MainActivity.getProductDao(getActivity()).insertProduct(product);

                                    // A stock row is created only if none exists for this name and
                                    // category. It starts with zero stock, price and remaining
                                    // stock and is stamped with the current time in dd/MM/yyyy
                                    // HH:mm:ss form.
                                    if (!MainActivity.getStockDao(getActivity()).exists(productName, categoryId)) {
                                        Product2 product2 = new Product2();
                                        product2.setProductId(product.getProductId());
                                        product2.setCategoryId(categoryId);
                                        product2.setProductName(productName);
                                        product2.setCategoryName(categoryName);
                                        product2.setStock(0.0d);
                                        product2.setStockPrice(0.0d);
                                        product2.setStockRemaining(0.0d);
                                        product2.setUnitId(unitPosition);
                                        product2.setUnitName(unitName);
                                        product2.setImageUrl(imagePath);
                                        product2.setDate(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
                                        // The stock id is made the same way as the product id: the
                                        // current maximum plus one.
                                        int idStock = MainActivity.getStockDao(getActivity()).getMaxStockId();
                                        Logger.log("idStock : " + (idStock + 1));
                                        product2.setStockId((idStock + 1));
                                        MainActivity.getStockDao(getActivity()).insert(product2);
                                    }
                                    getActivity().onBackPressed();
                                } else {
                                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position indexes the same lists the adapters use. Category position 0 is the
     * placeholder, so it sets categoryId back to -1, which validation rejects.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == unitSpinner) {
                unitPosition = position;
                unitName = units.get(position);
            } else if (parent == categorySpinner) {
                Category category = categories.get(position);
                categoryId = category.getCategoryId();
                categoryName = category.getCategoryName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Inflates the layout without a parent, sets the header, locks the drawer and marks the
     * products menu item, then binds the views and attaches the listeners. If anything throws, the
     * exception is printed and rootView is returned as it stands.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            // Records this class name as the current screen in ScreenTracker.
            ScreenTracker.currentScreen = getClass().getName();
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_product, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.add_product));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuProductsText);

            bindViews(rootView);
            setListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the inflated view once the fragment's view is destroyed.
        super.onDestroyView();
        rootView = null;
    }

    /**
     * Loads the category and unit lists off the main thread and hands control to populateForm on
     * the main thread. Its Boolean result is always false and is not used.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, String, Boolean> {

        public LoadCategoriesTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Category category = new Category();
                category.setCategoryName(getString(R.string.select_category));
                category.setCategoryId(-1);

                // Clearing first keeps repeated runs, such as after the view is recreated, from
                // adding a second placeholder or duplicate categories.
                categories.clear();
                categories.add(category);
                // The categories follow the placeholder, sorted by the category_name column.
                categories.addAll(MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name"));
                // A new list is built on every run, so the adapter created in populateForm always
                // sees the latest units.
                units = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.units)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean booleanResult) {
            super.onPostExecute(booleanResult);

            // Runs on the main thread even if loading failed; populateForm then works with
            // whatever the lists hold.
            populateForm();
        }
    }
}
