/*
 * Runs the start-up sequence: shows the optional company name and logo, fades in the title, makes
 * sure the bundled database exists, obtains the required runtime permissions, and then routes to
 * the main, login or licence screen. onResume starts DatabaseCopyTask, and its onPostExecute calls
 * startFlow. On Android M and later startFlow goes through checkAndRequestPermissions and the
 * permission result callback; on older versions it goes straight to navigateNext. navigateNext
 * posts the routing step on a shared Handler after three seconds, and onPause removes anything
 * still queued. Leaving the screen therefore cancels routing, and the next onResume runs the whole
 * chain again.
 */
package com.alrelix.developer.biller;

import ui.styleable.BaseActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import app.billing.db.DatabaseHelper;

import util.DatabaseCopier;
import util.LicenceChecker;
import app.util.LocaleHelper;
import app.util.ScreenTracker;
import app.util.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
    private ImageView companyImage;
    private TextView companyName;

    private void bindViews() {
        companyImage = findViewById(R.id.iv_company_image);
        companyName = findViewById(R.id.tv_company_name);
    }

    /**
     * Each element is shown only when its AppSettings value is non-empty and its visibility switch
     * is on; otherwise it is set to GONE. Glide loads the logo from the stored URL and shows the
     * placeholder drawable while loading and on error.
     */
    private void loadCompanyInfo() {
        if (!TextUtils.isEmpty(AppSettings.getInstance().getCompanyName())
                && AppSettings.getInstance().isCompanyNameVisible()) {
            companyName.setVisibility(View.VISIBLE);
            companyName.setText(AppSettings.getInstance().getCompanyName());
        } else
            companyName.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(AppSettings.getInstance().getCompanyImageUrl())
                && AppSettings.getInstance().isCompanyImageVisible()) {
            companyImage.setVisibility(View.VISIBLE);
            Glide.with(SplashActivity.this)
                    .load(AppSettings.getInstance().getCompanyImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .into(companyImage);
        } else
            companyImage.setVisibility(View.GONE);
    }

    private Context getActivityContext() {
        return SplashActivity.this;
    }

    /**
     * Shared by navigateNext and onPause so a queued navigation can be cancelled from either
     * place.
     */
    private Handler handler = new Handler();

    private void navigateNext() {
        try {
            if (handler == null)
                handler = new Handler();
            // one navigation at a time: the result callbacks and onResume both lead here
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    // Routing continues only for an active licence that either has no stored key
                    // or passes LicenceChecker; for example, an active licence with an empty key
                    // goes on without calling LicenceChecker. Any other case clears the valid flag
                    // and opens LicenceActivity.
                    if (AppSettings.getInstance().isLicenceActive()
                            && (TextUtils.isEmpty(AppSettings.getInstance().getLicenceKey())
                            || LicenceChecker.isValid())) {
                        // Logged-in users go to MainActivity, all others to LoginActivity.
                        if (AppSettings.getInstance().isUserLoggedIn())
                            intent = new Intent(getActivityContext(), MainActivity.class);
                        else
                            intent = new Intent(getActivityContext(), com.alrelix.developer.biller.LoginActivity.class);
                    } else {
                        AppSettings.getInstance().setLicenceValid(false);
                        intent = new Intent(getActivityContext(), LicenceActivity.class);
                    }
                    // Finishing removes the splash from the back stack, so pressing back on the
                    // next screen does not return here.
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the database task finishes; below M, permissions are granted at install time, so
     * routing starts directly.
     */
    public void startFlow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        } else {
            navigateNext();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, AppSettings.getInstance().getLanguage()));
    }

    /**
     * pendingPermissions is rebuilt on every check, allPermissionsGranted is recomputed on every
     * result, and permissionRequested stays true from sending a request until its result arrives.
     */
    private ArrayList<String> pendingPermissions = new ArrayList<>();
    private boolean allPermissionsGranted = false;
    private boolean permissionRequested = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the app settings screen
        if (requestCode == 1) {
            // Re-checks after the user returns from the settings page: if everything is now
            // granted the flow moves on, otherwise a new request is sent. The onResume pass after
            // returning may also reach navigateNext, which clears older posts so only one routing
            // runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAndRequestPermissions();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        loadCompanyInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending navigation when the screen leaves the foreground; routing is posted
        // again only through the chain that onResume restarts.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the request sent in checkAndRequestPermissions.
        if (requestCode == 2) {
            try {
                // Cleared first so the next check is allowed to ask again.
                permissionRequested = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Starts as true and any single denial in the parallel arrays makes it false;
                    // for example, results of granted and denied give false. An empty result array
                    // leaves it true and routing proceeds.
                    allPermissionsGranted = true;
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            shouldShowRequestPermissionRationale(permission);
                            allPermissionsGranted = false;
                        }
                    }
                    if (allPermissionsGranted)
                        navigateNext();
                    else {
                        // On denial the dialog either opens this app's system details page with
                        // request code 1, so onActivityResult re-checks afterwards, or closes the
                        // splash on Cancel.
                        showPermissionDialog(getString(R.string.need_allow_permission), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", SplashActivity.this.getPackageName(), null));
                                startActivityForResult(intent, 1);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects every entry of ScreenTracker.requiredPermissions that is not yet granted. If none
     * are missing, routing starts. If some are missing, one request is sent for all of them unless
     * a request is already pending, which stops a repeated resume from asking twice. Any exception
     * while checking falls back to routing so start-up is not blocked.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                pendingPermissions = new ArrayList<>();
                for (int i = 0; i < ScreenTracker.requiredPermissions.length; i++) {
                    String permission = ScreenTracker.requiredPermissions[i];
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        pendingPermissions.add(permission);
                    }
                }
                if (pendingPermissions.size() > 0) {
                    if (!permissionRequested) {
                        requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), 2);
                        permissionRequested = true;
                    }
                } else {
                    navigateNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
                navigateNext();
            }
        } else
            navigateNext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The title fades from transparent to opaque over 3000 ms, the same length as the
            // navigation delay. The database task runs on every resume because its completion is
            // what restarts the permission and routing chain after a pause.
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(3000);
            findViewById(R.id.tv_title).setAnimation(animation);
            new DatabaseCopyTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both listeners go straight to the OK and Cancel buttons; a failure to build or show the
     * dialog is only printed.
     */
    private void showPermissionDialog(String message, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        try {
            new AlertDialog.Builder(getActivityContext())
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.OK), positiveListener)
                    .setNegativeButton(getString(R.string.CANCEL), negativeListener)
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // copies the bundled database from the assets on first start
    private class DatabaseCopyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // The copy runs only when no file with this name exists at the app's database
                // path.
                File databaseFile = getDatabasePath("Retail_Barcode.db");
                if (!databaseFile.exists()) {
                    try {
                        System.out.println("copying database .... ");
                        InputStream myInput = getAssets().open("Retail_Barcode.db");
                        // Opening a writable database through the helper and closing it again
                        // creates the file and its folder at that path before DatabaseCopier is
                        // given the asset stream.
                        SQLiteOpenHelper databaseHelper = new DatabaseHelper(SplashActivity.this);
                        databaseHelper.getWritableDatabase();
                        databaseHelper.close();
                        DatabaseCopier databaseCopier = new DatabaseCopier(myInput);
                        databaseCopier.copy();
                        Log.e("copyDataBase", "copyDataBase");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("Database", "Exists");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused, and onPostExecute starts the flow whether the copy ran, was
            // skipped or failed.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            startFlow();
        }
    }
}
