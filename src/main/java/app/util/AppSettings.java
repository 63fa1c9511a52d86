/*
 * Stores and reads the app's settings in one private SharedPreferences file. Access goes through a
 * singleton that is tied to the current application context, and every getter and setter passes
 * through small typed helpers. Many getters are aliases that return another getter's value, so
 * screens and reports can ask for one stored key under their own name. Changing a key or default
 * in the base getter therefore changes all of its aliases. Setters use apply, so the next getter
 * sees the new value at once while the disk write finishes in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.alrelix.developer.biller.App;
import com.goldfieldtech.retailbarcode.R;

import java.util.UUID;

import app.billing2.UserProfile;

// the app's settings, kept in SharedPreferences; several getters are other names for one stored value
public class AppSettings {
    /**
     * Rebuilt by getInstance whenever the context it holds is no longer the current application
     * context, so callers should fetch it through getInstance rather than keep a reference.
     */
    private static AppSettings instance;
    /**
     * Static, so it is made once when the class loads and outlives any rebuild of the instance;
     * every call in the same process returns the same random UUID string.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private final Context context;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        this.context = context;
        // The file name is where every setting lives: renaming it would bring back the defaults
        // below and leave the old values unread. MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences("retail_barcode_settings", Context.MODE_PRIVATE);
    }

    // made again when the application context changes (each Robolectric test starts a new application)
    public static synchronized AppSettings getInstance() {
        // Compares by reference, so any new application object forces a fresh instance bound to
        // its own SharedPreferences.
        if (instance == null || instance.context != App.getAppContext()) instance = new AppSettings(App.getAppContext());
        return instance;
    }

    public static String currentSessionId() { return SESSION_ID; }

    /**
     * Each reader takes a default that is used when the key is absent. SharedPreferences throws
     * ClassCastException when a key was stored under another type, so a key's getter and setter
     * must use the same type.
     */
    private String str(String key, String def) { return prefs.getString(key, def); }
    private int num(String key, int def) { return prefs.getInt(key, def); }
    private boolean flag(String key, boolean def) { return prefs.getBoolean(key, def); }
    /**
     * Each call uses its own editor and apply, not commit: the in-memory copy changes at once and
     * the disk write is queued, so a setter never blocks and never reports a failure.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    // session and licence
    public boolean isLicenceActive() { return flag("licence_valid", false); }
    public void setLicenceValid(boolean valid) { put("licence_valid", valid); }
    public String getLicenceKey() { return str("licence_key", ""); }
    public void setLicenceKey(String key) { put("licence_key", key); }
    public boolean isPremium() { return flag("premium", false); }
    public boolean isUserLoggedIn() { return flag("logged_in", false); }
    public void setLoggedIn(boolean loggedIn) { put("logged_in", loggedIn); }
    public void setUserProfile(UserProfile user) {
        // All four fields go into a single editor and are written together. The email goes under
        // the key that getUserName reads, and showPasswordDialog in AppUtils checks the password
        // against that key.
        prefs.edit().putInt("user_id", user.getUserId()).putString("first_name", user.getFirstName()).putString("last_name", user.getLastName())
                .putString("email", user.getEmail()).apply();
    }
    /**
     * Builds a new UserProfile from the stored keys; when nothing has been saved it has id 0 and
     * empty names and email.
     */
    public UserProfile getUserProfile() {
        UserProfile user = new UserProfile();
        user.setUserId(getUserId());
        user.setFirstName(str("first_name", ""));
        user.setLastName(str("last_name", ""));
        user.setEmail(getUserName());
        return user;
    }
    public int getUserId() { return num("user_id", 0); }
    /**
     * The user name is the stored email, not a separate value.
     */
    public String getUserName() { return str("email", ""); }
    public String getLanguage() { return str("language_code", "en"); }
    /**
     * The language code and the language index are separate keys, so changing the language takes
     * both setters or the two will disagree.
     */
    public void setLanguageCode(String code) { put("language_code", code); }
    public int getLanguageIndex() { return num("language_index", 0); }
    public void setLanguageIndex(int index) { put("language_index", index); }
    public boolean isClearDbVisible() { return flag("clear_db_visible", true); }
    public void setClearDbVisible(boolean visible) { put("clear_db_visible", visible); }

    // company (CompanyInfoFragment); shop/business names read the same values
    public String getCompanyName() { return str("company_name", ""); }
    public void setCompanyName(String s) { put("company_name", s); }
    /**
     * Shop and business name are both the company name, so setCompanyName changes all three.
     */
    public String getShopName() { return getCompanyName(); }
    public String getBusinessName() { return getCompanyName(); }
    public String getCompanyAddress() { return str("company_address", ""); }
    public void setCompanyAddress(String s) { put("company_address", s); }
    public String getShopAddress() { return getCompanyAddress(); }
    public String getCompanyEmail() { return str("company_email", ""); }
    public void setCompanyEmail(String s) { put("company_email", s); }
    public String getShopEmail() { return getCompanyEmail(); }
    public String getCompanyContact() { return str("company_contact", ""); }
    public void setCompanyContact(String s) { put("company_contact", s); }
    public String getShopPhone() { return getCompanyContact(); }
    public String getShopPhoneOne() { return getCompanyContact(); }
    public String getMobileNo() { return getCompanyContact(); }
    /**
     * The second phone and the registration read keys of their own, unlike the contact aliases
     * above.
     */
    public String getShopPhoneTwo() { return str("shop_phone_two", ""); }
    public String getShopRegistration() { return str("shop_registration", ""); }
    public String getCompanyImagePath() { return str("company_image_path", ""); }
    public void setCompanyImagePath(String s) { put("company_image_path", s); }
    public String getCompanyImageUrl() { return getCompanyImagePath(); }
    /**
     * Both show flags default to true, so name and logo are on until set to false.
     */
    public boolean isShowCompanyName() { return flag("show_company_name", true); }
    public void setShowCompanyName(boolean b) { put("show_company_name", b); }
    public boolean isCompanyNameVisible() { return isShowCompanyName(); }
    public boolean isShowCompanyLogo() { return flag("show_company_logo", true); }
    public void setShowCompanyLogo(boolean b) { put("show_company_logo", b); }
    public boolean isCompanyImageVisible() { return isShowCompanyLogo(); }
    /**
     * Three tax-id getters below read this same gst_number value.
     */
    public String getGstNumber() { return str("gst_number", ""); }
    public void setGstNumber(String s) { put("gst_number", s); }
    public String getShopGstNo() { return getGstNumber(); }
    public String getShopGstNumber() { return getGstNumber(); }
    public String getShopTaxId() { return getGstNumber(); }

    // receipt header (header + 4 sub headers) and 4 footers, read by the reports under other names
    public String getHeader() { return str("header", ""); }
    public void setHeader(String s) { put("header", s); }
    public String getSubHeader1() { return str("sub_header_1", ""); }
    public void setSubHeader1(String s) { put("sub_header_1", s); }
    public String getSubHeader2() { return str("sub_header_2", ""); }
    public void setSubHeader2(String s) { put("sub_header_2", s); }
    public String getSubHeader3() { return str("sub_header_3", ""); }
    public void setSubHeader3(String s) { put("sub_header_3", s); }
    public String getSubHeader4() { return str("sub_header_4", ""); }
    public void setSubHeader4(String s) { put("sub_header_4", s); }
    /**
     * These aliases count from the main header: getHeader1 and getHeaderLine1 are the header, and
     * numbers 2 to 5 are sub headers 1 to 4.
     */
    public String getHeader1() { return getHeader(); }
    public String getHeader2() { return getSubHeader1(); }
    public String getHeader3() { return getSubHeader2(); }
    public String getHeader4() { return getSubHeader3(); }
    public String getHeader5() { return getSubHeader4(); }
    public String getHeaderLine1() { return getHeader(); }
    public String getHeaderLine2() { return getSubHeader1(); }
    public String getHeaderLine3() { return getSubHeader2(); }
    public String getHeaderLine4() { return getSubHeader3(); }
    public String getHeaderLine5() { return getSubHeader4(); }
    /**
     * The address aliases start one step later, at sub header 1, so getAddressLine1 equals
     * getHeader2, not getHeader1. getAddress stops at 3, so sub header 4 has no getAddress alias.
     */
    public String getAddressLine1() { return getSubHeader1(); }
    public String getAddressLine2() { return getSubHeader2(); }
    public String getAddressLine3() { return getSubHeader3(); }
    public String getAddressLine4() { return getSubHeader4(); }
    public String getShopAddress1() { return getSubHeader1(); }
    public String getShopAddress2() { return getSubHeader2(); }
    public String getShopAddress3() { return getSubHeader3(); }
    public String getShopAddress4() { return getSubHeader4(); }
    public String getAddress1() { return getSubHeader1(); }
    public String getAddress2() { return getSubHeader2(); }
    public String getAddress3() { return getSubHeader3(); }
    public String getFooter1() { return str("footer_1", ""); }
    public void setFooter1(String s) { put("footer_1", s); }
    public String getFooter2() { return str("footer_2", ""); }
    public void setFooter2(String s) { put("footer_2", s); }
    public String getFooter3() { return str("footer_3", ""); }
    public void setFooter3(String s) { put("footer_3", s); }
    public String getFooter4() { return str("footer_4", ""); }
    public void setFooter4(String s) { put("footer_4", s); }
    public String getFooterLine1() { return getFooter1(); }
    public String getFooterLine2() { return getFooter2(); }
    public String getFooterLine3() { return getFooter3(); }
    public String getFooterLine4() { return getFooter4(); }
    public String getFooterText1() { return getFooter1(); }
    public String getFooterText2() { return getFooter2(); }
    public String getFooterText3() { return getFooter3(); }
    public String getFooterText4() { return getFooter4(); }
    public String getReceiptFooter1() { return getFooter1(); }
    public String getReceiptFooter2() { return getFooter2(); }
    public String getReceiptFooter3() { return getFooter3(); }
    public String getReceiptFooter4() { return getFooter4(); }
    public String getFooterOne() { return getFooter1(); }
    public String getFooterTwo() { return getFooter2(); }
    public String getFooterThree() { return getFooter3(); }
    public String getFooterFour() { return getFooter4(); }
    /**
     * The bank getters return footers 1 to 4 under another name, so both sets are the same four
     * values.
     */
    public String getBank1() { return getFooter1(); }
    public String getBank2() { return getFooter2(); }
    public String getBank3() { return getFooter3(); }
    public String getBank4() { return getFooter4(); }
    /**
     * Defaults to a single hyphen; the four separator and line-character getters below return the
     * same string.
     */
    public String getDivider() { return str("divider", "-"); }
    public void setDivider(String s) { put("divider", s); }
    public String getSeparator() { return getDivider(); }
    public String getSeparatorChar() { return getDivider(); }
    public String getLineChar() { return getDivider(); }
    public String getLineCharacter() { return getDivider(); }

    // bill and GST
    public String getBillPrintType() { return str("bill_print_type", App.getAppContext().getString(R.string.type_1)); }
    public void setBillPrintType(String s) { put("bill_print_type", s); }
    public String getBillType() { return getBillPrintType(); }
    public String getBillingType() { return getBillPrintType(); }
    public String getGstType() { return getBillPrintType(); }
    public boolean isHsnCompulsory() { return flag("hsn_compulsory", false); }
    public void setHsnCompulsory(boolean b) { put("hsn_compulsory", b); }
    public boolean isHsnRequired() { return isHsnCompulsory(); }
    public boolean isHsnEnabled() { return isHsnCompulsory(); }
    /**
     * An index into a list of choices, not an amount; getDiscountType returns the same int.
     */
    public int getDiscountIndex() { return num("discount_index", 0); }
    public void setDiscountIndex(int i) { put("discount_index", i); }
    public int getDiscountType() { return getDiscountIndex(); }
    /**
     * AppUtils.formatRounded switches on this index each time it formats. The rounding name is
     * kept under its own key, so setting one does not update the other.
     */
    public int getRoundingIndex() { return num("rounding_index", 0); }
    public void setRoundingIndex(int i) { put("rounding_index", i); }
    public void setRoundingName(String s) { put("rounding_name", s); }
    public String getCurrency() { return str("currency", ""); }
    public void setCurrency(String s) { put("currency", s); }
    public String getCurrencySymbol() { return getCurrency(); }
    /**
     * Defaults to 30 days. getDueDays returns this same number, so a change to the expiry also
     * changes the due days.
     */
    public int getProductsExpiry() { return num("products_expiry", 30); }
    public void setProductsExpiry(int days) { put("products_expiry", days); }
    public int getDueDays() { return getProductsExpiry(); }
    public boolean isDeleteAllowed() { return flag("delete_allowed", true); }

    // stock
    public boolean isStockUpdationEnabled() { return flag("stock_updation", true); }
    public void setStockUpdationEnabled(boolean b) { put("stock_updation", b); }
    public boolean isStockDeductionEnabled() { return isStockUpdationEnabled(); }
    public boolean isStockEnabled() { return isStockUpdationEnabled(); }
    public boolean isMaintainStock() { return isStockUpdationEnabled(); }
    /**
     * Defaults to false, unlike stock updation; isCheckStockQty is its alias.
     */
    public boolean isStockNotAvailableEnabled() { return flag("stock_not_available", false); }
    public void setStockNotAvailableEnabled(boolean b) { put("stock_not_available", b); }
    public boolean isCheckStockQty() { return isStockNotAvailableEnabled(); }

    // barcode and label
    public int getBarcodeLength() { return num("barcode_length", 6); }
    public void setBarcodeLength(int i) { put("barcode_length", i); }
    public boolean isBarcodePrefixEnabled() { return flag("barcode_prefix_enabled", false); }
    public void setBarcodePrefixEnabled(boolean b) { put("barcode_prefix_enabled", b); }
    public String getBarcodePrefix() { return str("barcode_prefix", ""); }
    public void setBarcodePrefix(String s) { put("barcode_prefix", s); }
    public int getHeight() { return num("barcode_height", 50); }
    public void setHeight(int i) { put("barcode_height", i); }
    public int getBarcodeHeight() { return getHeight(); }
    public int getWidth() { return num("barcode_width", 3); }
    public void setWidth(int i) { put("barcode_width", i); }
    public int getBarcodeWidth() { return getWidth(); }
    public int getHriPosition() { return num("hri_position", 2); }
    public void setHriPosition(int i) { put("hri_position", i); }
    public int getBarcodeType() { return num("barcode_type", 4); }
    public void setBarcodeType(int i) { put("barcode_type", i); }
    public int getNameBarcodeIndex() { return num("name_barcode_index", 0); }
    public void setNameBarcodeIndex(int i) { put("name_barcode_index", i); }
    /**
     * getPrintStyle is this label print type index under another name.
     */
    public int getLabelPrintTypeIndex() { return num("label_print_type_index", 0); }
    public void setLabelPrintTypeIndex(int i) { put("label_print_type_index", i); }
    public int getPrintStyle() { return getLabelPrintTypeIndex(); }
    /**
     * Defaults to 1; getPrintCopies and getPrintRepeatCount read the same count.
     */
    public int getPrintCount() { return num("print_count", 1); }
    public void setPrintCount(int i) { put("print_count", i); }
    public int getPrintCopies() { return getPrintCount(); }
    public int getPrintRepeatCount() { return getPrintCount(); }

    // devices: slot 0 is the primary device (scale), slot 1 the secondary (printer); the connection type says what prints where
    public int getConnectionType() { return num("connection_type", 0); }
    public void setConnectionType(int i) { put("connection_type", i); }
    public int getConnectionMode() { return getConnectionType(); }
    public int getPrinterMode() { return getConnectionType(); }
    public int getPrintingMode() { return getConnectionType(); }
    public int getPrinterType() { return getConnectionType(); }
    public int getSelectedPrinter() { return getConnectionType(); }
    public int getPrinterDevice() { return getConnectionType(); }
    public String getWeighingScaleName() { return str("scale_name", ""); }
    public void setWeighingScaleName(String s) { put("scale_name", s); }
    public String getWeighingScaleAddress() { return str("scale_address", ""); }
    public void setWeighingScaleAddress(String s) { put("scale_address", s); }
    /**
     * The primary address is the scale's and the secondary address is the printer's, matching the
     * slots described above.
     */
    public String getPrimaryDeviceAddress() { return getWeighingScaleAddress(); }
    public String getPrinterName() { return str("printer_name", ""); }
    public void setPrinterName(String s) { put("printer_name", s); }
    public String getPrinterAddress() { return str("printer_address", ""); }
    public void setPrinterAddress(String s) { put("printer_address", s); }
    public String getSecondaryDeviceAddress() { return getPrinterAddress(); }
    /**
     * Defaults to true; isAutoReconnectEnabled reads the same flag.
     */
    public boolean isAutoConnectBluetooth() { return flag("auto_connect", true); }
    public void setAutoConnectBluetooth(boolean b) { put("auto_connect", b); }
    public boolean isAutoReconnectEnabled() { return isAutoConnectBluetooth(); }
    public boolean shouldShowReconnectTooltip() { return flag("reconnect_tooltip", false); }
    public int getUnitIndex() { return num("unit_index", 1); } // scale_units: the scale reports in Kg
    public void setUnitIndex(int i) { put("unit_index", i); }
    /**
     * The unit index and unit name are separate keys written by separate setters. getQuantityMode
     * returns only the index, which is a position in the unit arrays of AppUtils.
     */
    public void setUnitName(String s) { put("unit_name", s); }
    public int getQuantityMode() { return getUnitIndex(); }
    public int getWeightColorIndex() { return num("weight_color_index", 0); }
    public void setWeightColorIndex(int i) { put("weight_color_index", i); }

    // screens
    public int getCartItemUpdationIndex() { return num("cart_item_updation_index", 0); }
    public void setCartItemUpdationIndex(int i) { put("cart_item_updation_index", i); }
    /**
     * The default is the platform constant for sensor-driven portrait; any stored int is returned
     * without a range check.
     */
    public int getOrientation() { return num("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); }
    public void setOrientation(int orientation) { put("orientation", orientation); }
    /**
     * Defaults to true; isImageEnabled and isShowImages read the same flag.
     */
    public boolean isProductImageEnabled() { return flag("product_image", true); }
    public void setProductImageEnabled(boolean b) { put("product_image", b); }
    public boolean isImageEnabled() { return isProductImageEnabled(); }
    public boolean isShowImages() { return isProductImageEnabled(); }
    /**
     * These three default to false, so clear, add-to-cart and checkout stay enabled while their
     * keys are unset.
     */
    public boolean isClearDisabled() { return flag("clear_disabled", false); }
    public boolean isAddToCartDisabled() { return flag("add_to_cart_disabled", false); }
    public boolean isCheckoutDisabled() { return flag("checkout_disabled", false); }
}
