package app.billing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import app.billing2.Customer;
import app.util.AppUtils;
import app.util.ScreenTracker;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

public class CustomerFormFragment extends BaseFileFragment implements View.OnClickListener {
    private Customer customer = new Customer();
    private EditText nameField, numberField, emailField, billingNameField, gstNumberField,
            addressField, cityField, regionField, postalField, countryField, descriptionField, jobTitleField;
    private SwitchCompat loyaltySwitch;
    private Button saveButton;
    private int operationType = 3;

    private void bindViews(View view) {
        try {
            nameField = (EditText) view.findViewById(R.id.edt_name);
            jobTitleField = (EditText) view.findViewById(R.id.edt_job_title);
            numberField = (EditText) view.findViewById(R.id.edt_number);
            emailField = (EditText) view.findViewById(R.id.edt_email);
            billingNameField = (EditText) view.findViewById(R.id.edt_billing_name);
            gstNumberField = (EditText) view.findViewById(R.id.edt_gst_number);
            addressField = (EditText) view.findViewById(R.id.edt_address);
            cityField = (EditText) view.findViewById(R.id.edt_city);
            regionField = (EditText) view.findViewById(R.id.edt_region);
            postalField = (EditText) view.findViewById(R.id.edt_postal);
            countryField = (EditText) view.findViewById(R.id.edt_country);
            descriptionField = (EditText) view.findViewById(R.id.edt_description);
            loyaltySwitch = (SwitchCompat) view.findViewById(R.id.sw_loyality);
            saveButton = (Button) view.findViewById(R.id.btn_save);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void populateFields() {
        try {
            if (operationType == 1) {
                ((MainActivity) k()).setHeaderText(R(R.string.edit_customer));
                nameField.setText(customer.getName());
                jobTitleField.setText(customer.getJobTitle());
                numberField.setText(customer.getNumber());
                emailField.setText(customer.getEmail());
                billingNameField.setText(customer.getBillingName());
                gstNumberField.setText(customer.getGstNumber());
                addressField.setText(customer.getAddress());
                cityField.setText(customer.getCity());
                regionField.setText(customer.getRegion());
                postalField.setText(customer.getPostal());
                countryField.setText(customer.getCountry());
                descriptionField.setText(customer.getDescription());
                loyaltySwitch.setChecked((customer.getLoyality() == 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupSaveButton() {
        try {
            saveButton.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean validateFields() {
        boolean isValid = true;
        try {
            if (TextUtils.isEmpty(nameField.getText().toString())) {
                isValid = false;
                nameField.setError(R(R.string.plz_enter_name));
            }
            if (TextUtils.isEmpty(numberField.getText().toString())) {
                isValid = false;
                numberField.setError(R(R.string.plz_enter_number));
            }
            if (TextUtils.isEmpty(billingNameField.getText().toString())) {
                isValid = false;
                billingNameField.setError(R(R.string.plz_enter_name));
            }
            if (TextUtils.isEmpty(addressField.getText().toString())) {
                isValid = false;
                addressField.setError(R(R.string.plz_enter_address));
            }
            if (TextUtils.isEmpty(cityField.getText().toString())) {
                isValid = false;
                cityField.setError(R(R.string.plz_enter_city));
            }
        } catch (Exception ex) {
            isValid = false;
            ex.printStackTrace();
        }
        return isValid;
    }

    @Override
    public void N0(View view, Bundle savedInstanceState) {
        super.N0(view, savedInstanceState);
        populateFields();
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        try {
            if (p() != null) {
                operationType = p().getInt("operation_type");
                customer = (Customer) AppUtils.fromJson(p().
                        getString("customer_data"), Customer.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            ScreenTracker.currentScreen = getClass().getName();
            rootView = LayoutInflater.from(k()).inflate(R.layout.fragment_add_customer, null);
            ((MainActivity) k()).setHeaderText(R(R.string.add_customer));
            ((MainActivity) k()).lockDrawer();
            ((MainActivity) k()).setSideMenuSelection(MainActivity.sideMenuCustomersText);
            bindViews(rootView);
            setupSaveButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_save) {
                try {
                    if (validateFields()) {
                        AppUtils.hideKeyboardFromView(view, k());
                        customer.setName(nameField.getText().toString());
                        customer.setJobTitle(jobTitleField.getText().toString());
                        customer.setNumber(numberField.getText().toString());
                        customer.setEmail(emailField.getText().toString());
                        customer.setLoyality((loyaltySwitch.isChecked()) ? 1 : 0);
                        customer.setBillingName(billingNameField.getText().toString());
                        customer.setGstNumber(gstNumberField.getText().toString());
                        customer.setAddress(addressField.getText().toString());
                        customer.setCity(cityField.getText().toString());
                        customer.setRegion(regionField.getText().toString());
                        customer.setPostal(postalField.getText().toString());
                        customer.setCountry(countryField.getText().toString());
                        customer.setDescription(descriptionField.getText().toString());
                        if (operationType == 1) {
                            MainActivity.getCustomerDb(k()).updateCustomer(customer);
                            MainActivity.getBillDb(k()).updateCustomer(customer);
                            MainActivity.getLedgerDb(k()).updateCustomer(customer);
                            k().onBackPressed();
                        } else {
                            int maxId = (int) MainActivity.getCustomerDb(k()).getMaxCustomerId();
                            customer.setCustomerId(maxId + 1);
                            MainActivity.getCustomerDb(k()).insertCustomer(customer);
                            k().onBackPressed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void v0() {
        super.v0();
    }
}
