/*
 * Shows a menu screen of three text entries, each of which opens another screen through
 * MainActivity. onCreateView inflates the layout and sets the header, drawer and side-menu state
 * on the host. onViewCreated then looks up the three views and routes their clicks to this
 * fragment's onClick, which hides the keyboard and dispatches by view id.
 */
package app.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.util.AppUtils;
import app.util.ScreenTracker;

public class CustomersFragment extends BaseFileFragment implements View.OnClickListener {

    private TextView customersView;
    private TextView addCustomerView;
    private TextView customerOrdersView;

	public CustomersFragment() {
		// Empty constructor required for fragment subclasses
	}

    /**
     * Must run after findViews; if a field is still null, the NullPointerException is caught and
     * printed, and the remaining views stay unwired.
     */
    private void registerClickListeners()
    {
        try
        {
            customersView.setOnClickListener(this);
            addCustomerView.setOnClickListener(this);
            customerOrdersView.setOnClickListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void findViews(View parent)
    {
        try
        {
            customersView = (TextView) parent
                    .findViewById(R.id.tv_customers);
            addCustomerView = (TextView) parent
                    .findViewById(R.id.tv_add_customer);
            customerOrdersView = (TextView) parent
                    .findViewById(R.id.tv_customer_orders);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initState()
    {

    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        findViews(view);
        registerClickListeners();
        initState();
	}

    @Override
    public void onClick(View v) {
        try {
            AppUtils.hideKeyboardFromView(v, getActivity());

            // An id not listed here does nothing beyond the keyboard hiding above.
            switch (v.getId()) {
                case R.id.tv_customers:
                    // Each target screen is opened with a null second argument.
                    MainActivity.openCustomerListFragment(getActivity(), null);
                    break;
                case R.id.tv_add_customer:
                    MainActivity.openCustomerFormFragment(getActivity(), null);
                    break;
                case R.id.tv_customer_orders:
                    MainActivity.openCustomerOrdersFragment(getActivity(), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = null;
		try {
            // Records this class name as the current screen before any later step can throw.
            ScreenTracker.currentScreen = getClass().getName();
			// Inflate the layout for this fragment
			rootView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_customers, null);
            ((MainActivity)getActivity()).setHeaderText(getString(R.string.customers));
            ((MainActivity)getActivity()).unlockDrawer();
            ((MainActivity)getActivity()).setSideMenuSelection(MainActivity.sideMenuCustomersText);
        } catch (Exception e) {
			e.printStackTrace();
		}
		// Null if inflation threw; if only a call on the host activity failed, the inflated view
		// is still returned.
		return rootView;
	}


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
