/*
 * Cart is a Gson-mapped record of one cart whose public fields can be set directly or through
 * setters that only assign.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cart {

    @Expose
    @SerializedName("cart_id")
    public int cartId;

    /**
     * userId has a setter but no getter, so it is read by direct field access or by Gson.
     */
    @Expose
    @SerializedName("user_id")
    public int userId;

    /**
     * cartStatus is a bare int with no range check; its value is whatever the caller or the JSON
     * supplies.
     */
    @Expose
    @SerializedName("cart_status")
    public int cartStatus;

    @Expose
    @SerializedName("customer_name")
    public String customerName;

    @Expose
    @SerializedName("customer_number")
    public String customerNumber;

    /**
     * date stays a raw string, and nothing parses it.
     */
    @Expose
    @SerializedName("date")
    public String date;

    public int getCartId() {
        return cartId;
    }

    public int getCartStatus() {
        return cartStatus;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getDate() {
        return date;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public void setCartStatus(int cartStatus) {
        this.cartStatus = cartStatus;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
