/*
 * Shows a customer form that either creates a new customer or edits an existing one, based on an
 * "operation_type" argument where 1 means edit. onCreate reads the arguments and decodes the
 * customer from JSON. onCreateView inflates the form and binds its fields. onViewCreated fills
 * those fields for an edit, so the three steps must run in that order on the shared customer and
 * operationType fields. Saving checks the required fields, copies every field back into the same
 * customer object and writes it through the data access objects, then returns to the previous
 * screen.
 */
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
    /**
     * Starts as an empty customer so the insert path has an object to fill when no arguments are
     * given; onCreate replaces it with the decoded argument when there is one.
     */
    private Customer customer = new Customer();
    private EditText nameField, numberField, emailField, billingNameField, gstNumberField,
            addressField, cityField, regionField, postalField, countryField, descriptionField, jobTitleField;
    private SwitchCompat loyaltySwitch;
    private Button saveButton;
    /**
     * Only 1 selects edit mode. Any other value takes the insert path in onClick, including this
     * default of 3 and the 0 that getInt returns when the key is missing.
     */
    private int operationType = 3;

    /**
     * Looks up each input by id in the inflated layout. It must run before populateFields,
     * validateFields or onClick touch the fields, which are null until then.
     */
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
            // Only edit mode copies values in. In add mode the fields keep the layout's contents
            // and the add-customer header set in onCreateView.
            if (operationType == 1) {
                ((MainActivity) getActivity()).setHeaderText(getString(R.string.edit_customer));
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
                // The stored loyalty flag is an int: only 1 turns the switch on, and any other
                // value leaves it off.
                loyaltySwitch.setChecked((customer.getLoyality() == 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupSaveButton() {
        try {
            // The fragment handles the click itself and dispatches on the view id in onClick.
            saveButton.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks name, number, billing name, address and city without stopping at the first failure,
     * so every empty required field shows its own error at once. The other fields are optional. An
     * exception while checking counts as invalid.
     */
    private boolean validateFields() {
        boolean isValid = true;
        try {
            if (TextUtils.isEmpty(nameField.getText().toString())) {
                isValid = false;
                nameField.setError(getString(R.string.plz_enter_name));
            }
            if (TextUtils.isEmpty(numberField.getText().toString())) {
                isValid = false;
                numberField.setError(getString(R.string.plz_enter_number));
            }
            if (TextUtils.isEmpty(billingNameField.getText().toString())) {
                isValid = false;
                billingNameField.setError(getString(R.string.plz_enter_name));
            }
            if (TextUtils.isEmpty(addressField.getText().toString())) {
                isValid = false;
                addressField.setError(getString(R.string.plz_enter_address));
            }
            if (TextUtils.isEmpty(cityField.getText().toString())) {
                isValid = false;
                cityField.setError(getString(R.string.plz_enter_city));
            }
        } catch (Exception ex) {
            isValid = false;
            ex.printStackTrace();
        }
        return isValid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has read operationType and customer and after onCreateView has bound
        // the fields; populateFields depends on both.
        populateFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                // getInt yields 0 when the key is absent, which leads to the insert path.
                operationType = getArguments().getInt("operation_type");
                // The decoded customer keeps whatever id the JSON held, and onClick passes this
                // same object to the update calls.
                customer = AppUtils.fromJson(getArguments().
                        getString("customer_data"), Customer.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated without a parent. The header is first set for adding, and populateFields
            // overrides it for an edit.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_customer, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.add_customer));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuCustomersText);
            // Views are bound before the click listener is attached because setupSaveButton uses
            // saveButton.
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
                    // While any required field is empty nothing is saved and the form stays open,
                    // with the errors from validateFields still showing.
                    if (validateFields()) {
                        AppUtils.hideKeyboardFromView(view, getActivity());
                        // Overwrites every field of the shared customer object from the form, so
                        // in edit mode the original id is kept. Empty optional fields are stored
                        // as empty strings.
                        customer.setName(nameField.getText().toString());
                        customer.setJobTitle(jobTitleField.getText().toString());
                        customer.setNumber(numberField.getText().toString());
                        customer.setEmail(emailField.getText().toString());
                        // Stored as 1 or 0, the same encoding that populateFields reads back.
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
                            // An edit is pushed to the customer, billing and payment stores in
                            // turn, passing the same updated customer to each.
                            MainActivity.getCustomerDao(getActivity()).update(customer);
                            MainActivity.getBillingDao(getActivity()).updateCustomerDetails(customer);
                            MainActivity.getPaymentDao(getActivity()).updateCustomerPayments(customer);
                            getActivity().onBackPressed();
                        } else {
                            // The new id is one past the current maximum: for example, a maximum
                            // of 41 gives 42. The value from getMaxId is cast to int first.
                            int maxId = (int) MainActivity.getCustomerDao(getActivity()).getMaxId();
                            customer.setCustomerId(maxId + 1);
                            MainActivity.getCustomerDao(getActivity()).insert(customer);
                            getActivity().onBackPressed();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while saving keeps the form open and shows a generic error
                    // toast.
                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
