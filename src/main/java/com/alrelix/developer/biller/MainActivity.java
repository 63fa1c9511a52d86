/*
 * Hosts the billing app's main screen: it builds the toolbar and side drawer, swaps feature
 * fragments into one container, and runs a Bluetooth link to up to two devices on connection ids 0
 * and 1. Incoming bytes from those devices are parsed as weight readings. Static open* methods
 * navigate from any activity reference and use ScreenTracker.currentScreen to skip reopening the
 * visible screen. Lazily created static DAOs give fragments shared database access. onCreate finds
 * the adapter and builds views; onStart and onResume enable the adapter, create and start the
 * BluetoothPrinter, and connect saved devices one second later. btHandler then turns service
 * messages into toolbar status, weight text and follow-up connections.
 */
package com.alrelix.developer.biller;

import ui.styleable.BaseActivity;
import ui.styleable.BluetoothPrinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.goldfieldtech.retailbarcode.R;
import com.google.android.material.navigation.NavigationView;

import db.AppDataHelper;
import db.AuxDataHelper;
import app.billing.db.BillingDao;
import app.billing.db.CartDao;
import app.billing.db.CategoryDao;
import app.billing.db.CustomerDao;
import app.billing.db.ExpenseDao;
import app.billing.db.PaymentDao;
import app.billing.db.PendingCartDao;
import app.billing.db.ProductDao;
import app.billing.db.SoldItemsDao;
import app.billing.db.StockDao;

import app.billing.AddExpenseFragment;
import app.billing.AddProductFragment;
import app.billing.BillingDetailsFragment;
import app.billing.BillingFragment;
import app.billing.BillingListFragment;
import app.billing.CartFragment;
import app.billing.CategoriesFragment;
import app.billing.CheckoutFragment;
import app.billing.CompanyInfoFragment;
import app.billing.CustomerFormFragment;
import app.billing.CustomerListFragment;
import app.billing.CustomerOrdersFragment;
import app.billing.CustomersFragment;
import app.billing.ExpenseListFragment;
import app.billing.ItemReportFragment;
import app.billing.ManualFragment;
import app.billing.PaymentFragment;
import app.billing.PaymentListFragment;
import app.billing.PendingCartFragment;
import app.billing.PendingCartFragment3;
import app.billing.PendingCartFragment2;
import app.billing.ProductListFragment;
import app.billing.RemainPaymentFragment;
import app.billing.ReportFragment;
import app.billing.SettingsFragment;
import app.billing.StockEditFragment;
import app.billing.StockFragment;
import app.billing.VatListFragment;

import listener.WeightListener;

import app.billing2.Cart;
import app.billing2.UserProfile;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.FragmentNavigator;
import app.util.LocaleHelper;
import app.util.Logger;
import app.util.ScreenTracker;

