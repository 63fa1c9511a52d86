package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrelix.developer.biller.MainActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.goldfieldtech.retailbarcode.R;

import app.util.ScreenTracker;

public class ManualFragment extends BaseFragment{
    private View rootView = null;

    public void loadManual(View view){
        try {
            PDFView pdfView = (PDFView) view.findViewById(R.id.pdfView);
            pdfView.u("Retail_Manual.pdf").a();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupViews() {

    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            rootView = LayoutInflater.from(k()).inflate(R.layout.fragment_app_manual, null);
            ((MainActivity) k()).setHeaderText(R(R.string.app_manual));
            ((MainActivity) k()).unlockDrawer();
            ((MainActivity) k()).setSideMenuSelection(MainActivity.sideMenuManualText);
            loadManual(rootView);
            setupViews();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void v0() {
        super.v0();
        rootView = null;
    }
}
