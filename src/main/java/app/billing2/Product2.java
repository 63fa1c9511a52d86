/*
 * Mirrors one StockTable row field for field: each @SerializedName equals the column name, INTEGER
 * columns map to int, REAL to double and TEXT to String. The getters and setters read and write
 * the public fields directly with no checks, so both routes see the same data. When Gson fills it
 * from JSON that lacks a key, the int and double fields stay 0 and the String fields stay null.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// a stock entry of a product (StockTable)
public class Product2 {
    /**
     * In StockTable stock_id is a plain INTEGER, not a primary key, so nothing here or in the
     * schema stops two entries from sharing one.
     */
    @Expose
    @SerializedName("stock_id")
    public int stockId;

    /**
     * Together with category_id and user_id, this ties the entry to a product, category and user.
     * The product and category names are stored alongside these ids rather than joined in.
     */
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
    @SerializedName("stock")
    public double stock;

    @Expose
    @SerializedName("stock_price")
    public double stockPrice;

    /**
     * Held as the text written to the date column; no format is enforced here.
     */
    @Expose
    @SerializedName("date")
    public String date;

    @Expose
    @SerializedName("stock_remaining")
    public double stockRemaining;

    public int getStockId() {
        return stockId;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getStock() {
        return stock;
    }

    public void setStock(double stock) {
        this.stock = stock;
    }

    public double getStockPrice() {
        return stockPrice;
    }

    public void setStockPrice(double stockPrice) {
        this.stockPrice = stockPrice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getStockRemaining() {
        return stockRemaining;
    }

    public void setStockRemaining(double stockRemaining) {
        this.stockRemaining = stockRemaining;
    }
}