/**
 * Implements View.OnClickListener so a single onClick serves the reconnect icon and all seventeen
 * side-menu entries, dispatching on the clicked view's id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drawer header labels, assigned in initSideMenu and filled from the stored user profile;
     * being static, they point at the views of the most recently initialized activity.
     */
    public static TextView navNameText;
    public static TextView navEmailText;

    /**
     * Side-menu entries, each looked up in initSideMenu with this activity as its click listener;
     * the static fields hold the views of the last activity that ran initSideMenu.
     */
    public static TextView sideMenuHomeText;
    public static TextView sideMenuCartText;
    public static TextView sideMenuPendingCartText;
    public static TextView sideMenuCategoryText;
    public static TextView sideMenuProductsText;
    public static TextView sideMenuStocksText;
    public static TextView sideMenuCustomersText;
    public static TextView sideMenuTaxText;
    public static TextView sideMenuBillListText;
    public static TextView sideMenuPaymentText;
    public static TextView sideMenuPaymentListText;
    public static TextView sideMenuExpensesText;
    public static TextView sideMenuReportText;
    public static TextView sideMenuSettingsText;
    public static TextView sideMenuManualText;
    public static TextView sideMenuContactUsText;
    public static TextView sideMenuLogoutText;
    /**
     * Looked up from the activity layout in initSideMenu; nothing else in this class reads them.
     */
    public static LinearLayout printViewLayout;
    public static TextView boldText;
    public static TextView normalText;

    /**
     * Shared data-access objects, each null until its get* method first constructs it and then
     * reused by every caller for as long as the class stays loaded.
     */
    public static AppDataHelper appDataHelper;
    public static CategoryDao categoryDao;
    public static ProductDao productDao;
    public static CartDao cartDao;
    public static BillingDao billingDao;
    public static PendingCartDao pendingCartDao;
    public static PaymentDao paymentDao;
    public static SoldItemsDao soldItemsDao;
    public static StockDao stockDao;
    public static AuxDataHelper auxDataHelper;
    public static CustomerDao customerDao;
    public static ExpenseDao expenseDao;
    /**
     * Replaced with the pending-cart DAO's active cart each time initHomeFragment runs, just
     * before the home fragment is requested.
     */
    public static Cart activeCart;

    /**
     * Created by createBluetoothService, then stopped and set to null by releaseBluetooth and
     * onDestroy; the send* methods call into it without a null test and rely on their catch blocks
     * when it is null.
     */
    public static BluetoothPrinter bluetoothService;
    /**
     * Bound to the looper of the thread that loads the class; releaseBluetooth sets it to null, so
     * code should reach it through getMainHandler, which recreates it on demand.
     */
    private static Handler mainHandler = new Handler();
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Remembers the side-menu view that setSideMenuSelection last marked selected, so the next
     * selection can unmark it.
     */
    private View selectedSideMenuView;
    /**
     * Single listener slot that receives every cleaned weight string from MESSAGE_READ; may be
     * null, in which case readings are only logged as unhandled.
     */
    private WeightListener weightListener;
    /**
     * Comma-joined addresses of connected devices as built by updateConnectedDevice; an empty
     * string means nothing is connected.
     */
    private String connectedDeviceName = null;
    /**
     * Set by checkBluetoothAvailable; stays null on hardware without Bluetooth, and onStart and
     * onResume then skip all adapter and service work.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private ImageView connectedStatusIcon;
    private TextView headerText;
    private TextView weightText;
    private TextView updatePricesText;
    private TextView updateStocksText;
    private TextView deleteText;
    private TextView totalAmountText;
    private LinearLayout totalAmountLayout;
    private View toolbar;
    private ImageView backIcon;
    private ImageView menuIcon;
    private ImageView searchIcon;
    private ImageView closeIcon;
    private ImageView moreIcon;
    private ImageView saveIcon;
    private ImageView reconnectIcon;

    /**
     * Automatic reconnect tries made by updateConnectedDevice since the last time a device was
     * found connected; tries stop once it reaches 3, and it returns to 0 on a successful
     * connection or a reconnect tap.
     */
    private int reconnectAttempts = 0;
    /**
     * Last cleaned and formatted scale reading; written only inside the runnable that MESSAGE_READ
     * hands to runOnUiThread.
     */
    private String weightValue = "";

    /**
     * Gives the anonymous listener classes a short way to reach the outer activity, identical to
     * MainActivity.this.
     */
    private Activity getActivity() {
        return MainActivity.this;
    }

    /**
     * Each open* method follows this pattern: it does nothing when ScreenTracker already names the
     * target screen, and otherwise shows the fragment with its class name as the tag. That tag is
     * what btHandler's findFragmentByTag relies on. The activity passed in must be a
     * FragmentActivity because of the cast, and ScreenTracker.currentScreen must be non-null
     * because equals is called on it.
     */
    public static void openCustomerListFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CustomerListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CustomerListFragment.class, args, CustomerListFragment.class.getName());
        }
    }

    public static void openCustomerOrdersFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CustomerOrdersFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CustomerOrdersFragment.class, args, CustomerOrdersFragment.class.getName());
        }
    }

    public static void openCustomersFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CustomersFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CustomersFragment.class, args, CustomersFragment.class.getName());
        }
    }

    public static void openExpensesFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(ExpenseListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    ExpenseListFragment.class, args, ExpenseListFragment.class.getName());
        }
    }

    /**
     * The only opener that calls FragmentNavigator.replaceFragment; every other opener calls
     * showFragment. onBackPressed also falls back to this method for screens outside its pop list.
     */
    public static void openHomeFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(BillingFragment.class.getName())) {
            FragmentNavigator.replaceFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    BillingFragment.class, args, BillingFragment.class.getName());
        }
    }

    public static void openPaymentFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(PaymentFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    PaymentFragment.class, args, PaymentFragment.class.getName());
        }
    }

    public static void openPaymentListFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(PaymentListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    PaymentListFragment.class, args, PaymentListFragment.class.getName());
        }
    }

    /**
     * The side menu's pending-cart entry lands here on PendingCartFragment2;
     * openPendingCartFragment and openPendingCartItemsFragment open PendingCartFragment and
     * PendingCartFragment3 instead.
     */
    public static void openPendingCartListFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(PendingCartFragment2.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    PendingCartFragment2.class, args, PendingCartFragment2.class.getName());
        }
    }

    public static void openPendingCartItemsFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(PendingCartFragment3.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    PendingCartFragment3.class, args, PendingCartFragment3.class.getName());
        }
    }

    public static void openProductsFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(ProductListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    ProductListFragment.class, args, ProductListFragment.class.getName());
        }
    }

    /**
     * The side menu's payment entry routes here to RemainPaymentFragment; PaymentFragment is
     * reached only through openPaymentFragment.
     */
    public static void openRemainPaymentFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(RemainPaymentFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    RemainPaymentFragment.class, args, RemainPaymentFragment.class.getName());
        }
    }

    public static void openReportFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(ReportFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    ReportFragment.class, args, ReportFragment.class.getName());
        }
    }

    public static void openSettingsFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(SettingsFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    SettingsFragment.class, args, SettingsFragment.class.getName());
        }
    }

    public static void openPendingCartFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(PendingCartFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    PendingCartFragment.class, args, PendingCartFragment.class.getName());
        }
    }

    public static void openStockListFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(StockFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    StockFragment.class, args, StockFragment.class.getName());
        }
    }

    /**
     * The side menu's tax entry opens VatListFragment through this method.
     */
    public static void openTaxDetailFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(VatListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    VatListFragment.class, args, VatListFragment.class.getName());
        }
    }

    /**
     * Stores the default adapter in the field that the lifecycle methods test. It returns false
     * and shows a long toast only when the adapter is null; it returns true when one exists and
     * also when an exception is thrown. onCreate ignores the return value, so the stored field is
     * what matters.
     */
    public boolean checkBluetoothAvailable() {
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (bluetoothAdapter == null) {
                AppUtils.showLongToast(getActivity(), getString(R.string.bluetooth_unavailable));
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tears down in this order: stop and drop the print service, disable the adapter, then clear
     * and drop the shared handler. All steps share one try block, so an exception in an earlier
     * step skips the later ones. Used by logout and by the exit confirmation.
     */
    private void releaseBluetooth() {
        try {
            // Stop the Bluetooth services
            if (bluetoothService != null) {
                bluetoothService.stop();
                bluetoothService = null;
            }
            // Disable the adapter
            if (bluetoothAdapter != null) {
                bluetoothAdapter.disable();
            }
            // Remove the callbacks
            if (mainHandler != null) {
                // Passing null removes every pending runnable and message, including the delayed
                // connect scheduled by onResume and any queued drawer close.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard-then-show pattern as the other openers; on back press this screen and
     * AddExpenseFragment pop the back stack instead of jumping home.
     */
    public static void openCustomerFormFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CustomerFormFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CustomerFormFragment.class, args, CustomerFormFragment.class.getName());
        }
    }

    public static void openAddExpenseFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(AddExpenseFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    AddExpenseFragment.class, args, AddExpenseFragment.class.getName());
        }
    }

    public static void openAddProductFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(AddProductFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    AddProductFragment.class, args, AddProductFragment.class.getName());
        }
    }

    public static void openStockEditFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(StockEditFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    StockEditFragment.class, args, StockEditFragment.class.getName());
        }
    }

    public static void openManualFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(ManualFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    ManualFragment.class, args, ManualFragment.class.getName());
        }
    }

    /**
     * BillingDetailsFragment and CheckoutFragment are both in onBackPressed's pop list, so back
     * from them returns to the previous entry rather than home.
     */
    public static void openBillingDetailsFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(BillingDetailsFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    BillingDetailsFragment.class, args, BillingDetailsFragment.class.getName());
        }
    }

    public static void openBillListScreen(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(BillingListFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    BillingListFragment.class, args, BillingListFragment.class.getName());
        }
    }

    public static void openCartScreen(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CartFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CartFragment.class, args, CartFragment.class.getName());
        }
    }

    public static void openCategoryScreen(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CategoriesFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CategoriesFragment.class, args, CategoriesFragment.class.getName());
        }
    }

    public static void openCheckoutFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CheckoutFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CheckoutFragment.class, args, CheckoutFragment.class.getName());
        }
    }

    /**
     * The side menu's contact-us entry opens CompanyInfoFragment through this method.
     */
    public static void openContactFragment(Activity mActivity, Bundle args) {
        if (!ScreenTracker.currentScreen.equals(CompanyInfoFragment.class.getName())) {
            FragmentNavigator.showFragment((FragmentActivity) mActivity, R.id.fl_fragment_container,
                    CompanyInfoFragment.class, args, CompanyInfoFragment.class.getName());
        }
    }

    /**
     * The active cart is loaded before the home fragment is requested, so it is already set when
     * that fragment is shown. Because both steps share one try, a DAO failure also prevents the
     * home fragment from opening. Called at startup and from the permission dialog on pre-M
     * devices.
     */
    private void initHomeFragment() {
        try {
            activeCart = getPendingCartDao(this).getActiveCart();
            openHomeFragment(getActivity(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the toolbar weight label in the colour chosen in settings. Index 0 gives green, 1 red,
     * 2 yellow, 3 blue and 4 white; any other index leaves the current colour unchanged.
     */
    public void showWeightText() {
        weightText.setVisibility(View.VISIBLE);
        int weightColorIndex = AppSettings.getInstance().getWeightColorIndex();
        switch (weightColorIndex) {
            case 0:
                weightText.setTextColor(ContextCompat.getColor(this, R.color.neon_green));
                break;
            case 1:
                weightText.setTextColor(ContextCompat.getColor(this, R.color.neon_red));
                break;
            case 2:
                weightText.setTextColor(ContextCompat.getColor(this, R.color.neon_yellow));
                break;
            case 3:
                weightText.setTextColor(ContextCompat.getColor(this, R.color.neon_blue));
                break;
            case 4:
                weightText.setTextColor(ContextCompat.getColor(this, R.color.White));
                break;
        }
    }

    /**
     * These show/hide helpers let the current screen configure the shared toolbar. initToolbar
     * starts each of these optional views as GONE, so a screen must show the ones it needs and
     * hide them again when it leaves.
     */
    public void showUpdateStocksText() {
        updateStocksText.setVisibility(View.VISIBLE);
    }

    public void showUpdatePricesText() {
        updatePricesText.setVisibility(View.VISIBLE);
    }

    public void showDeleteText() {
        deleteText.setVisibility(View.VISIBLE);
    }

    public void hideDeleteText() {
        deleteText.setVisibility(View.GONE);
    }

    public void showReconnectIcon() {
        reconnectIcon.setVisibility(View.VISIBLE);
    }
    public void hideReconnectIcon() {
        reconnectIcon.setVisibility(View.GONE);
    }

    public void showSaveIcon() {
        saveIcon.setVisibility(View.VISIBLE);
    }

    public void hideSaveIcon() {
        saveIcon.setVisibility(View.GONE);
    }

    /**
     * Hides both icons together; no method here shows them again.
     */
    public void hideSearchAndCloseIcons() {
        closeIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.GONE);
    }

    public void hideUpdatePricesText() {
        updatePricesText.setVisibility(View.GONE);
    }

    public void hideUpdateStocksText() {
        updateStocksText.setVisibility(View.GONE);
    }

    public void hideWeightText() {
        weightText.setVisibility(View.GONE);
    }

    /**
     * Each set*ClickListener replaces whatever listener the toolbar view had before, so only the
     * most recent caller's listener is active.
     */
    public void setUpdatePricesClickListener(View.OnClickListener listener) {
        updatePricesText.setOnClickListener(listener);
    }

    public void setUpdateStocksClickListener(View.OnClickListener listener) {
        updateStocksText.setOnClickListener(listener);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteText.setOnClickListener(listener);
    }

    public void setSaveClickListener(View.OnClickListener listener) {
        saveIcon.setOnClickListener(listener);
    }

    /**
     * Only one listener is kept; passing null stops delivery. The home fragment still receives
     * readings separately through onScaleReading.
     */
    public void setWeightListener(WeightListener listener) {
        weightListener = listener;
    }

    /**
     * Swaps the menu icon for the back icon and locks the drawer closed so swipes cannot open it;
     * unlockDrawer reverses all three changes.
     */
    public void lockDrawer() {
        menuIcon.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    public void unlockDrawer() {
        menuIcon.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Must run after setContentView so the toolbar exists. It finds each toolbar child, wires the
     * clicks and sets starting visibility. Everything is in one try, so a missing view id leaves
     * that field and all later fields null.
     */
    private void initToolbar() {
        try {
            toolbar = findViewById(R.id.toolbar);
            backIcon = toolbar.findViewById(R.id.iv_back);
            backIcon.setVisibility(View.GONE);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes through onBackPressed so the toolbar back icon follows the same
                    // drawer and back-stack rules as the system back key.
                    onBackPressed();
                }
            });
            menuIcon = toolbar.findViewById(R.id.iv_menu);
            menuIcon.setVisibility(View.VISIBLE);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the drawer toggles so it does not stay over
                    // the opened menu.
                    AppUtils.hideKeyboardFromView(v, getActivity());
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
            connectedStatusIcon = toolbar.findViewById(R.id.iv_connected_status);
            connectedStatusIcon.setVisibility(View.GONE);
            reconnectIcon = toolbar.findViewById(R.id.iv_reconnect);
            reconnectIcon.setVisibility(View.GONE);
            // Handled by the activity's shared onClick under the iv_reconnect case.
            reconnectIcon.setOnClickListener(this);
            searchIcon = toolbar.findViewById(R.id.iv_search);
            searchIcon.setVisibility(View.GONE);
            closeIcon = toolbar.findViewById(R.id.iv_close);
            closeIcon.setVisibility(View.GONE);
            // Looked up and hidden here; no other method in this class touches it.
            moreIcon = toolbar.findViewById(R.id.iv_more);
            moreIcon.setVisibility(View.GONE);
            saveIcon = toolbar.findViewById(R.id.iv_save);
            saveIcon.setVisibility(View.GONE);
            totalAmountLayout = toolbar.findViewById(R.id.lnr_total_amount);
            totalAmountLayout.setVisibility(View.GONE);
            headerText = toolbar.findViewById(R.id.tv_header);
            headerText.setText(getString(R.string.home));
            totalAmountText = toolbar.findViewById(R.id.tv_total_amount);
            weightText = toolbar.findViewById(R.id.tv_weight);
            weightText.setVisibility(View.GONE);
            updatePricesText = toolbar.findViewById(R.id.tv_update_prices);
            updatePricesText.setVisibility(View.GONE);
            updateStocksText = toolbar.findViewById(R.id.tv_update_stocks);
            updateStocksText.setVisibility(View.GONE);
            deleteText = toolbar.findViewById(R.id.tv_delete);
            deleteText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a carriage return and line feed to the message and writes message.getBytes(), which
     * uses the platform default charset, to the given connection id. For example, "Total" becomes
     * 7 bytes. Nothing is sent unless that connection reports connected, and a null service or
     * message ends in the catch block.
     */
    public void sendLine(String message, int connectionId) {
        try {
            // Check that we're actually connected before trying anything
            if (bluetoothService.isConnected(connectionId)) {
                message = message + "\r\n";
                // Check that the message was not empty
                if (message.length() > 0) {
                    // Get the message bytes and tell the Bluetooth Print service to write
                    byte[] send = message.getBytes();
                    bluetoothService.write(send, connectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendLine without the appended line ending; an empty string is skipped, so no write
     * happens for it.
     */
    public void sendText(String message, int connectionId) {
        try {
            // Check that we're actually connected before trying anything
            if (bluetoothService.isConnected(connectionId)) {
                // Check that there's actually something to send
                if (message.length() > 0) {
                    // Get the message bytes and tell the Bluetooth Print service to write
                    byte[] send = message.getBytes();
                    bluetoothService.write(send, connectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the array unchanged to the given connection when it is connected; a null array is
     * skipped. sendRawBytes has the same body.
     */
    public void sendBytes(byte[] message, int connectionId) {
        try {
            // Check that we're actually connected before trying anything
            if (bluetoothService.isConnected(connectionId)) {
                if (message != null) {
                    bluetoothService.write(message, connectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRawBytes(byte[] message, int connectionId) {
        try {
            // Check that we're actually connected before trying anything
            if (bluetoothService.isConnected(connectionId)) {
                if (message != null) {
                    bluetoothService.write(message, connectionId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the connection status icon
    public void setConnectedStatus(boolean status) {
        if (status) {
            connectedStatusIcon.setImageResource(R.drawable.ic_on_green);
        } else {
            connectedStatusIcon.setImageResource(R.drawable.ic_off_red);
        }
    }

    /**
     * Called in this order so that toolbar and drawer fields are assigned before the first
     * fragment is requested.
     */
    private void initViews() {
        initToolbar();
        initSideMenu();
        initHomeFragment();
    }

    /**
     * Each lazy getter builds its object once, passing the context of the first caller; later
     * calls return the same instance and ignore the context they are given.
     */
    public static AppDataHelper getAppDataHelper(Context context) {
        if (appDataHelper == null) {
            appDataHelper = new AppDataHelper(context);
        }
        return appDataHelper;
    }

    /**
     * Recreates the handler when releaseBluetooth has set it to null, binding the new one to the
     * calling thread's looper.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        return mainHandler;
    }

    public static PendingCartDao getPendingCartDao(Context context) {
        if (pendingCartDao == null) {
            pendingCartDao = new PendingCartDao(context);
        }
        return pendingCartDao;
    }

    public static CategoryDao getCategoryDao(Context context) {
        if (categoryDao == null) {
            categoryDao = new CategoryDao(context);
        }
        return categoryDao;
    }

    public static ProductDao getProductDao(Context context) {
        if (productDao == null) {
            productDao = new ProductDao(context);
        }
        return productDao;
    }

    public static CartDao getCartDao(Context context) {
        if (cartDao == null) {
            cartDao = new CartDao(context);
        }
        return cartDao;
    }

    public static BillingDao getBillingDao(Context context) {
        if (billingDao == null) {
            billingDao = new BillingDao(context);
        }
        return billingDao;
    }

    public static PaymentDao getPaymentDao(Context context) {
        if (paymentDao == null) {
            paymentDao = new PaymentDao(context);
        }
        return paymentDao;
    }

    public static SoldItemsDao getSoldItemsDao(Context context) {
        if (soldItemsDao == null) {
            soldItemsDao = new SoldItemsDao(context);
        }
        return soldItemsDao;
    }

    public static StockDao getStockDao(Context context) {
        if (stockDao == null) {
            stockDao = new StockDao(context);
        }
        return stockDao;
    }

    public static AuxDataHelper getAuxDataHelper(Context context) {
        if (auxDataHelper == null) {
            auxDataHelper = new AuxDataHelper(context);
        }
        return auxDataHelper;
    }

    public static CustomerDao getCustomerDao(Context context) {
        if (customerDao == null) {
            customerDao = new CustomerDao(context);
        }
        return customerDao;
    }

    public static ExpenseDao getExpenseDao(Context context) {
        if (expenseDao == null) {
            expenseDao = new ExpenseDao(context);
        }
        return expenseDao;
    }

    /**
     * Passes btHandler so every state, read and connection message from the service comes back
     * through it. On failure the field stays null, and onResume then skips starting it.
     */
    private void createBluetoothService() {
        try {
            bluetoothService = new BluetoothPrinter(this, btHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Connects to a device unless the service is connecting
    private void connectDevice(String address, int connectionId) {
        try {
            // The state check covers the whole service, so a connect requested while any
            // connection is in progress is dropped rather than queued. A null adapter or an
            // address that getRemoteDevice rejects ends in the catch block, and no connection is
            // attempted.
            if (bluetoothService.getState() != BluetoothPrinter.STATE_CONNECTING) {
                // Get the device via its address
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                bluetoothService.connect(bluetoothDevice, connectionId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the drawer, wires every side-menu entry to this activity's onClick, and fills the
     * header. All of this is in one try, so a missing view or a null profile stops the remaining
     * steps.
     */
    private void initSideMenu() {
        try {
            drawerLayout = findViewById(R.id.drawer_layout);

            navigationView = findViewById(R.id.nav_view);
            navNameText = navigationView.findViewById(R.id.tv_name);
            navEmailText = navigationView.findViewById(R.id.tv_email);

            sideMenuHomeText = navigationView.findViewById(R.id.tv_sidemenu_home);
            sideMenuHomeText.setOnClickListener(this);

            sideMenuCartText = navigationView.findViewById(R.id.tv_sidemenu_cart);
            sideMenuCartText.setOnClickListener(this);
            sideMenuPendingCartText = navigationView.findViewById(R.id.tv_sidemenu_pending_cart);
            sideMenuPendingCartText.setOnClickListener(this);
            sideMenuCategoryText = navigationView.findViewById(R.id.tv_sidemenu_category);
            sideMenuCategoryText.setOnClickListener(this);
            sideMenuProductsText = navigationView.findViewById(R.id.tv_sidemenu_products);
            sideMenuProductsText.setOnClickListener(this);
            sideMenuStocksText = navigationView.findViewById(R.id.tv_sidemenu_stocks);
            sideMenuStocksText.setOnClickListener(this);
            sideMenuCustomersText = navigationView.findViewById(R.id.tv_sidemenu_customers);
            sideMenuCustomersText.setOnClickListener(this);
            sideMenuTaxText = navigationView.findViewById(R.id.tv_sidemenu_tax);
            sideMenuTaxText.setOnClickListener(this);
            sideMenuBillListText = navigationView.findViewById(R.id.tv_sidemenu_bill_list);
            sideMenuBillListText.setOnClickListener(this);
            sideMenuPaymentText = navigationView.findViewById(R.id.tv_sidemenu_payment);
            sideMenuPaymentText.setOnClickListener(this);
            sideMenuPaymentListText = navigationView.findViewById(R.id.tv_sidemenu_payment_list);
            sideMenuPaymentListText.setOnClickListener(this);
            sideMenuExpensesText = navigationView.findViewById(R.id.tv_sidemenu_expenses);
            sideMenuExpensesText.setOnClickListener(this);
            sideMenuReportText = navigationView.findViewById(R.id.tv_sidemenu_report);
            sideMenuReportText.setOnClickListener(this);
            sideMenuSettingsText = navigationView.findViewById(R.id.tv_sidemenu_settings);
            sideMenuSettingsText.setOnClickListener(this);
            sideMenuManualText = navigationView.findViewById(R.id.tv_sidemenu_manual);
            sideMenuManualText.setOnClickListener(this);
            sideMenuContactUsText = navigationView.findViewById(R.id.tv_sidemenu_contact_us);
            sideMenuContactUsText.setOnClickListener(this);
            sideMenuLogoutText = navigationView.findViewById(R.id.tv_sidemenu_logout);
            sideMenuLogoutText.setOnClickListener(this);
            boldText = findViewById(R.id.tv_bold);
            normalText = findViewById(R.id.tv_normal);
            printViewLayout = findViewById(R.id.lnr_printView);

            // Set initial data
            UserProfile userProfile = AppSettings.getInstance().getUserProfile();
            // Builds the greeting from the localized hi string, a space, the first name, a space
            // and the last name.
            navNameText.setText(getString(R.string.hi) + " " + userProfile.getFirstName() + " " + userProfile.getLastName());
            navEmailText.setText(userProfile.getEmail());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an OK/Cancel dialog on this activity; a null listener just lets that button dismiss
     * the dialog.
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        try {
            AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.OK), positiveListener)
                    .setNegativeButton(getString(R.string.CANCEL), negativeListener);
            AlertDialog confirmDialog = confirmDialogBuilder.create();
            confirmDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a single permission. The answer arrives in onRequestPermissionsResult under the
     * same code, and only code 7 is handled there.
     */
    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Uses checkCallingOrSelfPermission, so it reports a grant held by this app or by the process
     * calling into it.
     */
    public boolean hasPermission(String permission) {
        return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context with the stored language before any resources are read, so strings
     * and layouts in this activity resolve in that locale.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base, AppSettings.getInstance().getLanguage()));
    }

    /**
     * Releases Bluetooth first, then clears the logged-in flag, then starts LoginActivity with
     * CLEAR_TOP and NEW_TASK before finishing this activity.
     */
    public void logout() {
        releaseBluetooth();
        AppSettings.getInstance().setLoggedIn(false);
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Handles two request codes: 2 carries the device picked in DeviceListActivity, and 3 is the
     * Bluetooth enable result. Any other code, including the settings screen opened with code 1,
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("Retail Barcode", "onActivityResult " + resultCode);
        try {
            switch (requestCode) {
                // Device picked in DeviceListActivity
                case 2:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            // The picked device is always connected as connection 0, whatever the
                            // connection mode; a missing intent or extras ends in the catch block.
                            String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                            connectDevice(address, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Bluetooth enable request
                case 3:
                    try {
                        if (resultCode == Activity.RESULT_OK) {
                            // The service is created only after Bluetooth was enabled; a refusal
                            // closes the activity after the toast.
                            createBluetoothService();
                        } else {
                            Logger.info("Retail Barcode", "BT not enabled");
                            AppUtils.showLongToast(getActivity(), getString(R.string.bluetooth_disabled));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the messages sent by the Bluetooth service
     */
    private final Handler btHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // State change
                    case BluetoothPrinter.MESSAGE_STATE_CHANGE:
                        Logger.verbose("Retail Barcode", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                        switch (msg.arg1) {
                            case BluetoothPrinter.STATE_CONNECTING:
                                AppUtils.showToast(getActivity(), getString(R.string.connecting));
                                break;
                            case BluetoothPrinter.STATE_NONE:
                            case BluetoothPrinter.STATE_READY:
                                updateConnectedDevice();
                                break;
                            // A device connected: connect the other one too if the connection mode uses it
                            case BluetoothPrinter.STATE_CONNECTED:
                                // The connected device arrives in msg.obj and is compared against
                                // the saved primary and secondary addresses.
                                BluetoothDevice bluetoothDevice = (BluetoothDevice) msg.obj;
                                final String dAddress = bluetoothDevice.getAddress();
                                if (dAddress.equals(AppSettings.getInstance().getPrimaryDeviceAddress())) {
                                    // Example: the primary connects in mode 1 or 3 while a
                                    // secondary address is saved and connection 1 is down, so the
                                    // secondary is connected as id 1. In modes 0 and 2 nothing
                                    // more happens. The connect is posted so that it runs after
                                    // this message has been handled.
                                    if (((AppSettings.getInstance().getConnectionMode() == 1)
                                            || (AppSettings.getInstance().getConnectionMode() == 3))
                                            && !AppSettings.getInstance().getSecondaryDeviceAddress().equals("")
                                            && !bluetoothService.isConnected(1)) {
                                        getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                connectDevice(AppSettings.getInstance().getSecondaryDeviceAddress(), 1);
                                            }
                                        });
                                    }
                                } else if (dAddress.equals(AppSettings.getInstance().getSecondaryDeviceAddress())) {
                                    // Mirror case: once the secondary connects in mode 0, 1 or 2
                                    // with a saved primary and connection 0 down, the primary is
                                    // connected as id 0. In mode 3 nothing more happens.
                                    if (((AppSettings.getInstance().getConnectionMode() == 1)
                                            || (AppSettings.getInstance().getConnectionMode() == 2)
                                            || (AppSettings.getInstance().getConnectionMode() == 0))
                                            && !AppSettings.getInstance().getPrimaryDeviceAddress().equals("")
                                            && !bluetoothService.isConnected(0)) {
                                        getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                connectDevice(AppSettings.getInstance().getPrimaryDeviceAddress(), 0);
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                        break;
                    // Data read from the scale
                    case BluetoothPrinter.MESSAGE_READ:
                        // msg.arg1 is the number of valid bytes in the buffer; they are decoded
                        // with the platform default charset.
                        byte[] readBuf = (byte[]) msg.obj;
                        final String weight = new String(readBuf, 0, msg.arg1);

                        // Get the home fragment (may be null)
                        final BillingFragment fragmentHome = (BillingFragment) getSupportFragmentManager().findFragmentByTag(BillingFragment.class.getName());

                        // runOnUiThread runs the block immediately when already on the UI thread
                        // and otherwise posts it there.
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // Example: a reading of " +012.50kg" followed by CR LF loses its
                                // control characters, then its spaces, then every character other
                                // than digits, dot, plus and minus, which leaves "+012.50"; this
                                // parses as 12.5.
                                weightValue = weight.replaceAll("\\p{C}", "");
                                weightValue = weightValue.replaceAll("\\s+", "");
                                weightValue = weightValue.replaceAll("[^\\d.+-]", "");
                                try {
                                    // Convert the String to double
                                    double parsedWeight = Double.parseDouble(weightValue);
                                    // Format the parsed double to the desired format
                                    weightValue = AppUtils.formatFixed(3, 3, parsedWeight);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                weightText.setText(weightValue);

                                // Pass the weight value to the fragment
                                if ((ScreenTracker.currentScreen.equals(BillingFragment.class.getName())) && (fragmentHome != null)) {
                                    // Only non-empty readings reach the home fragment, and only
                                    // while ScreenTracker names it as the current screen.
                                    if (!weightValue.equals("")) {
                                        fragmentHome.onScaleReading(weightValue);
                                    }
                                } else {
                                    Logger.debug("WHICH_SCREEN != home || fragmentHome == null");
                                }
                                // The listener receives every reading, including an empty string
                                // left after cleaning.
                                if (weightListener != null) {
                                    weightListener.onWeightChanged(weightValue);
                                } else {
                                    Logger.debug("MainActivity : weightListener == null");
                                }
                            }
                        });
                        break;
                    // Device connected
                    case BluetoothPrinter.MESSAGE_DEVICE_CONNECTED:
                        // Refreshes the status icon and weight label, then toasts the comma-joined
                        // addresses returned by updateConnectedDevice.
                        connectedDeviceName = updateConnectedDevice();
                        // Show the name of the connected device
                        AppUtils.showToast(getActivity(), getString(R.string.connected_to) + " " + connectedDeviceName);
                        break;
                    case BluetoothPrinter.MESSAGE_CONNECTION_LOST:
                        updateConnectedDevice();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds the joined address list and updates the toolbar to match. Example: connected
     * addresses A, null and B give "A,B,A,B," and then the trailing comma is removed, leaving
     * "A,B". It returns an empty string when the service is null or nothing is connected.
     */
    private String updateConnectedDevice() {
        connectedDeviceName = "";
        try {
            if (bluetoothService != null) {
                // Get all connected devices
                for (String printer : bluetoothService.getConnectedAddresses()) {
                    // Join them with commas
                    if (printer != null) {
                        connectedDeviceName += printer + ",";
                    }
                }
                // Remove the last separator
                if (((connectedDeviceName != null) && (connectedDeviceName.length() > 0))) {
                    if (connectedDeviceName.charAt(connectedDeviceName.length() - 1) == ',') {
                        connectedDeviceName = connectedDeviceName.substring(0, connectedDeviceName.length() - 1);
                    }
                }
            }
            if (connectedDeviceName.equals("")) {
                // If there's no devices connected then update any relevant UI
                setConnectedStatus(false);
                weightText.setText("");
                // With auto-reconnect enabled, each empty result re-runs onResume until the
                // counter reaches 3. The counter goes 0 to 1 to 2 to 3, and the fourth empty
                // result is left alone.
                if (AppSettings.getInstance().isAutoReconnectEnabled()) {
                    // Attempt to auto-reconnect if we are not connected
                    // But stop the reconnect after 3 tries.
                    if (reconnectAttempts < 3) {
                        reconnectAttempts++;
                        // Calls the lifecycle method directly, which repeats the adapter enable,
                        // service start and one-second delayed connect; that connect ends in
                        // another call here, which forms the retry loop.
                        onResume();
                    }
                }
            } else {
                reconnectAttempts = 0;
                setConnectedStatus(true);
                // The weight label shows "0" only when connection 0 is up; when only connection 1
                // is up it is blank.
                if ((bluetoothService != null) && (bluetoothService.isConnected(0))) {
                    weightText.setText("0");
                } else {
                    weightText.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connectedDeviceName;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7:
                try {
                    // An empty grantResults array, which can occur when the request is
                    // interrupted, is treated the same as a denial.
                    if ((grantResults.length > 0)
                            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        // Launch the DeviceListActivity to see devices and do scan
                        Intent serverIntent = new Intent(this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, 2);
                    } else {
                        showConfirmDialog(getString(R.string.need_allow_permission),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivityForResult(myAppSettings, 1);
                                        } else {
                                            initHomeFragment();
                                        }
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                    }
                    // The break sits inside the try, so an exception leaves the switch through the
                    // catch block instead.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                int entryCount = FragmentNavigator.getBackStackEntryCount(this);
                Logger.debug("entryCount : " + entryCount);
                if (entryCount > 0) {
                    // A single back-stack entry, or any screen in this list, pops normally; every
                    // other screen, such as the side-menu list screens, goes straight to the home
                    // fragment.
                    if (entryCount == 1
                            || (ScreenTracker.currentScreen.equals(AddProductFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(StockEditFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(BillingDetailsFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(CheckoutFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(ItemReportFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(PendingCartFragment3.class.getName()))
                            || (ScreenTracker.currentScreen.equals(PendingCartFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(PaymentFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(CustomerListFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(CustomerFormFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(CustomerOrdersFragment.class.getName()))
                            || (ScreenTracker.currentScreen.equals(AddExpenseFragment.class.getName()))
                    ) {
                        super.onBackPressed();
                    } else {
                        openHomeFragment(MainActivity.this, null);
                    }
                } else {
                    // On YES the home launcher is brought forward, Bluetooth is released and the
                    // activity finishes; finish runs even when the earlier steps throw.
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.exit), getString(R.string.exit_confirmation),
                            getString(R.string.YES), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent home = new Intent(Intent.ACTION_MAIN);
                                        home.addCategory(Intent.CATEGORY_HOME);
                                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(home);
                                        releaseBluetooth();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finish();
                                }
                            },
                            getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                }
                // The keyboard is hidden after every back step except closing the drawer.
                AppUtils.hideKeyboard(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.iv_reconnect:
                    // When AppSettings asks for the tooltip, the tap only shows it and returns
                    // before the drawer-close post below.
                    if (AppSettings.getInstance().shouldShowReconnectTooltip()) {
                        AppUtils.showTooltip(getActivity(), reconnectIcon, getString(R.string.reconnect_tooltip));
                        return;
                    } else {
                        // Reset the attempts and reconnect
                        reconnectAttempts = 0;
                        // Clearing the counter re-enables automatic retries, and re-running
                        // onResume schedules a fresh connect attempt one second later.
                        onResume();
                    }
                    break;
                case R.id.tv_sidemenu_home:
                    openHomeFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_cart:
                    openCartScreen(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_pending_cart:
                    openPendingCartListFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_category:
                    openCategoryScreen(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_products:
                    openProductsFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_stocks:
                    openStockListFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_customers:
                    openCustomersFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_tax:
                    openTaxDetailFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_bill_list:
                    openBillListScreen(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_payment:
                    openRemainPaymentFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_payment_list:
                    openPaymentListFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_expenses:
                    openExpensesFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_report:
                    openReportFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_manual:
                    openManualFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_settings:
                    openSettingsFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_contact_us:
                    openContactFragment(getActivity(), null);
                    break;
                case R.id.tv_sidemenu_logout:
                    // Logout happens only after YES in the confirmation; NO leaves the session as
                    // it is.
                    AppUtils.showConfirmDialog(getActivity(), getString(R.string.logout), getString(R.string.logout_confirmation),
                            getString(R.string.YES), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    logout();
                                }
                            },
                            getString(R.string.NO), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                    break;
            }
            // Close the drawer menu
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTotalAmountText(String totalAmount) {
        totalAmountText.setText(totalAmount);
    }

    public void setHeaderText(String headerTextValue) {
        headerText.setText(headerTextValue);
    }

    /**
     * Marks the given view selected and unmarks the previous one. Example: selecting A then B
     * leaves only B selected, and selecting A twice keeps A selected. A null view ends in the
     * catch block, and the stored selection is left unchanged.
     */
    public void setSideMenuSelection(View view) {
        try {
            view.setSelected(true);
            if (selectedSideMenuView != null && selectedSideMenuView != view) {
                selectedSideMenuView.setSelected(false);
            }
            // Save the new selectedSideMenuView
            selectedSideMenuView = view;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideConnectedStatusIcon() {
        connectedStatusIcon.setVisibility(View.GONE);
    }

    public void showConnectedStatusIcon() {
        connectedStatusIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkBluetoothAvailable();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenTracker.currentScreen = "";
        try {
            if (bluetoothService != null) {
                bluetoothService.stop();
                bluetoothService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bluetoothAdapter != null && isFinishing()) {
                bluetoothAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("Retail Barcode", "--- ON DESTROY ---");
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        try {
            Logger.debug("Retail Barcode", "+ ON RESUME +");
            // enable() returns before the adapter is actually on; the delayed runnable rechecks
            // isEnabled and skips connecting if the adapter is still off.
            if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
                bluetoothAdapter.enable();
            }
            if (bluetoothAdapter != null) {
                if (bluetoothService == null)
                    createBluetoothService();
                // The service is started only from STATE_NONE, so repeated resumes do not restart
                // a service that is already listening or connected.
                if ((bluetoothService != null) && (bluetoothService.getState() == BluetoothPrinter.STATE_NONE)) {
                    bluetoothService.start();
                }
                // Try to connect to the saved devices one second later
                getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only attempt to reconnect if the bluetoothAdapter is enabled
                            if (bluetoothAdapter.isEnabled()) {
                                // Connect the primary device depending on the connection mode
                                if ((AppSettings.getInstance().getConnectionMode() == 1)
                                        || (AppSettings.getInstance().getConnectionMode() == 2)
                                        || (AppSettings.getInstance().getConnectionMode() == 0)) {
                                    if ((!AppSettings.getInstance().getPrimaryDeviceAddress().equals(""))
                                            && (!bluetoothService.isConnected(0))) {
                                        connectDevice(AppSettings.getInstance().getPrimaryDeviceAddress(), 0);
                                    }
                                }
                                // Connect the secondary device depending on the connection mode
                                if ((AppSettings.getInstance().getConnectionMode() == 1)
                                        || (AppSettings.getInstance().getConnectionMode() == 3)) {
                                    if ((!AppSettings.getInstance().getSecondaryDeviceAddress().equals(""))
                                            && (!bluetoothService.isConnected(1))) {
                                        connectDevice(AppSettings.getInstance().getSecondaryDeviceAddress(), 1);
                                    }
                                }
                                // Runs right after the connect requests, so connections still in
                                // progress are not counted yet; an empty result here can trigger
                                // the automatic retry in updateConnectedDevice.
                                connectedDeviceName = updateConnectedDevice();
                                if (!connectedDeviceName.equals(""))
                                    AppUtils.showLongToast(getActivity(), getString(R.string.connected_to) + " " + connectedDeviceName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Enable BLUETOOTH
        if ((bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled())) {
            bluetoothAdapter.enable();
        }
    }
}
