/*
 * Signs a user in with email and password against the local database, or sends them to
 * registration. The saved language is applied before any view is built, and onCreate routes both
 * buttons to onClick. On a valid login, onClick stores the logged-in flag and the profile in
 * AppSettings before leaving for MainActivity. onResume skips the form whenever AppSettings
 * already says a user is logged in.
 */
package com.alrelix.developer.biller;

import ui.styleable.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.goldfieldtech.retailbarcode.R;

import db.AppDataHelper;

import app.billing2.UserProfile;

import app.util.LocaleHelper;
import app.util.AppSettings;
import app.util.AppUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailField, passwordField;
    private AppDataHelper userRepository;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping here, not in onCreate, means the layout inflated later already reads its
        // strings in the saved language.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, AppSettings.getInstance().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userRepository = new AppDataHelper(this);
        emailField = findViewById(R.id.edt_email);
        passwordField = findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a user who registered arrives logged in
        if (AppSettings.getInstance().isUserLoggedIn())
            openMainActivity();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes the login screen off the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }

    /**
     * Every field is checked before returning, so the email and password errors can show at once.
     * An empty email gets only the empty-email error, because the format check runs only on
     * non-empty text.
     */
    private boolean validateInputs() {
        boolean result = true;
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
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (validateInputs()) {
                    UserProfile user = userRepository.login(emailField.getText().toString(), passwordField.getText().toString());
                    // A null profile means no user matched the pair; nothing clears the fields, so
                    // the user can correct them.
                    if (user == null) {
                        AppUtils.showMessageDialog(this, getString(R.string.alert), getString(R.string.login_failed));
                    } else {
                        // Both settings are stored before MainActivity starts, and onResume reads
                        // the same flag to skip this screen later.
                        AppSettings.getInstance().setLoggedIn(true);
                        AppSettings.getInstance().setUserProfile(user);
                        openMainActivity();
                    }
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
}
