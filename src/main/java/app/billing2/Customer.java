/*
 * Customer is a Gson-mapped record of one customer's contact, billing and address details, stored
 * in private fields behind getters and setters that only return or assign. Nothing validates the
 * strings, such as email, number or postal, so any text, including empty or null, is kept as
 * given. Unlike Bill and Payment, customerId has no initializer here, so a customer parsed without
 * customer_id gets 0, not 1.
 */
package app.billing2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Customer {

    @Expose
    @SerializedName("customer_id")
    private int customerId;

    /**
     * userId has a setter but no getter, so it is read only through Gson's field access.
     */
    @Expose
    @SerializedName("user_id")
    private int userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("job_title")
    private String jobTitle;

    @Expose
    @SerializedName("number")
    private String number;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * The field and its JSON key are both spelled loyality, so incoming JSON must use that exact
     * key for Gson to fill the field; the value is an int with no range check.
     */
    @Expose
    @SerializedName("loyality")
    private int loyality;

    @Expose
    @SerializedName("billing_name")
    private String billingName;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("postal")
    private String postal;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * gstNumber uses the key gst_number, the same key Bill uses for its own gstNumber. Bill also
     * has a separate customer_gst_number key, and nothing here copies values between the two
     * classes.
     */
    @Expose
    @SerializedName("gst_number")
    private String gstNumber;

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAddress() {
        return address;
    }

    public String getBillingName() {
        return billingName;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getGstNumber() {
        return gstNumber;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public int getLoyality() {
        return loyality;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPostal() {
        return postal;
    }

    public String getRegion() {
        return region;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setLoyality(int loyality) {
        this.loyality = loyality;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
