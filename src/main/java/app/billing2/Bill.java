/*
 * Bill is a plain data holder for one bill that Gson maps to and from JSON, each private field
 * bound to a snake_case key by @SerializedName. Callers fill it through setters or Gson and read
 * it back through getters. No method computes, validates or links one amount to another, so total,
 * discount, discountPerc, billAmount, the tax fields and remainedAmount stay exactly as supplied.
 * The order of fields in the class does not affect the JSON keys, because Gson matches fields by
 * their annotated names.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bill {

    @Expose
    @SerializedName("bill_id")
    private int billId;

    /**
     * userId has a setter but no getter, so outside Gson's direct field access its value can be
     * written but not read back.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDiscountPerc(double discountPerc) {
        this.discountPerc = discountPerc;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    /**
     * The int flag is stored as given; nothing limits it to particular values.
     */
    public void setIsPaymentDone(int isPaymentDone) {
        this.isPaymentDone = isPaymentDone;
    }

    public void setPackingCharge(double packingCharge) {
        this.packingCharge = packingCharge;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setPaymentOptionId(int paymentOptionId) {
        this.paymentOptionId = paymentOptionId;
    }

    public void setRemainedAmount(double remainedAmount) {
        this.remainedAmount = remainedAmount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTotalGst(double totalGst) {
        this.totalGst = totalGst;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVatPerc(double vatPerc) {
        this.vatPerc = vatPerc;
    }

    public void setVatRs(double vatRs) {
        this.vatRs = vatRs;
    }

    /**
     * Dates are kept as raw strings, and nothing here parses or checks their format.
     */
    @Expose
    @SerializedName("bill_date")
    private String billDate;

    @Expose
    @SerializedName("total")
    private double total;

    @Expose
    @SerializedName("discount_perc")
    private double discountPerc;

    @Expose
    @SerializedName("discount")
    private double discount;

    /**
     * billAmount is stored separately and is not derived from total and discount. With total 100
     * and discount 10, billAmount still holds whatever was set, which is 0 if it was never
     * assigned.
     */
    @Expose
    @SerializedName("bill_amount")
    private double billAmount;

    @Expose
    @SerializedName("payment_option_id")
    private int paymentOptionId;

    @Expose
    @SerializedName("payment_option")
    private String paymentOption;

    @Expose
    @SerializedName("customer_name")
    private String customerName;

    @Expose
    @SerializedName("customer_number")
    private String customerNumber;

    @Expose
    @SerializedName("is_payment_done")
    private int isPaymentDone;

    @Expose
    @SerializedName("remained_amount")
    private double remainedAmount;

    @Expose
    @SerializedName("gst_number")
    private String gstNumber;

    @Expose
    @SerializedName("customer_gst_number")
    private String customerGstNumber;

    /**
     * The explicit 0 initializers on the tax and charge fields match Java's default, so a bill
     * parsed from JSON without these keys reports them as zero.
     */
    @Expose
    @SerializedName("vat_perc")
    private double vatPerc = 0;

    @Expose
    @SerializedName("vat_rs")
    private double vatRs = 0;

    @Expose
    @SerializedName("total_gst")
    private double totalGst = 0;

    /**
     * customerId starts at 1 rather than 0. Gson builds Bill through its no-argument constructor,
     * so a JSON object without customer_id keeps this 1, as does a bill created with new and never
     * given a customer.
     */
    @Expose
    @SerializedName("customer_id")
    private int customerId = 1;

    @Expose
    @SerializedName("packing_charge")
    private double packingCharge = 0;

    @Expose
    @SerializedName("delivery_charge")
    private double deliveryCharge = 0;

    public double getBillAmount() {
        return billAmount;
    }

    public String getBillDate() {
        return billDate;
    }

    public int getBillId() {
        return billId;
    }

    public String getCustomerGstNumber() {
        return customerGstNumber;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public double getDiscount() {
        return discount;
    }

    public double getDiscountPerc() {
        return discountPerc;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public int getIsPaymentDone() {
        return isPaymentDone;
    }

    public double getPackingCharge() {
        return packingCharge;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public int getPaymentOptionId() {
        return paymentOptionId;
    }

    public double getRemainedAmount() {
        return remainedAmount;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalGst() {
        return totalGst;
    }

    public double getVatPerc() {
        return vatPerc;
    }

    public double getVatRs() {
        return vatRs;
    }

    public void setBillAmount(double billAmount) {
        this.billAmount = billAmount;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setCustomerGstNumber(String customerGstNumber) {
        this.customerGstNumber = customerGstNumber;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
