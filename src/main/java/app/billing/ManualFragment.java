/*
 * Fragment that shows a bundled PDF manual: when its view is created it records itself as the
 * current screen, inflates the manual layout, updates the host activity's header, drawer and
 * side-menu selection, and loads the PDF asset into the layout's viewer. Exceptions in these steps
 * are printed and swallowed, so the returned view can be null if inflation failed.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrelix.developer.biller.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.goldfieldtech.retailbarcode.R;

import app.util.ScreenTracker;

public class ManualFragment extends BaseFileFragment{
    private View rootView = null;

    public void loadManual(View view){
        try {
            PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);
            // Reads the PDF from the app's assets; any exception here is caught locally, so view
            // creation carries on.
            pdfView.fromAsset("Retail_Manual.pdf").load();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupViews() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            // Inflated without a parent, so the container argument is not used.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_app_manual, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.app_manual));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuManualText);
            loadManual(rootView);
            setupViews();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets the destroyed view hierarchy be released while the fragment
        // instance lives on.
        rootView = null;
    }
}
