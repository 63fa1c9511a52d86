/*
 * Payment is a Gson-mapped record of one payment against a bill, linked to it only by the bill_id
 * value, with private fields behind getters and setters that only return or assign. paidAmount,
 * billAmount and remainedAmount are three independent stored numbers. No method computes
 * remainedAmount as billAmount minus paidAmount, so a bill of 500 with 200 paid keeps whatever
 * remainedAmount was supplied, or 0 if none was. Cheque details, notes and dates are free strings
 * with no format check.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {

    @Expose
    @SerializedName("payment_id")
    private int paymentId;

    /**
     * userId has a setter but no getter, so it is read only through Gson's field access.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("bill_id")
    private int billId;

    @Expose
    @SerializedName("customer_name")
    private String customerName;

    @Expose
    @SerializedName("customer_number")
    private String customerNumber;

    @Expose
    @SerializedName("payment_date")
    private String paymentDate;

    /**
     * Amounts are doubles, so sums of them can carry binary rounding error; nothing here rounds.
     */
    @Expose
    @SerializedName("paid_amount")
    private double paidAmount;

    @Expose
    @SerializedName("bill_amount")
    private double billAmount;

    @Expose
    @SerializedName("remained_amount")
    private double remainedAmount;

    /**
     * paymentTypeId and paymentType are set separately, and nothing keeps the id and the text in
     * step. Bill records its payment method under different keys, payment_option_id and
     * payment_option.
     */
    @Expose
    @SerializedName("payment_type_id")
    private int paymentTypeId;

    @Expose
    @SerializedName("payment_type")
    private String paymentType;

    /**
     * The cheque fields are plain strings that start as null and stay null unless set, whatever
     * the payment type.
     */
    @Expose
    @SerializedName("cheque_no")
    private String chequeNo;

    @Expose
    @SerializedName("cheque_date")
    private String chequeDate;

    @Expose
    @SerializedName("bank_name")
    private String bankName;

    @Expose
    @SerializedName("cheque_other_details")
    private String chequeOtherDetails;

    @Expose
    @SerializedName("notes")
    private String notes;

    /**
     * customerId starts at 1, as in Bill. Gson builds Payment through its no-argument constructor,
     * so JSON without customer_id leaves it at 1.
     */
    @Expose
    @SerializedName("customer_id")
    private int customerId = 1;

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentTypeId(int paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void setRemainedAmount(double remainedAmount) {
        this.remainedAmount = remainedAmount;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBankName() {
        return bankName;
    }

    public double getBillAmount() {
        return billAmount;
    }

    public int getBillId() {
        return billId;
    }

    public String getChequeDate() {
        return chequeDate;
    }

    public String getChequeNo() {
        return chequeNo;
    }

    public String getChequeOtherDetails() {
        return chequeOtherDetails;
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

    public String getNotes() {
        return notes;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public double getRemainedAmount() {
        return remainedAmount;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBillAmount(double billAmount) {
        this.billAmount = billAmount;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public void setChequeDate(String chequeDate) {
        this.chequeDate = chequeDate;
    }

    public void setChequeNo(String chequeNo) {
        this.chequeNo = chequeNo;
    }

    public void setChequeOtherDetails(String chequeOtherDetails) {
        this.chequeOtherDetails = chequeOtherDetails;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
