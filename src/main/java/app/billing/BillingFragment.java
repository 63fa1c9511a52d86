/*
 * Runs a one-product checkout screen. The user picks a product from category tabs or a name
 * search, types or weighs a quantity and a rate, and one button press stores it as a cart line.
 * That line is then saved as a bill at once, stock is reduced and a label or receipt is printed.
 * LoadTask reads categories, products, units and any pending cart in the background, and only its
 * onPostExecute attaches the listeners, so user input is wired after the data exists. The tap
 * listener, the unit spinner, the scale callback and the text watchers all share the form state
 * (selectedProduct, the unit index and the quantity, rate and amount fields) and rewrite its
 * fields. addToCart, finishBill, deductStock, schedulePrint and printReceipt run as one chain that
 * needs MainActivity.activeCart and billDate set by the step before.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import app.adapter.CategoryPagerAdapter;
import app.adapter.HomeProductAdapter;
import app.adapter.HomeSpinnerAdapter;
import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;
import listener.WeightListener;
import app.billing2.Bill;
import app.billing2.Cart;
import app.billing2.CartItem;
import app.billing2.Category;
import app.billing2.Product;
import app.billing2.Product2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;
import app.util.TextEncoder;
import printer.PrinterCommands;

/**
 * Acts as its own spinner and click listener: onItemSelected serves the unit spinner and onClick
 * serves the clear, add-to-cart and checkout buttons.
 */
public class BillingFragment extends BaseFileFragment implements Spinner.OnItemSelectedListener, View.OnClickListener, BillPrintHelper {
    //region Variable Declaration
    private View rootView = null;
    /**
     * View references are assigned in bindViews from the inflated layout and stay null if
     * inflation throws.
     */
    private EditText searchEdit, amountEdit, qtyEdit, rateEdit;
    private TextView productNameText, recordNotFoundText, cartCountText;
    private Spinner unitSpinner;
    private LinearLayout searchLayout, pagerLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CategoryPagerAdapter pagerAdapter;
    private HomeProductAdapter productAdapter;
    private HomeSpinnerAdapter unitAdapter;
    private RelativeLayout floatingLayout;
    private FrameLayout floatingFrame;
    private ImageView clearButton, addToCartButton, checkoutButton, closeButton, searchButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Row id returned by the last cart insert; addToCart treats any value below 0 as a failed
     * insert.
     */
    long lastLineId = -1;
    /**
     * Filled by LoadTask from a string array; a spinner position indexes this list and is also
     * stored as the cart line's unit id.
     */
    private ArrayList<String> units; //list for unit text
    /**
     * The same list instance is handed to the product adapter, so searches clear and refill it in
     * place instead of assigning a new list.
     */
    private ArrayList<Product> filteredProducts = new ArrayList<>(); //products to show corresponding to search result
    private ArrayList<Product> allProducts = new ArrayList<>(); //all loaded products
    public ArrayList<Category> categories = new ArrayList<>();
    /**
     * tappedProduct is compared by reference with selectedProduct to spot a second tap on the same
     * product; resetForm clears both.
     */
    private Product tappedProduct = null, selectedProduct = null;
    /**
     * Replaced by a fresh CartItem on every successful validation in addToCart.
     */
    private CartItem pendingItem = new CartItem();
    private String selectedUnit; //selected unit to show on UI
    /**
     * quantityMode is read once here and again in setupListeners, and onScaleReading uses it to
     * convert weights; cartCount is computed by LoadTask and shown by updateCartView.
     */
    private int selectedUnitIndex = 0, quantityMode = AppSettings.getInstance().getQuantityMode(), cartCount = 0;
    /**
     * Number of prints made for the current bill; schedulePrint resets it to 0 and its runnable
     * counts up to the repeat setting.
     */
    int printCount = 0;
    /**
     * Last weight parsed by onScaleReading; a reading that does not parse leaves it at 0.
     */
    private double scaleWeight = 0.0;
    private long savedBillId = 0;
    /**
     * Set by finishBill just before printing, so printReceipt prints the same moment the bill was
     * stored with.
     */
    private Date billDate = new Date();

