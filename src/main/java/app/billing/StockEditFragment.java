/*
 * Builds a form for adding a stock entry or, when the arguments ask for it, editing one, and then
 * writes it through the stock DAO. onCreate reads the arguments, and onCreateView inflates and
 * wires the layout. onViewCreated then starts DataLoadTask, which fills the category, product and
 * unit lists in the background; only after it finishes does setupAdapters attach adapters and
 * apply the starting selections. Spinner selections copy ids and names into fields through
 * onItemSelected, and picking a category reloads the product list. Saving validates the form,
 * copies those fields into the shared stockData object and either updates it or inserts it under
 * the next stock id.
 */
package app.billing;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.adapter.CategorySpinnerAdapter;
import app.adapter.ProductSpinnerAdapter2;
import app.adapter.StringSpinnerAdapter;
import app.billing2.Category;
import app.billing2.Product;
import app.billing2.Product2;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;

/**
 * Acts as its own click and item-selected listener, so one onClick and one onItemSelected must
 * tell the views apart by id or by spinner identity.
 */
public class StockEditFragment  extends BaseFileFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private View rootView = null;

    private EditText stockEdit;
    private EditText priceEdit;
    private Spinner categorySpinner;
    private  Spinner productSpinner;
    private  Spinner unitSpinner;
    private Button saveButton;
    private  StringSpinnerAdapter unitAdapter;
    private CategorySpinnerAdapter categoryAdapter;
    private ProductSpinnerAdapter2 productAdapter;
    /**
     * Index 0 of both lists holds a placeholder with id -1, so a selected position of 0 means
     * nothing is chosen; validateInput relies on this.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private ArrayList<Product> products = new ArrayList<>();
    private  ArrayList<String> units;
    /**
     * Hold the current selection. unitPosition doubles as the stored unit id, and its default of 1
     * preselects the second entry of the units array. Both ids stay at -1 until a selection or the
     * edited entry sets them.
     */
    private int unitPosition = 1,  categoryId = -1, productId = -1;
    private String categoryName = "", unitName = "", productName = "";
    private double price = 0, stockQuantity = 0;
    /**
     * Replaced in onCreate by the entry decoded from the arguments; onClick fills this same object
     * and passes it to the DAO.
     */
    private Product2 stockData = new Product2();
    private Category selectCategoryItem = new Category();
    private Product selectProductItem = new Product();
    /**
     * Set only when the product spinner reports a selection; onClick reads its image URL when
     * saving.
     */
    private Product currentProduct;

    /**
     * Computed by DataLoadTask in update mode and applied in setupAdapters; otherwise both stay 0,
     * which is the placeholder.
     */
    private int categoryPosition = 0, productPosition = 0;

    // 1 means an existing stock entry is being updated
    private int operationType = 3;

    /**
     * Registers on the views that bindViews found, so bindViews must run first; onCreateView calls
     * them in that order.
     */
    private void setListeners() {
        try {
            categorySpinner.setOnItemSelectedListener(this);
            productSpinner.setOnItemSelectedListener(this);
            unitSpinner.setOnItemSelectedListener(this);
            saveButton.setOnClickListener(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        try {
            stockEdit = (EditText)view.findViewById(R.id.edt_stock);
            priceEdit = (EditText)view.findViewById(R.id.edt_stock_price);
            categorySpinner = (Spinner)view.findViewById(R.id.sp_category);
            productSpinner = (Spinner)view.findViewById(R.id.sp_product);
            unitSpinner = (Spinner)view.findViewById(R.id.sp_unit);
            saveButton = (Button)view.findViewById(R.id.btn_save);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs from onPostExecute after the lists are filled, so every adapter starts with its data
     * and units is no longer null.
     */
    private void setupAdapters() {
        try {
            categoryAdapter = new CategorySpinnerAdapter(getActivity(), R.id.tv_item, categories);
            categorySpinner.setAdapter(categoryAdapter);
            // Posted so the width is read after the spinner has been measured, which makes the
            // drop-down as wide as the spinner.
            categorySpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    categorySpinner.setDropDownWidth(categorySpinner.getMeasuredWidth());
                }
            });

            productAdapter = new ProductSpinnerAdapter2(getActivity(), R.id.tv_item, products);
            productSpinner.setAdapter(productAdapter);
            productSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    productSpinner.setDropDownWidth(productSpinner.getMeasuredWidth());
                }
            });

            unitAdapter = new StringSpinnerAdapter(getActivity(), R.id.tv_item, units);
            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.post(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    unitSpinner.setDropDownWidth(unitSpinner.getMeasuredWidth());
                }
            });

            // In update mode the form is prefilled and category and product are locked, so only
            // stock, price and unit can change.
            if (operationType == 1) {
                ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_stock));
                saveButton.setText(getString(R.string.UPDATE));
                stockEdit.setText(AppUtils.formatDecimal(stockQuantity));
                priceEdit.setText(AppUtils.formatDecimal(price));
                categorySpinner.setEnabled(false);
                categorySpinner.setClickable(false);
                productSpinner.setEnabled(false);
                productSpinner.setClickable(false);
            }
            // Selections are applied after the adapters are attached. Each one fires
            // onItemSelected, which copies the chosen item's id and name into the fields.
            categorySpinner.setSelection(categoryPosition);

            Logger.debug("position : " + productPosition);

            productSpinner.setSelection(productPosition);
            unitSpinner.setSelection(unitPosition);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs every check rather than stopping at the first one, so all errors show together. A
     * category or product at position 0 fails. A stock value that is empty, ".", "0" or "0.00"
     * fails. Text that parseDouble cannot read throws, is caught, and gives false without an error
     * message.
     */
    private boolean validateInput() {
        try {
            boolean isValid = true;

            if (categorySpinner.getSelectedItemPosition() <= 0) {
                AppUtils.showSpinnerError(categorySpinner, getString(R.string.plz_select_category));
                isValid = false;
            }

            if (productSpinner.getSelectedItemPosition() <= 0){
                AppUtils.showSpinnerError(productSpinner, getString(R.string.plz_select_product));
                isValid = false;
            }

            if (TextUtils.isEmpty(stockEdit.getText().toString()) || stockEdit.getText().toString().equals(".")){
                stockEdit.setError(getString(R.string.plz_enter_stock));
                isValid = false;
            }
            else if (Double.parseDouble(stockEdit.getText().toString()) == 0){
                stockEdit.setError(getString(R.string.plz_enter_stock));
                isValid = false;
            }

            return isValid;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the view exists, because onPostExecute needs the spinners that
        // onCreateView bound.
        new DataLoadTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // Without arguments the defaults stay: operationType 3 and an empty Product2. Any
                // value other than 1 takes the add path in onClick.
                operationType = getArguments().getInt("operation_type");
                stockData = (Product2) AppUtils.fromJson(getArguments().getString("stock_data"), Product2.class);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_save) {
                try {
                    // Nothing is read from the fields or saved unless every check passes.
                    if (validateInput()) {
                        AppUtils.hideKeyboardFromView(view, getActivity());

                        stockQuantity = Double.parseDouble(stockEdit.getText().toString());
                        // An empty price field is stored as 0; any other text is parsed, so a lone
                        // "." throws and lands in the catch below with the error toast.
                        price = priceEdit.getText().toString().equals("") ? 0 : Double.parseDouble(priceEdit.getText().toString());

                        stockData.setProductId(productId);
                        stockData.setCategoryId(categoryId);
                        stockData.setProductName(productName);
                        stockData.setCategoryName(categoryName);
                        stockData.setStock(stockQuantity);
                        // A new or edited entry starts with its remaining stock equal to the
                        // entered quantity.
                        stockData.setStockRemaining(stockQuantity);
                        stockData.setStockPrice(price);
                        // The saved unit id is the spinner position, so it matches a unit only
                        // while the units array keeps its order.
                        stockData.setUnitId(unitPosition);
                        stockData.setUnitName(unitName);

                        stockData.setImageUrl(currentProduct.getImageUrl());

                        // Updating keeps the id, date and other values that came with stockData
                        // from the arguments, and it shows no toast.
                        if (operationType == 1){
                            MainActivity.getStockDao(getActivity()).update(stockData);
                            getActivity().onBackPressed();
                        }
                        else {
                            // The creation time is stored as text in day/month/year
                            // hour:minute:second form.
                            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date date = new Date();
                            String time = dateFormat.format(date);
                            stockData.setDate(time);

                            // The new id is one past the largest stored id, so a maximum of 4
                            // gives 5. A negative result stops the insert and shows the error
                            // toast instead.
                            int id = MainActivity.getStockDao(getActivity()).getMaxStockId();

                            if (id > -1){
                                id = id + 1;
                                Logger.debug("id : " + id);
                                stockData.setStockId(id);
                                MainActivity.getStockDao(getActivity()).insert(stockData);
                                AppUtils.showToast(getActivity(), getString(R.string.stock_saved_successfully));
                                getActivity().onBackPressed();
                            }
                            else {
                                AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
                catch (Exception e){
                    // Any failure while saving, including a parse error, is reported with a toast
                    // and leaves the screen open.
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Spinners are told apart by identity, and i indexes the list that backs each one.
            if (adapterView == unitSpinner) {
                unitPosition = i;
                unitName = units.get(i);
            }
            else if (adapterView == categorySpinner) {
                Category category = categories.get(i);
                categoryId = category.getCategoryId();
                categoryName = category.getCategoryName();

                // Choosing a category rebuilds the product list as a fresh placeholder plus that
                // category's products and hands it to the adapter, so the product spinner shows
                // only that category.
                Product selectProduct = new Product();
                selectProduct.setProductName(getString(R.string.select_product));
                selectProduct.setProductId(-1);

                products.clear();
                products.add(selectProduct);
                products.addAll(MainActivity.getProductDao(getActivity()).getProductsByCategory(categoryId));
                productAdapter.setItems(products);
            }
            else if (adapterView == productSpinner) {
                // Reads the product at i only when the list has entries; an empty list leaves the
                // product fields unchanged.
                if (products.size() > 0) {
                    Product p = products.get(i);
                    currentProduct = p;
                    productId = p.getProductId();
                    productName = p.getProductName();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            // Also sets the add-stock header, locks the drawer and marks the stocks menu entry;
            // setupAdapters later swaps the header text in update mode.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_stock, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.add_stock));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuStocksText);
            bindViews(rootView);
            setListeners();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so the inflated layout is not held after the view is gone.
        rootView = null;
    }

    /**
     * Fills categories, products and units. In update mode it also copies stockData into the
     * selection fields and finds their positions. The Boolean result is not read, since
     * onPostExecute calls setupAdapters either way.
     */
    private class DataLoadTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                selectCategoryItem.setCategoryName(getString(R.string.select_category));
                selectCategoryItem.setCategoryId(-1);

                categories.clear();
                categories.add(selectCategoryItem);
                categories.addAll(MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name"));

                selectProductItem.setProductName(getString(R.string.select_product));
                selectProductItem.setProductId(-1);

                products.clear();
                products.add(selectProductItem);
                // categoryId is still -1 here in add mode, so the list holds the placeholder plus
                // whatever the DAO returns for that id.
                products.addAll(MainActivity.getProductDao(getActivity()).getProductsByCategory(categoryId));

                units = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.units)));

                if (operationType == 1){
                    productId = stockData.getProductId();
                    productName = stockData.getProductName();
                    categoryId = stockData.getCategoryId();
                    categoryName = stockData.getCategoryName();
                    stockQuantity = stockData.getStock();
                    price = stockData.getStockPrice();
                    unitPosition = stockData.getUnitId();
                    unitName = stockData.getUnitName();


                    // Finds the category's index in the placeholder-first list. With a
                    // placeholder, id 7 and id 9, a categoryId of 9 gives position 2. No match
                    // leaves position 0.
                    for (int i = 0; i < categories.size(); i++){
                        if (categories.get(i).getCategoryId() == categoryId){
                            categoryPosition = i;
                            break;
                        }
                    }

                    // Reloads the products for the edited entry's category so that productPosition
                    // indexes the same list the spinner will show.
                    products.clear();
                    products.add(selectProductItem);
                    products.addAll(MainActivity.getProductDao(getActivity()).getProductsByCategory(categoryId));
                    // the adapter is only created once loading has finished
                    if (productAdapter != null) {
                        productAdapter.setItems(products);
                    }

                    for (int i = 0; i < products.size(); i++){
                        if (products.get(i).getProductId() == productId){
                            productPosition = i;
                            break;
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after loading, where touching the spinners and adapters is
            // allowed.
            setupAdapters();
        }
    }
}
