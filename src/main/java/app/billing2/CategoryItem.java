/*
 * Holds one VatTable row. Each serialized name equals a column name: id and tax map to the INTEGER
 * and REAL columns.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// a tax slab (VatListFragment, AuxDataHelper)
public class CategoryItem {
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("tax")
    public double tax;
    /**
     * Kept as the TEXT the column stores; no date parsing happens here.
     */
    @Expose
    @SerializedName("created_at")
    public String createdAt;

    public int getId() {
        return id;
    }

    public double getTax() {
        return tax;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
