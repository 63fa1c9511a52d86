/*
 * Expense is a Gson-mapped record of one expense, held in private fields with getters and setters
 * that only return or assign.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Expense {

    @Expose
    @SerializedName("expense_id")
    private int expenseId;

    /**
     * userId can be set but has no getter, so it is read only through Gson's field access.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("to_whom")
    private String toWhom;

    /**
     * amount is a double with no sign or range check, so a negative or zero value is stored as
     * given.
     */
    @Expose
    @SerializedName("amount")
    private double amount;

    @Expose
    @SerializedName("note")
    private String note;

    /**
     * createdDate is a raw string, and nothing parses it.
     */
    @Expose
    @SerializedName("created_date")
    private String createdDate;

    public double getAmount() {
        return amount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public int getExpenseId() {
        return expenseId;
    }

    public String getNote() {
        return note;
    }

    public String getToWhom() {
        return toWhom;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setExpenseId(int expenseId) {
        this.expenseId = expenseId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setToWhom(String toWhom) {
        this.toWhom = toWhom;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
