/*
 * Shows the company's contact details and lets the user edit the company profile held in
 * AppSettings. onCreateView binds the views. The website, both email texts and the contact text
 * become tap targets that launch a browser, an email chooser or the dialer. It then fills the edit
 * fields, logo and switches from AppSettings. Checking the edit box shows a password dialog whose
 * YES button enables the inputs; unchecking it runs validateAndSave, which writes to AppSettings
 * and disables the inputs again. A logo from the camera (request 1002) or the gallery (1001) is
 * copied into the app image directory, shown with Glide and flagged so the next save stores it.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alrelix.developer.biller.MainActivity;
import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppSettings;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;

/**
 * A fragment to show contact us details like- address, email, website and contact number.
 */
public class CompanyInfoFragment extends BaseFileFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    /**
     * Inflated layout; assigned in onCreateView and cleared in onDestroyView.
     */
    private View rootView = null;
    private TextView addressTextView;
    /**
     * Edit-mode toggle whose checked state drives enabling and saving in onCheckedChanged.
     */
    private CheckBox editCheckBox;
    private SwitchCompat showCompanyNameSwitch;
    private SwitchCompat showCompanyLogoSwitch;
    private ImageView companyImageView;
    private TextView websiteTextView;
    private TextView email1TextView;
    private TextView email2TextView;
    private TextView contactTextView;
    private EditText companyNameEditText;
    private EditText companyAddressEditText;
    private EditText companyEmailEditText;
    private EditText companyContactEditText;
    /**
     * Set only by a gallery result; the camera branch leaves it untouched.
     */
    private Uri imageUri = null;
    /**
     * Path of the logo currently shown. populateFields loads it from AppSettings, each camera or
     * gallery result replaces it with the saved copy, and validateAndSave replaces it again with
     * the stored image's path.
     */
    private String imagePath = null;
    /**
     * True once a new camera or gallery image is shown; validateAndSave stores the image only when
     * this is set, so opening edit mode and saving without picking keeps the stored path.
     */
    private boolean imageChanged = false;

    /**
     * Creates a the specified link as clickable. Also set the click listener for the link.
     *
     * @param textView link to make clickable
     */
    private void makeLinkable(final TextView textView) {

        // The span covers the text the layout already put in the view, so this must run after the
        // view is found in the inflated layout.
        String text = textView.getText().toString();
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {

            // Each makeLinkable call creates its own span, so clicking one link recolours only
            // that link, and only once it is next drawn.
            boolean clicked = false;

            @Override
            public void onClick(View widget) {

                clicked = true;
                // widget is the TextView that holds the span, so its id picks the action; any
                // other id does nothing.
                switch (widget.getId()) {
                    case R.id.tv_website:

                        try {
                            String url = "http://" + websiteTextView.getText();
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(myIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case R.id.tv_email1:
                    try {
                        // The message/rfc822 type asks for email apps; the recipient is this
                        // view's text, the subject is the app name and the body is empty.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email1TextView.getText().toString()});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                    case R.id.tv_email2:
                    try {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email2TextView.getText().toString()});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                    case R.id.tv_contact:
                    try {

                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // Opens the dialer pre-filled with the number in this URI, not the view's
                        // text, without placing the call; ACTION_DIAL needs no call permission.
                        callIntent.setData(Uri.parse("tel:+15550100123"));
                        startActivity(callIntent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {

                // Runs each time the span is drawn, so a click changes the colour only after the
                // view redraws.
                super.updateDrawState(ds);
                if (clicked) {
                    ds.setColor(getResources().getColor(R.color.colorAccent));
                } else {
                    ds.setColor(getResources().getColor(R.color.Blue));
                }
                ds.setUnderlineText(true);
            }
        };

        // For the contact view only characters from index 10 onward are clickable, e.g. a
        // 25-character text gets a 15-character link; a text shorter than 10 characters makes
        // setSpan throw.
        if (textView == contactTextView) {
            ss.setSpan(clickableSpan, 10, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(ss);
        // LinkMovementMethod routes touches to the ClickableSpan, and without it onClick never
        // fires; the transparent highlight hides the press colour.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Receive the result from a previous call to startActivityForResult(Intent, int).
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK, such as a cancelled pick, are ignored and leave the logo
        // and imageChanged as they were.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult ..." + requestCode);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1002:
                    // image captured by the camera
                    try {
                        // The bitmap comes from the "data" extra; a null intent or extras throws
                        // here and is caught before imagePath is touched.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        // The bitmap is written into the app image directory, and imagePath now
                        // points at that copy.
                        imagePath = AppUtils.saveBitmap(bitmap,
                                AppUtils.getImageDir(getActivity()).getAbsolutePath());

                        Glide.with(getActivity())
                                .load(imagePath)
                                .placeholder(R.drawable.place_holder)
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                .error(R.drawable.place_holder)
                                .into(companyImageView);

                        imageChanged = true;
                        Logger.log("","selected_image_path : " + imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1001:
                    // image picked from the gallery
                    try {
                        // imagePath briefly holds the resolved source path; the saved copy below
                        // overwrites it.
                        imageUri = data.getData();
                        imagePath = AppUtils.getPath(getActivity(), imageUri);
                        Logger.log("selected_image_path : " + imagePath);

                        // From Android N the bitmap is read through the content URI; older
                        // versions decode the file path that getPath resolved. Either way the
                        // image is re-saved so the fragment works with its own copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Bitmap originalBitmap = AppUtils.getBitmap(getActivity(),
                                    imageUri);
                            imagePath = AppUtils.saveBitmap(
                                    originalBitmap,
                                    AppUtils.getImageDir(getActivity()).getAbsolutePath());
                        } else {
                            Bitmap bitmap = AppUtils.decodeBitmap(imagePath);
                            imagePath = AppUtils.saveBitmap(bitmap,
                                    AppUtils.getImageDir(getActivity()).getAbsolutePath());
                        }

                        Glide.with(getActivity())
                                .load(imagePath)
                                .placeholder(R.drawable.place_holder)
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                .error(R.drawable.place_holder)
                                .into(companyImageView);

                        // Reached only after Glide is given the new path; an exception earlier in
                        // this block leaves the flag unchanged.
                        imageChanged = true;
                        Logger.log("selected_image_path : " + imagePath);
                        Logger.log("data : " + data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param compoundButton The compound button view whose state has changed.
     * @param isChecked      The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Checked means entering edit mode; unchecked means leaving it and saving.
        if (compoundButton.getId() == R.id.cb_company_edit) {
            if (isChecked) {
                try {
                    // The YES listener enables the four inputs, the logo and both switches;
                    // whatever is checked before that listener runs is handled inside
                    // AppUtils.showPasswordDialog.
                    AppUtils.showPasswordDialog(getActivity(),
                            getString(R.string.plz_enter_password),
                            "",
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        companyNameEditText.setEnabled(true);
                                        companyAddressEditText.setEnabled(true);
                                        companyEmailEditText.setEnabled(true);
                                        companyContactEditText.setEnabled(true);
                                        companyImageView.setEnabled(true);
                                        showCompanyNameSwitch.setEnabled(true);
                                        showCompanyLogoSwitch.setEnabled(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            getString(R.string.NO),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // NO unchecks the box again. The listener is detached first so
                                    // the revert does not re-enter this method and run
                                    // validateAndSave.
                                    editCheckBox.setOnCheckedChangeListener(null);
                                    editCheckBox.setChecked(!editCheckBox.isChecked());
                                    editCheckBox.setOnCheckedChangeListener(CompanyInfoFragment.this);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Inputs are locked only when every value validates and is saved; otherwise the
                // user stays in edit mode.
                if (validateAndSave()) {
                    companyNameEditText.setEnabled(false);
                    companyAddressEditText.setEnabled(false);
                    companyEmailEditText.setEnabled(false);
                    companyContactEditText.setEnabled(false);
                    companyImageView.setEnabled(false);
                    showCompanyNameSwitch.setEnabled(false);
                    showCompanyLogoSwitch.setEnabled(false);
                } else {
                    // This re-check runs with the listener attached, so the method is re-entered
                    // with isChecked true and the password dialog appears again.
                    editCheckBox.setChecked(!editCheckBox.isChecked());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the logo starts the gallery pick. Disabled views get no clicks, so this fires
        // only after edit mode has enabled the image.
        switch (v.getId()) {
            case R.id.iv_company_image:
                pickImageFromGallery();
                break;
        }
    }

    /**
     * Used to inflate the fragment.
     *
     * @param inflater           Instantiate XML to Java object.
     * @param container          The view to attach to MainActivity.
     * @param savedInstanceState Contain data to restore fragment.
     * @return The new inflated fragment view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Records this screen before any step that could fail.
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated with a null parent, so the container's layout params are not applied.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contact_us, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.contact_us));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuContactUsText);

            // bindViews must run first, because populateFields writes into the views it assigns.
            bindViews(rootView);
            populateFields();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void populateFields() {

        // Values come from AppSettings, the same store validateAndSave writes to.
        companyNameEditText.setText(AppSettings.getInstance().getCompanyName());
        companyAddressEditText.setText(AppSettings.getInstance().getCompanyAddress());
        companyEmailEditText.setText(AppSettings.getInstance().getCompanyEmail());
        companyContactEditText.setText(AppSettings.getInstance().getCompanyContact());

        // imageChanged stays false here, so this stored path is saved again only after a new image
        // is picked.
        imagePath = AppSettings.getInstance().getCompanyImagePath();
        Glide.with(getActivity())
                .load(imagePath)
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .into(companyImageView);

        showCompanyNameSwitch.setChecked(AppSettings.getInstance().isShowCompanyName());
        showCompanyLogoSwitch.setChecked(AppSettings.getInstance().isShowCompanyLogo());
    }

    /**
     * Binds views of layout file with object.
     *
     * @param rootView Layout file.
     */
    public void bindViews(View rootView) {

        try {
            // website
            websiteTextView = (TextView) rootView.findViewById(R.id.tv_website);
            // makeLinkable must follow each findViewById because it reads the view's text.
            makeLinkable(websiteTextView);

            addressTextView = (TextView) rootView.findViewById(R.id.tv_address);

            email1TextView = (TextView) rootView.findViewById(R.id.tv_email1);
            makeLinkable(email1TextView);

            email2TextView = (TextView) rootView.findViewById(R.id.tv_email2);
            makeLinkable(email2TextView);

            // contactTextView is assigned before makeLinkable, so that method's identity check
            // matches and applies the index-10 offset.
            contactTextView = (TextView) rootView.findViewById(R.id.tv_contact);
            makeLinkable(contactTextView);

            companyNameEditText = (EditText) rootView.findViewById(R.id.edt_company_name);
            companyAddressEditText = (EditText) rootView.findViewById(R.id.edt_company_address);
            companyEmailEditText = (EditText) rootView.findViewById(R.id.edt_company_email);
            companyContactEditText = (EditText) rootView.findViewById(R.id.edt_company_contact);

            editCheckBox = (CheckBox) rootView.findViewById(R.id.cb_company_edit);
            // From here on any setChecked on the box reaches onCheckedChanged unless the listener
            // is detached.
            editCheckBox.setOnCheckedChangeListener(this);

            companyImageView = (ImageView) rootView.findViewById(R.id.iv_company_image);
            companyImageView.setOnClickListener(this);
            // The logo starts disabled, so taps do nothing until edit mode is entered.
            companyImageView.setEnabled(false);

            showCompanyNameSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_show_company_name);
            showCompanyLogoSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_show_company_logo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validateAndSave() {

        // Checks run in order and stop at the first failure, setting an error only on that field,
        // and nothing is saved unless all pass; e.g. an empty name with a bad email reports only
        // the name.
        String sCompanyName = companyNameEditText.getText().toString();
        String sCompanyAddress = companyAddressEditText.getText().toString();
        String sCompanyEmail = companyEmailEditText.getText().toString();
        String sCompanyContact = companyContactEditText.getText().toString();

        if (TextUtils.isEmpty(sCompanyName)) {
            companyNameEditText.setError(getString(R.string.plz_enter_company_name));
            return false;
        }

        if (TextUtils.isEmpty(sCompanyAddress)) {
            companyAddressEditText.setError(getString(R.string.plz_enter_company_address));
            return false;
        }

        if (TextUtils.isEmpty(sCompanyEmail)) {
            companyEmailEditText.setError(getString(R.string.plz_enter_company_email));
            return false;
        }

        // A non-empty email must also pass AppUtils.isValidEmail.
        if (!AppUtils.isValidEmail(sCompanyEmail)) {
            companyEmailEditText.setError(getString(R.string.plz_enter_valid_email));
            return false;
        }

        if (TextUtils.isEmpty(sCompanyContact)) {
            companyContactEditText.setError(getString(R.string.plz_enter_company_number));
            return false;
        }

        // Text and switch values are written before the image step, so an image failure does not
        // undo them.
        AppSettings.getInstance().setCompanyName(sCompanyName);
        AppSettings.getInstance().setCompanyAddress(sCompanyAddress);
        AppSettings.getInstance().setCompanyEmail(sCompanyEmail);
        AppSettings.getInstance().setCompanyContact(sCompanyContact);

        AppSettings.getInstance().setShowCompanyName(showCompanyNameSwitch.isChecked());
        AppSettings.getInstance().setShowCompanyLogo(showCompanyLogoSwitch.isChecked());

        try {
            // The image is decoded from imagePath and stored through AppUtils.saveImage, and
            // AppSettings keeps the returned path. A failure here is printed and the method still
            // returns true.
            if (imageChanged && imagePath != null) {
                // save new image
                imagePath = AppUtils.saveImage(getActivity(), AppUtils.decodeBitmap(imagePath));
                AppSettings.getInstance().setCompanyImagePath(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Releases the root view.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Drops the reference so the fragment does not hold the destroyed view hierarchy.
        rootView = null;
    }
}
