/*
 * Shared Fragment base that connects Android system pickers and permission prompts to the hosting
 * MainActivity. It opens documents, the gallery and the camera, asks for a PDF file name, creates
 * a document through the storage access framework, writes CSV rows and shares the result. Export
 * flows keep state across the round trip: the callback, the save-and-share flag and the CSV rows
 * are stored in fields before a create-document intent is launched. onActivityResult reads them
 * back when the chosen Uri arrives. The host activity is cached in a field by onAttach,
 * getMainActivity and getContext, and most helpers reach the activity through it.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import listener.ExportCallback;
import app.util.AppUtils;

import com.alrelix.developer.biller.App;
import com.alrelix.developer.biller.DeviceListActivity;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseFileFragment extends Fragment {
    /**
     * Host cached here; writeCsvToUri reads this field directly rather than through
     * getMainActivity, so it relies on onAttach or an earlier getter call having set it.
     */
    private MainActivity activity;
    /**
     * Rows for a pending CSV export; onActivityResult writes them only when they are non-null.
     */
    private List<String[]> csvData;
    /**
     * Set just before a create-document intent is launched and read back when its result returns.
     */
    private ExportCallback exportCallback;
    private boolean saveAndShare;
    /**
     * Request codes matched in onActivityResult: 1010 for the PDF create-document flow, 1020 for
     * CSV writing.
     */
    private final int requestCreateDocument = 1010, requestWriteCsv = 1020;

    public List<String[]> getCsvData() {
        return csvData;
    }

    /**
     * Casts the host lazily on first call; a host that is not MainActivity makes the cast throw,
     * which is printed, and null is returned.
     */
    public MainActivity getMainActivity() {
        try {
            if (activity == null) {
                activity = (MainActivity) getActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return activity;
    }

    /**
     * Joins the prefix, an underscore, the local time as yyyyMMdd_HHmmss and the extension. The
     * extension must carry its own dot, so prefix bill with .csv yields bill_, then the
     * 15-character stamp, then .csv.
     */
    protected String buildTimestampedName(String prefix, String extension) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return prefix + "_" + timestamp + extension;
    }

    public ExportCallback getExportCallback() {
        return exportCallback;
    }

    public boolean isSaveAndShare() {
        return saveAndShare;
    }

    /**
     * Launches the system picker for any openable file type; the result comes back to
     * onActivityResult under the given code.
     */
    protected void openDocument(int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, requestCode);
    }

    protected void pickImageFromGallery() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Gallery picks use request code 1001, which this class's onActivityResult does not
            // handle.
            startActivityForResult(galleryIntent, 1001);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCsvData(List<String[]> csvData) {
        this.csvData = csvData;
    }

    public void setExportCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    public void setSaveAndShare(boolean saveAndShare) {
        this.saveAndShare = saveAndShare;
    }

    /**
     * Posts the share chooser to the main handler with a 200 ms delay instead of starting it
     * inline. Read permission on the Uri is granted to the receiving app.
     */
    protected void shareFile(final Uri uri, final String text) {
        try {
            MainActivity.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getMainActivity().startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));
                }
            }, 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a three-button dialog with a name field prefilled with pdfDefaultName. Save and
     * Save-and-share both go through confirmPdfNameAndSave and differ only in the share flag,
     * while No only notifies the callback's onCancel.
     */
    protected void showSavePdfDialog(final String pdfDefaultName, final ExportCallback exportCallback) {
        try {
            AppUtils.showThreeButtonEditTextDialog(getMainActivity(), getString(R.string.generate_pdf), getString(R.string.printer_not_connected_create_pdf), getString(R.string.SAVE), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPdfNameAndSave(false, v, exportCallback);
                }
            }, getString(R.string.NO), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exportCallback != null)
                        exportCallback.onCancel();
                }
            }, getString(R.string.save_share), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmPdfNameAndSave(true, v, exportCallback);
                }
            }, getString(R.string.pdf_name), pdfDefaultName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void confirmPdfNameAndSave(boolean saveAndShare, View v, final ExportCallback exportCallback) {
        try {
            // The dialog and its EditText are read from tags stored on the clicked button under
            // these ids.
            AlertDialog alertDialog = (AlertDialog) v.getTag(R.id.custom_alert_edt_dialog);
            EditText nameEdt = (EditText) v.getTag(R.id.custom_alert_edt);
            final String fileName = nameEdt.getText().toString();
            // The name only has to contain .pdf or .PDF somewhere. For example, bill.pdf passes,
            // while bill gets an inline error and the dialog stays open; mixed case such as
            // bill.Pdf is also rejected.
            if (fileName.contains(".pdf") || fileName.contains(".PDF")) {
                alertDialog.dismiss();
                // Stored before the picker is launched because onActivityResult reads both fields
                // when the Uri comes back.
                setExportCallback(exportCallback);
                setSaveAndShare(saveAndShare);
                createDocument(fileName, requestCreateDocument);
            } else {
                nameEdt.setError(getString(R.string.plz_enter_valid_pdf_name));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showImageSourceDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.choose_img_source);
            // Index 0 is gallery and 1 is camera, matching the switch below.
            CharSequence[] items = {getString(R.string.gallery), getString(R.string.camera)};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            pickImageFromGallery();
                            break;
                        case 1:
                            // Capture starts at once when the permission is held; otherwise
                            // request code 6 routes the answer to onRequestPermissionsResult,
                            // which starts capture on grant.
                            if (hasPermission(Manifest.permission.CAMERA)) {
                                captureImage();
                            } else {
                                requestPermission(Manifest.permission.CAMERA, 6);
                            }
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void requestPermission(String permission, int requestCode) {
        requestPermissions(new String[]{permission}, requestCode);
    }

    protected boolean hasPermission(String permission) {
        // Checks against the activity returned by getMainActivity, so a host must be available.
        return getMainActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the storage access framework save dialog with fileName suggested as the title; the
     * chosen Uri returns through onActivityResult under requestCode.
     */
    protected void createDocument(String fileName, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, requestCode);
    }

    protected void showPermissionDialog(String message, DialogInterface.OnClickListener positiveBtn, DialogInterface.OnClickListener negativeBtn) {
        try {
            new androidx.appcompat.app.AlertDialog.Builder(getMainActivity()).setMessage(message).setPositiveButton(getString(R.string.OK), positiveBtn).setNegativeButton(getString(R.string.CANCEL), negativeBtn).create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void captureImage() {
        try {
            // Uses request code 1002 and passes no output Uri, so the camera app returns only a
            // small bitmap in the result extras.
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, 1002);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 6 answers the camera request made from showImageSourceDialog; code 7 guards opening
        // DeviceListActivity with request code 2.
        switch (requestCode) {
            case 6:
                try {
                    // An empty grantResults, as when the request is interrupted, counts as a
                    // denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        captureImage();
                    } else {
                        showPermissionDialog(getString(R.string.need_allow_permission), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On Marshmallow and later, OK opens this app's settings page so
                                // the user can grant the permission by hand, using
                                // RESULT_FIRST_USER as the request code. Earlier versions grant
                                // permissions at install, so capture is simply retried.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    final Intent i_sett = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i_sett.setData(Uri.fromParts("package", getMainActivity().getPackageName(), null));
                                    startActivityForResult(i_sett, Activity.RESULT_FIRST_USER);
                                } else {
                                    captureImage();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond dismissing the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getMainActivity(), DeviceListActivity.class), 2);
                } else {
                    showPermissionDialog(getString(R.string.need_allow_permission), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Unlike case 6, OK does nothing below Marshmallow.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                final Intent i_sett = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i_sett.setData(Uri.fromParts("package", getMainActivity().getPackageName(), null));
                                startActivityForResult(i_sett, Activity.RESULT_FIRST_USER);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Other request codes, such as gallery and camera, pass
        // through here without action.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCreateDocument:
                    // The callback receives the Uri first. The file is then shared only when the
                    // save-and-share flag was set by the dialog button.
                    if (data != null && data.getData() != null && getExportCallback() != null) {
                        getExportCallback().onUriReceived(data.getData());
                        if (isSaveAndShare()) {
                            shareFile(data.getData(), "");
                        }
                    }
                    break;
                case requestWriteCsv:
                    // Rows are written to the chosen Uri before sharing, so the shared file
                    // already holds the data.
                    if (data != null && data.getData() != null && getCsvData() != null) {
                        writeCsvToUri(data.getData(), getCsvData());
                        if (isSaveAndShare()) {
                            shareFile(data.getData(), "");
                        }
                    }
                    break;
            }
        }
    }

    protected void writeCsvToUri(Uri uri, List<String[]> list) {
        // Opens the Uri in write mode through the host's content resolver; try-with-resources
        // closes the descriptor even when writing fails.
        try (final ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "w")) {
            // Closing the CSVWriter flushes and closes the FileWriter over the descriptor; only
            // IOException is caught here.
            final CSVWriter writer = new CSVWriter(new FileWriter(pfd.getFileDescriptor()));
            writer.writeAll(list);
            writer.close();
            pfd.close();
            AppUtils.showLongToast(activity, activity.getString(R.string.file_success));
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(activity, activity.getString(R.string.something_went_wrong));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the context when it is a MainActivity; otherwise it falls back to casting
        // getActivity(), which throws if the host is another type.
        activity = ((context instanceof MainActivity) ? (MainActivity) context : (MainActivity) getActivity());
    }

    @Override
    public Context getContext() {
        try {
            if (activity == null) {
                activity = (MainActivity) getActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return App.getAppContext();
        }
        return activity;
    }
}
