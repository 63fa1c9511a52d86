/*
 * BillItem holds one product line of a bill as a Gson-mapped record. It reuses the product keys
 * found in Product (ids, names, price, qty, unit, image and the tax fields) and adds bill_id,
 * selected_qty, amount and bill_date. Its fields are public, so code can bypass the accessors,
 * which only assign or return. Nothing here derives amount or gstAmount from price, qty or the tax
 * rates; every figure is stored as supplied.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BillItem {

    /**
     * Some fields, such as billId, userId, categoryId, categoryName, imageUrl and billDate, have
     * setters but no getters, so they are read by direct field access or by Gson.
     */
    @Expose
    @SerializedName("bill_id")
    public int billId;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("product_id")
    public int productId;

    @Expose
    @SerializedName("category_id")
    public int categoryId;

    @Expose
    @SerializedName("product_name")
    public String productName;

    @Expose
    @SerializedName("category_name")
    public String categoryName;

    @Expose
    @SerializedName("price")
    public double price;

    /**
     * qty and selectedQty are independent values, and setting one never changes the other.
     */
    @Expose
    @SerializedName("qty")
    public double qty;

    @Expose
    @SerializedName("selected_qty")
    public double selectedQty;

    /**
     * amount is stored, not computed. With price 50 and selectedQty 2 it stays 0 until setAmount
     * or JSON supplies a value.
     */
    @Expose
    @SerializedName("amount")
    public double amount;

    @Expose
    @SerializedName("unit_id")
    public int unitId;

    @Expose
    @SerializedName("unit_name")
    public String unitName;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    @SerializedName("bill_date")
    public String billDate;

    /**
     * hsn starts as an empty string, so a missing JSON key gives "" instead of null; an explicit
     * JSON null or setHsn(null) still leaves it null.
     */
    @Expose
    @SerializedName("hsn")
    public String hsn = "";

    /**
     * The tax amounts start at 0, the same as Java's default, so an item parsed without them
     * reports no tax.
     */
    @Expose
    @SerializedName("cgst")
    public double cgst = 0;

    @Expose
    @SerializedName("sgst")
    public double sgst = 0;

    @Expose
    @SerializedName("igst")
    public double igst = 0;

    /**
     * isGstIncluded defaults to 1 while isIgstApplicable defaults to 0. Gson keeps these defaults
     * for any key absent from the JSON because it builds the object through the no-argument
     * constructor.
     */
    @Expose
    @SerializedName("is_gst_included")
    public int isGstIncluded = 1;

    @Expose
    @SerializedName("is_igst_applicable")
    public int isIgstApplicable = 0;

    @Expose
    @SerializedName("gst_amount")
    public double gstAmount = 0;

    @Expose
    @SerializedName("gst_slab")
    public int gstSlab = 0;

    public void setIsIgstApplicable(int isIgstApplicable) {
        this.isIgstApplicable = isIgstApplicable;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getQty() {
        return qty;
    }

    public void setSelectedQty(double selectedQty) {
        this.selectedQty = selectedQty;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getAmount() {
        return amount;
    }

    public double getCgst() {
        return cgst;
    }

    public double getGstAmount() {
        return gstAmount;
    }

    public int getGstSlab() {
        return gstSlab;
    }

    public String getHsn() {
        return hsn;
    }

    public double getIgst() {
        return igst;
    }

    public int getIsIgstApplicable() {
        return isIgstApplicable;
    }

    public double getPrice() {
        return price;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getSelectedQty() {
        return selectedQty;
    }

    public double getSgst() {
        return sgst;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setGstAmount(double gstAmount) {
        this.gstAmount = gstAmount;
    }

    public void setGstSlab(int gstSlab) {
        this.gstSlab = gstSlab;
    }

    public void setHsn(String hsn) {
        this.hsn = hsn;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsGstIncluded(int isGstIncluded) {
        this.isGstIncluded = isGstIncluded;
    }
}
