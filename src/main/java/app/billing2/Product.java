/*
 * Product is a Gson-mapped catalogue record of one product, with identity, category, unit,
 * pricing, stock, tax and barcode fields. Every field has both a getter and a setter that only
 * return or assign, and the fields are public, so direct writes skip the setters. The tax figures
 * are stored values; nothing computes gstAmount or the rates from price or gstSlab. BillItem
 * reuses most of these JSON keys, so Gson can read a product's JSON into a BillItem, ignoring
 * stock, stock_price and barcode, which BillItem lacks.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @Expose
    @SerializedName("product_id")
    public int productId;

    @Expose
    @SerializedName("category_id")
    public int categoryId;

    @Expose
    @SerializedName("user_id")
    public int userId;

    @Expose
    @SerializedName("product_name")
    public String productName;

    @Expose
    @SerializedName("category_name")
    public String categoryName;

    /**
     * price and stockPrice are separate values, as are qty and stock; changing one never updates
     * its pair.
     */
    @Expose
    @SerializedName("price")
    public double price;

    @Expose
    @SerializedName("qty")
    public double qty;

    /**
     * unitId and unitName are stored side by side with no lookup between them, so either can
     * change without the other.
     */
    @Expose
    @SerializedName("unit_id")
    public int unitId;

    @Expose
    @SerializedName("unit_name")
    public String unitName;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * stock is a double, so fractional quantities are allowed, and nothing stops it from going
     * negative.
     */
    @Expose
    @SerializedName("stock")
    public double stock;

    @Expose
    @SerializedName("stock_price")
    public double stockPrice;

    /**
     * hsn and barcode start as empty strings, so JSON without those keys yields "" instead of
     * null; an explicit JSON null or a null passed to the setter still stores null.
     */
    @Expose
    @SerializedName("hsn")
    public String hsn = "";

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
     * isGstIncluded defaults to 1 and isIgstApplicable to 0. Gson keeps these values for absent
     * keys because it constructs Product through the no-argument constructor.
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

    /**
     * gstSlab is an int kept apart from the double rates cgst, sgst and igst, and no method checks
     * that they agree.
     */
    @Expose
    @SerializedName("gst_slab")
    public int gstSlab = 0;

    @Expose
    @SerializedName("barcode")
    public String barcode = "";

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

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public void setStockPrice(double stockPrice) {
        this.stockPrice = stockPrice;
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

    public String getBarcode() {
        return barcode;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIsGstIncluded() {
        return isGstIncluded;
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

    public double getQty() {
        return qty;
    }

    public double getSgst() {
        return sgst;
    }

    public double getStock() {
        return stock;
    }

    public double getStockPrice() {
        return stockPrice;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getUserId() {
        return userId;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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
}
