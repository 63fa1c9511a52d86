/*
 * Shows a sign-up form, checks its five text fields, and on success stores a new user through
 * AppDataHelper, marks the session as logged in and closes. onCreate inflates the layout and then
 * runs initViews. A click on the register button runs validateInputs first. It then asks the
 * repository whether the email is already taken and inserts the profile if it is not. Finally it
 * reads the user back with login, so the profile saved in AppSettings is the one login returns.
 */
package com.alrelix.developer.biller;

import ui.styleable.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.goldfieldtech.retailbarcode.R;

import db.AppDataHelper;

import app.billing2.UserProfile;

import app.util.LocaleHelper;
import app.util.AppSettings;
import app.util.AppUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private Button registerButton;
    private ImageView backButton;
    private TextView headerText;
    private View toolbarView;
    private EditText firstNameField, lastNameField, emailField, passwordField, confirmPasswordField;
    /**
     * Created during field initialisation with this activity as its context; every lookup, insert
     * and login in onClick goes through this one instance.
     */
    private AppDataHelper userRepository = new AppDataHelper(getActivity());

    private Activity getActivity() {
        return this;
    }

    /**
     * Relies on bindViews having run; if registerButton is still null the exception is only
     * printed and the button gets no listener.
     */
    private void bindButtonListener() {
        try {
            registerButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed lookup is only printed and leaves the later fields null, while validateInputs and
     * onClick read all six.
     */
    private void bindViews() {
        try {
            firstNameField = findViewById(R.id.edt_first_name);
            lastNameField = findViewById(R.id.edt_last_name);
            emailField = findViewById(R.id.edt_email);
            passwordField = findViewById(R.id.edt_password);
            confirmPasswordField = findViewById(R.id.edt_confirm_password);
            registerButton = findViewById(R.id.btn_register);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the back arrow in the included toolbar, which behaves like the system back key, and
     * sets the header to the register string.
     */
    private void setupToolbar() {
        toolbarView = findViewById(R.id.toolbar);
        backButton = toolbarView.findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        headerText = toolbarView.findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.register));
    }

    /**
     * Order matters here: bindButtonListener needs the registerButton that bindViews looks up.
     */
    private void initViews() {
        setupToolbar();
        bindViews();
        bindButtonListener();
        setupUnused();
    }

    private void setupUnused() {
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors appear at once;
     * each failing field gets its own message and sets result to false. Email is tested for
     * emptiness before format. The confirmation must equal the password exactly, so "abc" against
     * "ABC" fails.
     */
    private boolean validateInputs() {
        boolean result = true;
        if (TextUtils.isEmpty(firstNameField.getText().toString())) {
            firstNameField.setError(getString(R.string.plz_enter_first_name));
            result = false;
        }
        if (TextUtils.isEmpty(lastNameField.getText().toString())) {
            lastNameField.setError(getString(R.string.plz_enter_last_name));
            result = false;
        }
        if (TextUtils.isEmpty(emailField.getText().toString())) {
            emailField.setError(getString(R.string.plz_enter_email));
            result = false;
        } else if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.plz_enter_valid_email));
            result = false;
        }
        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError(getString(R.string.plz_enter_password));
            result = false;
        }
        if (TextUtils.isEmpty(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.plz_enter_confirm_password));
            result = false;
        } else if (!confirmPasswordField.getText().toString().equals(passwordField.getText().toString())) {
            confirmPasswordField.setError(getString(R.string.confirm_password_invalid));
            result = false;
        }
        return result;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the language stored in AppSettings, so resources, including
        // the error strings below, load in that locale.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, AppSettings.getInstance().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the register button is handled here; the toolbar back arrow has its own listener.
        switch (view.getId()) {
            case R.id.btn_register:
                if (validateInputs()) {
                    // The entered email is the uniqueness key; a duplicate shows an alert and
                    // nothing is written.
                    if (userRepository.userExists(emailField.getText().toString())) {
                        AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.user_exists));
                    } else {
                        UserProfile user = new UserProfile();
                        user.setFirstName(firstNameField.getText().toString());
                        user.setLastName(lastNameField.getText().toString());
                        user.setEmail(emailField.getText().toString());
                        user.setPassword(passwordField.getText().toString());
                        long id = userRepository.insertUser(user);
                        // A nonzero id counts as a successful insert; zero shows a generic error
                        // dialog and leaves the form open.
                        if (id != 0) {
                            // Reloads the user with the same email and password so the stored
                            // profile is the repository's result, then sets the logged-in flag
                            // before closing the screen.
                            user = userRepository.login(emailField.getText().toString(), passwordField.getText().toString());
                            AppSettings.getInstance().setLoggedIn(true);
                            AppSettings.getInstance().setUserProfile(user);
                            finish();
                        } else {
                            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.something_went_wrong));
                        }
                    }
                }
            default:
                break;
        }
    }
}