    /**
     * Handles product taps from the category pages and the search grid; only action 0 is acted on.
     */
    public ItemClickListener productClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position, Object data, int action) {
            try {
                if (action == 0) {
                    // Collapses search mode first, which also empties the search text through the
                    // close button's listener.
                    closeButton.performClick();
                    selectedProduct = (Product) data;

                    // Old validation errors are cleared so they do not stick to a new selection.
                    qtyEdit.setError(null);
                    rateEdit.setError(null);

                    // A second tap on the product already shown adds to its quantity instead of
                    // reloading the fields.
                    if (tappedProduct != null && tappedProduct == selectedProduct) {
                        double qty = 0;
                        // Empty text and a lone "." are skipped because Double.parseDouble would
                        // throw on them; the quantity then counts as 0.
                        if (!TextUtils.isEmpty(qtyEdit.getText()) && !qtyEdit.getText().toString().equals(".")) {
                            qty = Double.parseDouble(qtyEdit.getText().toString());
                        }
                        //if printer
                        if (MainActivity.bluetoothService != null && MainActivity.bluetoothService.isPrinterEnabled(0) && (unitSpinner.getSelectedItemPosition() == 0 || unitSpinner.getSelectedItemPosition() == 1)) {
                            //no need to change quantity
                        } else {
                            // Outside the weighed case (channel 0 enabled with unit 0 or 1), each
                            // repeat tap adds one base quantity: a field of 1 with a base of 0.5
                            // becomes 1.5.
                            qtyEdit.setText(AppUtils.formatDecimal(qty + selectedProduct.getQty()));
                            AppUtils.moveCursorToEnd(qtyEdit);
                        }
                        // The rate is refilled only when the field is empty, so a rate the user
                        // typed survives repeat taps.
                        if (rateEdit.getText().toString().equals("")) {
                            rateEdit.setText(AppUtils.formatDecimal(selectedProduct.getPrice()));
                            AppUtils.moveCursorToEnd(rateEdit);
                        }
                        AppUtils.hideKeyboardFromView(view, getActivity());
                    } else {
                        // The first tap on a product loads its price, quantity, unit and name into
                        // the form.
                        tappedProduct = (Product) data;
                        fillProductFields(view, selectedProduct);
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    };
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // onDestroyView compares against this value, so it must be written before the view can
            // be torn down.
            ScreenTracker.currentScreen = this.getClass().getName();
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.home));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).showWeightText();
            ((MainActivity) getActivity()).showConnectedStatusIcon();
            ((MainActivity) getActivity()).showReconnectIcon();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuHomeText);
            // Binding must finish before LoadTask's onPostExecute touches the fields.
            bindViews(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // LoadTask starts only once the view exists, because its onPreExecute and
            // onPostExecute use the activity and the bound views.
            new LoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        try {
            // The form and header icons are cleared only when another screen has already written
            // its name to ScreenTracker; while this screen is still recorded as current they are
            // left as they are.
            if (!ScreenTracker.currentScreen.equals(BillingFragment.class.getName())) {
                resetForm();
                ((MainActivity) getActivity()).hideSearchAndCloseIcons();
                ((MainActivity) getActivity()).hideWeightText();
                ((MainActivity) getActivity()).hideConnectedStatusIcon();
                ((MainActivity) getActivity()).hideReconnectIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
        // Dropping the root reference lets the old view hierarchy be collected.
        rootView = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The fragment listens only to the unit spinner, so other adapters are ignored.
            if (adapterView == unitSpinner) {
                selectedUnitIndex = position;
                selectedUnit = units.get(position);

                try {
                    if (selectedProduct != null) {
                        // With a product chosen and channel 0 enabled, units 0 and 1 take the
                        // quantity from the latest scale weight, and any other unit restores the
                        // product's base quantity.
                        if (MainActivity.bluetoothService != null && MainActivity.bluetoothService.isPrinterEnabled(0)) {
                            if (unitSpinner.getSelectedItemPosition() == 0 || unitSpinner.getSelectedItemPosition() == 1) {
                                double qty = AppUtils.convertUnit(AppSettings.getInstance().getQuantityMode(), unitSpinner.getSelectedItemPosition(), scaleWeight);
                                // A negative converted weight is shown as 0.
                                if (qty < 0)
                                    qty = 0;
                                // Concatenation uses Double.toString, unlike formatDecimal
                                // elsewhere, so 1 shows as "1.0" and 0.25 as "0.25".
                                qtyEdit.setText("" + qty);
                                AppUtils.moveCursorToEnd(qtyEdit);
                            } else {
                                qtyEdit.setText(AppUtils.formatDecimal(selectedProduct.getQty()));
                                AppUtils.moveCursorToEnd(qtyEdit);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden for every click before any button is handled.
            AppUtils.hideKeyboardFromView(view, getActivity());

            switch (view.getId()) {
                case R.id.iv_clear:
                    // Each button can be disabled in settings; a disabled button shows a tooltip
                    // and does nothing else.
                    if (AppSettings.getInstance().isClearDisabled()) {
                        AppUtils.showTooltip(getActivity(), clearButton, getString(R.string.clear_tooltip));
                    } else {
                        resetForm();
                    }
                    break;
                case R.id.iv_add_to_cart:
                    if (AppSettings.getInstance().isAddToCartDisabled()) {
                        AppUtils.showTooltip(getActivity(), addToCartButton, getString(R.string.add_to_cart_tooltip));
                    } else {
                        // Both add and checkout pass through addToCart and end in finishBill, so
                        // either one saves and prints a bill for the single line.
                        addToCart(0);
                    }
                    break;
                case R.id.iv_checkout:
                    if (AppSettings.getInstance().isCheckoutDisabled()) {
                        AppUtils.showTooltip(getActivity(), checkoutButton, getString(R.string.checkout_tooltip));
                    } else {
                        addToCart(1);
                    }
                    break;
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    //region Normal functions
    private boolean addToCart(int checkout) {
        try {
            // With no active cart, a pending cart is created and named with the next id, e.g. a
            // last id of 4 gives the pending-cart text plus " 5". It is then read back so
            // activeCart carries the id the store assigned, which the cart line needs.
            if (MainActivity.activeCart == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                long count = MainActivity.getPendingCartDao(getActivity()).getLastCartId() + 1;
                MainActivity.activeCart = new Cart();
                MainActivity.activeCart.setCustomerName(getString(R.string.pending_cart) + " " + count);
                MainActivity.activeCart.setCustomerNumber("");
                MainActivity.activeCart.setCartStatus(1);
                MainActivity.activeCart.setDate(sdf.format(new Date()));
                MainActivity.getPendingCartDao(getActivity()).insertPendingCart(MainActivity.activeCart);
                MainActivity.activeCart = MainActivity.getPendingCartDao(getActivity()).getActiveCart();
            }

            // Checks run in order: product, empty quantity, quantity at or below 0, empty rate,
            // rate at or below 0. The first failure marks the field and returns false, although a
            // pending cart may already have been created above.
            if (selectedProduct == null) {
                AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.plz_select_product));
                return false;
            } else {
                if (TextUtils.isEmpty(qtyEdit.getText()) || qtyEdit.getText().toString().equals(".")) {
                    qtyEdit.setError(getString(R.string.plz_enter_valid_qty));
                    return false;
                } else {
                    if (Double.parseDouble(qtyEdit.getText().toString()) <= 0) {
                        qtyEdit.setError(getString(R.string.plz_enter_valid_qty));
                        return false;
                    } else if (TextUtils.isEmpty(rateEdit.getText()) || rateEdit.getText().toString().equals(".")) {
                        rateEdit.setError(getString(R.string.plz_enter_valid_rate));
                        return false;
                    } else if (Double.parseDouble(rateEdit.getText().toString()) <= 0) {
                        rateEdit.setError(getString(R.string.plz_enter_valid_rate));
                        return false;
                    } else {
                        // The amount is taken from amountEdit as InputWatcher computed it, not
                        // recalculated here; an empty field makes parseDouble throw and the outer
                        // catch returns false.
                        double amount = Double.parseDouble(amountEdit.getText().toString());
                        long max = MainActivity.getCartDao(getActivity()).getMaxCartItemId();
                        double gstAmount = 0.0;

                        // IGST alone is applied when the product's flag is 1, otherwise CGST plus
                        // SGST; the included flag tells calculateTax whether the amount already
                        // contains the tax.
                        if (selectedProduct.getIsIgstApplicable() == 1)
                            gstAmount = AppUtils.calculateTax(selectedProduct.getIsGstIncluded() == 1, amount, selectedProduct.getIgst());
                        else
                            gstAmount = AppUtils.calculateTax(selectedProduct.getIsGstIncluded() == 1, amount, selectedProduct.getCgst() + selectedProduct.getSgst());

                        pendingItem = new CartItem();
                        pendingItem.setCartId(MainActivity.activeCart.getCartId());
                        pendingItem.setProductId(selectedProduct.getProductId());
                        pendingItem.setCategoryId(selectedProduct.getCategoryId());
                        pendingItem.setProductName(selectedProduct.getProductName());
                        pendingItem.setCategoryName(selectedProduct.getCategoryName());
                        pendingItem.setPrice(Double.parseDouble(rateEdit.getText().toString()));
                        // qty keeps the product's base quantity, the one the rate is quoted for,
                        // while selectedQty holds the entered quantity.
                        pendingItem.setQty(selectedProduct.getQty());
                        pendingItem.setSelectedQty(Double.parseDouble(qtyEdit.getText().toString()));
                        pendingItem.setAmount(amount);
                        // The unit id is the spinner position, which deductStock later converts
                        // from.
                        pendingItem.setUnitId(selectedUnitIndex);
                        pendingItem.setUnitName(selectedUnit);
                        pendingItem.setImageUrl(selectedProduct.getImageUrl());
                        pendingItem.setIsGstIncluded(selectedProduct.getIsGstIncluded());
                        pendingItem.setCgst(selectedProduct.getCgst());
                        pendingItem.setSgst(selectedProduct.getSgst());
                        pendingItem.setIgst(selectedProduct.getIgst());
                        pendingItem.setHsn(selectedProduct.getHsn());
                        pendingItem.setIsIgstApplicable(selectedProduct.getIsIgstApplicable());
                        pendingItem.setGstAmount(gstAmount);
                        pendingItem.setGstSlab(selectedProduct.getGstSlab());
                        pendingItem.setBarcode(selectedProduct.getBarcode());
                        // The new line id is the current maximum plus one, e.g. a maximum of 41
                        // gives 42.
                        pendingItem.setCartItemId((int) max + 1);

                        lastLineId = MainActivity.getCartDao(getActivity()).insert(pendingItem);
                        if (lastLineId > -1) {
                            // The count and total are read from the store before finishBill
                            // deletes the cart, so they include the line just added.
                            cartCountText.setText("" + MainActivity.getCartDao(getActivity()).countByCartId(MainActivity.activeCart.getCartId()));
                            ((MainActivity) getActivity()).setTotalAmountText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(MainActivity.getCartDao(getActivity()).getTotalAmountByCartId(MainActivity.activeCart.getCartId())));

                            // finishBill works only from the item, so clearing selectedProduct in
                            // resetForm afterwards does not affect it.
                            finishBill(pendingItem);
                            resetForm();
                            return true;
                        } else {
                            AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                            return false;
                        }
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    private void finishBill(CartItem item) {
        // Bills use a year-first timestamp, while the pending cart above is stamped day-first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        billDate = new Date();
        String date = sdf.format(billDate);

        Bill bill = new Bill();
        bill.setBillDate(date);
        // Tax is added only when the price excludes it: an amount of 100 with 18 tax gives 118, or
        // 100 when tax is included.
        bill.setTotal(item.getIsGstIncluded() == 1 ? item.getAmount() : item.getAmount() + item.getGstAmount());
        bill.setDiscountPerc(0.0);
        bill.setDiscount(0);
        bill.setBillAmount(item.getIsGstIncluded() == 1 ? item.getAmount() : item.getAmount() + item.getGstAmount());
        bill.setPaymentOptionId(0);
        // The first configured payment option is always used, and the bill is stored as fully paid
        // with no discount, charges or remaining balance.
        bill.setPaymentOption(Arrays.asList(getResources().getStringArray(R.array.payment_options)).get(0));
        bill.setCustomerName("Common");
        bill.setCustomerNumber("xxxxxxxxxx");
        bill.setIsPaymentDone(1);
        bill.setRemainedAmount(0.0);
        bill.setTotalGst(item.getGstAmount());
        bill.setGstNumber(AppSettings.getInstance().getGstNumber());
        bill.setCustomerGstNumber("");
        bill.setCustomerId(1);
        bill.setPackingCharge(0.0);
        bill.setDeliveryCharge(0.0);

        long billId = MainActivity.getBillingDao(getActivity()).insertBill(bill);
        // Kept in a field so the sold-item rows below can be linked to this bill.
        savedBillId = billId;

        if (billId > -1) {
            Logger.info("CheckOut", "Value Changed thanks...");
            // In printer mode 0 with channel 0 enabled, a thank-you line padded to 32 columns is
            // sent between two raw single-byte commands, the same framing InputWatcher uses for
            // its live line.
            if (AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService != null && MainActivity.bluetoothService.isPrinterEnabled(0)) {
                String thanks = String.format("%-32s", getString(R.string.thank_you));
                ((MainActivity) getActivity()).sendRawBytes(new byte[]{-5}, 0);
                ((MainActivity) getActivity()).sendText(thanks, 0);
                ((MainActivity) getActivity()).sendRawBytes(new byte[]{-4}, 0);
            }

            // deductStock reads the cart lines from the store, so it has to run before
            // deleteByCartId below removes them.
            deductStock();

            ArrayList<CartItem> cartItems = new ArrayList<>();
            cartItems.add(item);
            // The single line is copied into the sold-items table under the new bill id and the
            // same timestamp.
            MainActivity.getSoldItemsDao(getActivity()).insertBillItems((int) savedBillId, date, cartItems);
            MainActivity.getCartDao(getActivity()).deleteByCartId(MainActivity.activeCart.getCartId());
            MainActivity.getPendingCartDao(getActivity()).deletePendingCart(MainActivity.activeCart.getCartId());
            // Clearing activeCart makes the next addToCart create a fresh pending cart.
            MainActivity.activeCart = null;
            ((MainActivity) getActivity()).setTotalAmountText(AppSettings.getInstance().getCurrencySymbol() + "0");
            AppUtils.showToast(getActivity(), getString(R.string.bill_generated_successfully));

            AppUtils.formatFixed(3, 3, item.getSelectedQty());
            AppUtils.formatFixed(4, 2, item.getPrice());
            // Printing reads billDate, which was set at the top of this method.
            schedulePrint(item);
        } else {
            AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
        }
    }

    /**
     * Returns the form to its empty state, with unit index 1 and no product chosen.
     */
    private void resetForm() {
        try {
            tappedProduct = null;
            selectedProduct = null;
            qtyEdit.setText("");
            rateEdit.setText("");
            amountEdit.setText("");
            // selectedProduct is already null here, so the onItemSelected call this may trigger
            // leaves the quantity alone.
            unitSpinner.setSelection(1);
            productNameText.setText(getString(R.string.product_name));
            qtyEdit.setError(null);
            rateEdit.setError(null);
            amountEdit.clearFocus();
            qtyEdit.clearFocus();
            rateEdit.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        try {
            // Size and screen position are only known after layout, so they are read in a global
            // layout callback.
            ViewTreeObserver vto = floatingFrame.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so the bounds are taken once.
                        floatingFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = floatingFrame.getWidth();
                        int height = floatingFrame.getHeight();
                        int[] pos = new int[2];
                        floatingFrame.getLocationOnScreen(pos);
                        int minX = pos[0];
                        int minY = pos[1];
                        int maxY = minY + height;

                        // The touch listener gets the frame's screen bounds, and a tap inside that
                        // region opens the cart screen.
                        floatingLayout.setOnTouchListener(new DeleteTouchListener(getActivity(), minX, minY, width, maxY,
                                new DeleteTouchListener.OnRegionTapListener() {
                                    @Override
                                    public void onRegionTap(View view) {
                                        MainActivity.openCartScreen(getActivity(), null);
                                    }
                                }));
                    }
                });
            }

            unitSpinner.setOnItemSelectedListener(this);

            // One InputWatcher per field; each one checks which EditText it holds to decide
            // between search filtering and amount recalculation.
            searchEdit.addTextChangedListener(new InputWatcher(searchEdit));
            qtyEdit.addTextChangedListener(new InputWatcher(qtyEdit));
            rateEdit.addTextChangedListener(new InputWatcher(rateEdit));

            clearButton.setOnClickListener(this);
            addToCartButton.setOnClickListener(this);
            checkoutButton.setOnClickListener(this);

            // Search mode swaps the category pager for the product grid and the name label for the
            // search box.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLayout.setVisibility(View.VISIBLE);
                    pagerLayout.setVisibility(View.GONE);
                    productNameText.setVisibility(View.GONE);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    // The grid is built only the first time, because setupProductGrid returns
                    // early once the recycler has an adapter.
                    setupProductGrid();
                    AppUtils.hideKeyboardFromView(v, getActivity());
                }
            });

            // Leaving search empties the search text, which through InputWatcher refills the
            // product list with all products.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLayout.setVisibility(View.GONE);
                    pagerLayout.setVisibility(View.VISIBLE);
                    searchEdit.setText("");
                    productNameText.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    AppUtils.hideKeyboardFromView(v, getActivity());
                }
            });

            // Read again here so scale readings use the current setting, not the one present when
            // the fragment was constructed.
            quantityMode = AppSettings.getInstance().getQuantityMode();
            ((MainActivity) getActivity()).setWeightListener(new WeightListener() {
                @Override
                public void onWeightChanged(String weightValue) {
                    onScaleReading(weightValue);
                }
            });
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Stores the newest scale reading and, when the form is in a weighed unit, copies the
     * converted weight into the quantity field.
     */
    public void onScaleReading(String value) {
        try {
            scaleWeight = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            scaleWeight = 0;
        }

        try {
            // Only units 0 and 1 take the weight, and only once a product is chosen.
            if (selectedProduct != null && (unitSpinner.getSelectedItemPosition() == 0 || unitSpinner.getSelectedItemPosition() == 1)) {
                double qty = AppUtils.convertUnit(quantityMode, unitSpinner.getSelectedItemPosition(), scaleWeight);
                if (qty < 0)
                    qty = 0;
                qtyEdit.setText("" + qty);
                AppUtils.moveCursorToEnd(qtyEdit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View rootView) {
        try {
            searchEdit = rootView.findViewById(R.id.edt_search);
            amountEdit = rootView.findViewById(R.id.edt_amount);
            qtyEdit = rootView.findViewById(R.id.edt_qty);
            rateEdit = rootView.findViewById(R.id.edt_rate);
            productNameText = rootView.findViewById(R.id.tv_product_name);
            recordNotFoundText = rootView.findViewById(R.id.tv_record_not_found);
            cartCountText = rootView.findViewById(R.id.tv_cart_count);
            unitSpinner = rootView.findViewById(R.id.sp_unit);
            searchLayout = rootView.findViewById(R.id.lnr_search);
            pagerLayout = rootView.findViewById(R.id.lnr_pager);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            viewPager = rootView.findViewById(R.id.viewPager);
            tabLayout = rootView.findViewById(R.id.tabLayout);
            floatingLayout = rootView.findViewById(R.id.rl_floating);
            // The floating cart area starts hidden.
            floatingLayout.setVisibility(View.GONE);
            floatingFrame = rootView.findViewById(R.id.fl_floating);
            clearButton = rootView.findViewById(R.id.iv_clear);
            addToCartButton = rootView.findViewById(R.id.iv_add_to_cart);
            checkoutButton = rootView.findViewById(R.id.iv_checkout);
            closeButton = rootView.findViewById(R.id.iv_close);
            searchButton = rootView.findViewById(R.id.iv_search);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Fills the form for a newly chosen product. The amount starts at the price, and writing the
     * quantity and rate fires InputWatcher, which recomputes it: a price of 50 with a base of 1
     * gives 50 × 1 / 1 = 50.
     */
    private void fillProductFields(View v, Product p) {
        try {
            amountEdit.setText(AppUtils.formatDecimal(p.getPrice()));
            // While channel 0 is enabled the quantity field is left for the scale to fill.
            if (MainActivity.bluetoothService != null && MainActivity.bluetoothService.isPrinterEnabled(0)) {
                // scale is connected wait for weight
            } else {
                qtyEdit.setText(AppUtils.formatDecimal(p.getQty()));
                AppUtils.moveCursorToEnd(qtyEdit);
            }
            rateEdit.setText(AppUtils.formatDecimal(p.getPrice()));
            AppUtils.moveCursorToEnd(rateEdit);
            // Selecting the product's unit fires onItemSelected, which for units 0 and 1 can
            // replace the quantity with the current weight.
            unitSpinner.setSelection(p.getUnitId());
            productNameText.setText(p.getProductName());
            AppUtils.hideKeyboardFromView(v, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the state LoadTask read: the cart count, the running total (0 when there is no active
     * cart), the unit adapter and the category tabs.
     */
    private void updateCartView() {
        try {
            cartCountText.setText("" + cartCount);
            double total = MainActivity.activeCart != null ? MainActivity.getCartDao(getActivity()).getTotalAmountByCartId(MainActivity.activeCart.getCartId()) : 0;
            ((MainActivity) getActivity()).setTotalAmountText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(total));

            // The adapter is attached here on the UI thread because LoadTask only built it in the
            // background.
            unitSpinner.setAdapter(unitAdapter);
            unitSpinner.setSelection(1);
            pagerLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            setupCategoryPager();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void setupProductGrid() {
        try {
            // Runs only while the recycler has no adapter; later searches update the list through
            // InputWatcher.
            if (recyclerView.getAdapter() == null) {
                if (productAdapter == null)
                    productAdapter = new HomeProductAdapter(getActivity(), filteredProducts, productClickListener);
                else
                    productAdapter.setItems(filteredProducts);

                // Column count follows the match count within limits. On a tablet, 3 matches give
                // 6 columns, 8 give 8 and 15 give 10; on a phone, 3 give 4, 5 give 5 and 9 give 6.
                if (AppUtils.isTablet(getActivity())) {
                    if (filteredProducts.size() <= 6)
                        layoutManager = new GridLayoutManager(getActivity(), 6);
                    else if (filteredProducts.size() < 10)
                        layoutManager = new GridLayoutManager(getActivity(), filteredProducts.size());
                    else
                        layoutManager = new GridLayoutManager(getActivity(), 10);
                } else {
                    if (filteredProducts.size() <= 4)
                        layoutManager = new GridLayoutManager(getActivity(), 4);
                    else if (filteredProducts.size() < 6)
                        layoutManager = new GridLayoutManager(getActivity(), filteredProducts.size());
                    else
                        layoutManager = new GridLayoutManager(getActivity(), 6);
                }

                recyclerView.setLayoutManager(layoutManager);

                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(productAdapter);
                if (filteredProducts.size() > 0) {
                    recordNotFoundText.setVisibility(View.GONE);
                } else {
                    recordNotFoundText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    private void setupCategoryPager() { //category tabs in the view pager
        try {
            // A new pager adapter is built on each call from the current categories list.
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
            viewPager.setAdapter(pagerAdapter);
            // Two pages on each side of the visible one are kept alive.
            viewPager.setOffscreenPageLimit(2);
            tabLayout.setupWithViewPager(viewPager);

            if (categories.size() > 0) {
                recordNotFoundText.setVisibility(View.GONE);
            } else {
                recordNotFoundText.setVisibility(View.VISIBLE);
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * When deduction is enabled, each line of the active cart has its quantity converted from the
     * line's unit to the stock record's unit and subtracted. The result is not floored, so stock
     * can go below zero. Returns false only if something throws.
     */
    private boolean deductStock() {
        try {
            if (AppSettings.getInstance().isStockDeductionEnabled()) {
                ArrayList<CartItem> items = MainActivity.getCartDao(getActivity()).getByCartId(MainActivity.activeCart.getCartId());
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    CartItem c = items.get(i);
                    double qtyToDeduct = c.getSelectedQty();
                    Product2 p = MainActivity.getStockDao(getActivity()).getByProductId(c.getProductId());
                    if (p == null) continue; // a product kept without stock has none to deduct
                    double stockToDeduct = AppUtils.convertUnit(c.getUnitId(), p.getUnitId(), qtyToDeduct);
                    double finalStock = p.getStock() - stockToDeduct;
                    p.setStock(finalStock);
                    MainActivity.getStockDao(getActivity()).update(p);
                }
            }
            return true;
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }
    }

    private void schedulePrint(final CartItem item) {
        // Printing is scheduled when printer mode 0 has channel 0 enabled, or when channel 1 is
        // enabled.
        if (MainActivity.bluetoothService != null && ((AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService.isPrinterEnabled(0)) || MainActivity.bluetoothService.isPrinterEnabled(1))) {
            // The Handler is tied to the calling thread's looper, so each print runs on that
            // thread.
            final Handler handler = new Handler();
            printCount = 0;

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The printer choice is checked again on each run, so a setting change between
                    // repeats takes effect.
                    if (AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService.isPrinterEnabled(0))
                        printReceipt(0, item);
                    else
                        printReceipt(1, item);

                    printCount++;
                    // Repeats every 500 ms until the configured count is reached. A count of 3
                    // prints at 0, 500 and 1000 ms; a count of 0 or 1 prints once.
                    if (printCount < AppSettings.getInstance().getPrintRepeatCount()) {
                        handler.postDelayed(this, 500);
                    } else {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            };

            handler.post(r);
        }
    }

    private void printReceipt(int printerType, final CartItem item) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // The printed date and the due date both come from billDate, not from the time of
            // printing.
            String todayDate = sdf.format(billDate);

            Calendar c = Calendar.getInstance();
            c.setTime(billDate);
            // The due date is the bill date plus the configured due days; a setting of 7 prints a
            // date one week later.
            c.add(Calendar.DAY_OF_YEAR, AppSettings.getInstance().getDueDays());
            String expiryDate = sdf.format(c.getTime());

            String qty = AppUtils.formatFixed(3, 3, item.getSelectedQty());
            String price = AppUtils.formatFixed(4, 2, item.getPrice());
            // The default barcode is the optional prefix, the item barcode, then the quantity
            // digits zero-padded to 6. A quantity text of 0.750 becomes 0750, is parsed as 750 and
            // is written as 000750.
            String itemBarcode = (AppSettings.getInstance().isBarcodePrefixEnabled() ? AppSettings.getInstance().getBarcodePrefix() : "") + item.getBarcode() + String.format("%06d", Long.parseLong(qty.replace(".", "")));

            String headerLine1 = AppSettings.getInstance().getHeaderLine1().trim();
            String headerLine2 = AppSettings.getInstance().getHeaderLine2().trim();
            String headerLine3 = AppSettings.getInstance().getHeaderLine3().trim();
            String headerLine4 = AppSettings.getInstance().getHeaderLine4().trim();
            String headerLine5 = AppSettings.getInstance().getHeaderLine5().trim();
            String footerLine1 = AppSettings.getInstance().getFooterLine1().trim();
            String footerLine2 = AppSettings.getInstance().getFooterLine2().trim();
            String footerLine3 = AppSettings.getInstance().getFooterLine3().trim();
            String footerLine4 = AppSettings.getInstance().getFooterLine4().trim();
            final MainActivity activity = (MainActivity) getActivity();

            Handler handler = new Handler();
            // Header and footer lines are centred by the encoder to a width of 31.
            TextEncoder encoder = new TextEncoder(31, TextEncoder.Alignment.CENTER);

            // Empty header lines are skipped, so the receipt shrinks instead of printing blank
            // rows.
            if (!TextUtils.isEmpty(headerLine1))
                activity.sendBytes(encoder.encode(headerLine1).getBytes(), printerType);
            if (!TextUtils.isEmpty(headerLine2))
                activity.sendBytes(encoder.encode(headerLine2).getBytes(), printerType);
            if (!TextUtils.isEmpty(headerLine3))
                activity.sendBytes(encoder.encode(headerLine3).getBytes(), printerType);
            if (!TextUtils.isEmpty(headerLine4))
                activity.sendBytes(encoder.encode(headerLine4).getBytes(), printerType);
            if (!TextUtils.isEmpty(headerLine5))
                activity.sendBytes(encoder.encode(headerLine5).getBytes(), printerType);
            // Style 0 prints a 32-column line: the name left-aligned in 19, a space, then the
            // quantity and the unit's first letter right-aligned in 12. An empty unit name makes
            // charAt throw, and nothing further is printed.
            if (AppSettings.getInstance().getPrintStyle() == 0) {
                activity.sendBytes(String.format("%-19s %12s", item.getProductName(), qty + " " + item.getUnitName().charAt(0)).getBytes(), printerType);
                activity.sendBytes(new byte[]{PrinterCommands.LF}, printerType);
                activity.sendBytes((getString(R.string.mrp) + ": " + AppUtils.formatDecimal(item.getAmount())).getBytes(), printerType);
                activity.sendBytes(new byte[]{PrinterCommands.LF}, printerType);
                // The barcode, footers and dates go to BarcodePrintJob, posted 10 ms later on the
                // same handler.
                handler.postDelayed(new BarcodePrintJob(this, activity, printerType, handler, itemBarcode, footerLine1, encoder, footerLine2, footerLine3, footerLine4, todayDate, expiryDate), 10);
            } else if (AppSettings.getInstance().getPrintStyle() == 1) {
                activity.sendBytes(item.getProductName().getBytes(), printerType);
                activity.sendBytes(new byte[]{PrinterCommands.LF}, printerType);
                handler.postDelayed(new ItemReceiptJob(this, activity, printerType, handler, itemBarcode, todayDate, item, qty, footerLine1, encoder, footerLine2, footerLine3, footerLine4), 10);
            } else if (AppSettings.getInstance().getPrintStyle() == 2) {
                // Style 2 rebuilds the barcode as the optional prefix, the item barcode padded to
                // 6 digits, the quantity digits padded to 5 and the price digits padded to 6. A
                // quantity text of 1.250 gives 01250; non-digit barcodes make parseLong throw.
                itemBarcode = (AppSettings.getInstance().isBarcodePrefixEnabled() ? AppSettings.getInstance().getBarcodePrefix() : "") + String.format("%06d", Long.parseLong(item.getBarcode().replace(".", ""))) + String.format("%05d", Long.parseLong(qty.replace(".", ""))) + String.format("%06d", Long.parseLong(price.replace(".", "")));

                activity.sendBytes(item.getProductName().getBytes(), printerType);
                activity.sendBytes(new byte[]{PrinterCommands.LF}, printerType);
                handler.postDelayed(new AltItemReceiptJob(this, activity, printerType, handler, itemBarcode, todayDate, item, qty, footerLine1, encoder, footerLine2, footerLine3, footerLine4), 10);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }
    //endregion

    //region asyncTasks
    private class LoadTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Progress dialog shown from onPreExecute until onPostExecute posts its dismissal.
         */
        private ProgressDialog pd;

        //region Lifecycle Methods
        @Override
        protected Boolean doInBackground(Void... voids) { //do not call UI methods in this
            try {
                // These assignments replace fields that onPostExecute reads on the UI thread; an
                // exception leaves the fields it had not reached yet unchanged.
                categories = MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name");
                // A cart left pending in the store becomes the active cart again, so its lines and
                // total reappear.
                MainActivity.activeCart = MainActivity.getPendingCartDao(getActivity()).getActiveCart();
                if (MainActivity.activeCart != null) {
                    cartCount = MainActivity.getCartDao(getActivity()).countByCartId(MainActivity.activeCart.getCartId());
                } else
                    cartCount = 0;
                allProducts = MainActivity.getProductDao(getActivity()).getAllSortedBy("product_name");
                // filteredProducts is refilled in place because the adapter may already hold this
                // list.
                filteredProducts.clear();
                filteredProducts.addAll(allProducts);
                units = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.units)));
                unitAdapter = new HomeSpinnerAdapter(getActivity(), R.id.tv_item, units);

            } catch (Exception x) {
                x.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(com.goldfieldtech.retailbarcode.R.string.please_wait));
            // Not cancelable, so the user cannot act on the form before loading finishes.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The form is reset and the cart view filled before setupListeners attaches the
            // listeners.
            resetForm();
            updateCartView();
            setupListeners();
            // Dismissal is posted, so it runs on a later main-loop pass, after the view updates
            // above.
            MainActivity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
        }
        //endregion
    }
    //endregion

    //region inner class
    private class InputWatcher implements TextWatcher {
        private EditText editText;

        public InputWatcher(EditText editText) {
            this.editText = editText;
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
                // Search keeps products whose name contains the text, ignoring case; empty text
                // matches every product.
                if (editText == searchEdit) {//search filter
                    filteredProducts.clear();
                    for (Product p : allProducts) {
                        if (p.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
                            filteredProducts.add(p);
                        }
                    }
                    if (productAdapter == null)
                        productAdapter = new HomeProductAdapter(getActivity(), filteredProducts, productClickListener);
                    else
                        productAdapter.setItems(filteredProducts);

                    if (filteredProducts.size() > 0) {
                        recordNotFoundText.setVisibility(View.GONE);
                    } else {
                        recordNotFoundText.setVisibility(View.VISIBLE);
                    }
                } else if (editText == qtyEdit || editText == rateEdit) {
                    // The base quantity is the amount the rate is quoted for; it falls back to 1
                    // when no product is chosen.
                    double max_qty = selectedProduct != null ? selectedProduct.getQty() : 1;
                    double qty_input = 0;
                    double rate = 0;

                    if (!TextUtils.isEmpty(qtyEdit.getText()) && !qtyEdit.getText().toString().equals("."))
                        qty_input = Double.parseDouble(qtyEdit.getText().toString());

                    if (!TextUtils.isEmpty(rateEdit.getText()) && !rateEdit.getText().toString().equals("."))
                        rate = Double.parseDouble(rateEdit.getText().toString());

                    // A quantity at or below 0 counts as 0, so the amount becomes 0.
                    if (qty_input <= 0)
                        qty_input = 0;

                    if (rate < 0)
                        rate = 0;

                    // Any non-empty text clears the error shown on the field being edited.
                    if (s.length() > 0)
                        editText.setError(null);

                    double am = 0;

                    // amount = rate × quantity / base. A rate of 80 for a base of 500 with 250
                    // entered gives 40; a rate of 120 for a base of 1 with 2.5 entered gives 300.
                    am = (rate * qty_input) / (max_qty);
                    amountEdit.setText(AppUtils.formatDecimal(am));

                    // In printer mode 0 with channel 0 enabled, every edit also sends a live line
                    // to channel 0.
                    if (AppSettings.getInstance().getPrinterMode() == 0 && MainActivity.bluetoothService != null && MainActivity.bluetoothService.isPrinterEnabled(0)) {
                        String text = "";

                        if (selectedProduct != null) {
                            String product_name = String.format("%-16s", selectedProduct.getProductName());
                            // The name is padded or cut to exactly 16 characters.
                            product_name = product_name.length() > 16 ? product_name.substring(0, 16) : product_name;

                            String qty = "" + qty_input;
                            String amount = amountEdit.getText().toString();
                            // 16 name columns, the quantity left-aligned in 7, the unit's first
                            // letter, a space and the amount right-aligned in 7 make a 32-column
                            // line.
                            text = product_name + String.format("%-7s" + selectedProduct.getUnitName().charAt(0) + " %7s", qty, amount);
                        } else {
                            // With no product chosen, 32 spaces are sent.
                            text = String.format("%-32s", " ");
                        }

                        ((MainActivity) getActivity()).sendRawBytes(new byte[]{-5}, 0);
                        ((MainActivity) getActivity()).sendText(text, 0);
                        ((MainActivity) getActivity()).sendRawBytes(new byte[]{-4}, 0);
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
            }


        }
    }
    //endregion
}
