/*
 * Takes a licence key and stores it in AppSettings. It moves on to login when LicenceChecker
 * accepts the key and otherwise shows a refusal dialog. The screen is built in the language saved
 * in AppSettings.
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

import util.LicenceChecker;
import app.util.LocaleHelper;
import app.util.AppSettings;
import app.util.AppUtils;

public class LicenceActivity extends BaseActivity implements View.OnClickListener {

    private EditText licenceKeyField;

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, makes the inflated layout and getString use that
        // language.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, AppSettings.getInstance().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        licenceKeyField = (EditText) findViewById(R.id.edt_licence_key);
        findViewById(R.id.btn_activate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String key = licenceKeyField.getText().toString().trim();
        // An empty or blank key only marks the field; nothing is stored.
        if (TextUtils.isEmpty(key)) {
            licenceKeyField.setError(getString(R.string.plz_enter_licence_key));
            return;
        }
        // The key is saved before the check and stays saved whether the check passes or fails;
        // only the valid flag differs.
        AppSettings.getInstance().setLicenceKey(key);
        if (LicenceChecker.isValid()) {
            AppSettings.getInstance().setLicenceValid(true);
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes this screen, so Back from login does not return to it.
            finish();
        } else {
            AppSettings.getInstance().setLicenceValid(false);
            AppUtils.showMessageDialog(this, getString(R.string.alert), getString(R.string.licence_refused));
        }
    }
}
