/*
 * TaxDetail is a Gson-mapped record of one tax row, with every field explicitly initialized to 0
 * so absent JSON keys read as zero. Its numbers are stored, not derived. Setting taxableAmount to
 * 1000 and gstPerc to 18 leaves gstAmount at 0 until it is set, and cgst, sgst and igst are never
 * split or summed here.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaxDetail {

    /**
     * gstSlab has a setter but no getter, so it is read by direct field access or by Gson.
     */
    @Expose
    @SerializedName("gst_slab")
    public int gstSlab = 0;

    @Expose
    @SerializedName("gst_perc")
    public double gstPerc = 0;

    @Expose
    @SerializedName("cgst")
    public double cgst = 0;

    @Expose
    @SerializedName("sgst")
    public double sgst = 0;

    @Expose
    @SerializedName("igst")
    public double igst = 0;

    @Expose
    @SerializedName("taxable_amount")
    public double taxableAmount = 0;

    @Expose
    @SerializedName("gst_amount")
    public double gstAmount = 0;

    public double getCgst() {
        return cgst;
    }

    public double getGstAmount() {
        return gstAmount;
    }

    public double getGstPerc() {
        return gstPerc;
    }

    public double getIgst() {
        return igst;
    }

    public double getSgst() {
        return sgst;
    }

    public double getTaxableAmount() {
        return taxableAmount;
    }

    public void setCgst(double cgst) {
        this.cgst = cgst;
    }

    public void setGstAmount(double gstAmount) {
        this.gstAmount = gstAmount;
    }

    public void setGstPerc(double gstPerc) {
        this.gstPerc = gstPerc;
    }

    public void setGstSlab(int gstSlab) {
        this.gstSlab = gstSlab;
    }

    public void setIgst(double igst) {
        this.igst = igst;
    }

    public void setSgst(double sgst) {
        this.sgst = sgst;
    }

    public void setTaxableAmount(double taxableAmount) {
        this.taxableAmount = taxableAmount;
    }
}
