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
	public void N0(View view, Bundle savedInstanceState) {
		super.N0(view, savedInstanceState);
        findViews(view);
        registerClickListeners();
        initState();
	}

    @Override
    public void onClick(View v) {
        try {
            AppUtils.hideKeyboard(v, k());

            switch (v.getId()) {
                case R.id.tv_customers:
                    MainActivity.openCustomers(k(), null);
                    break;
                case R.id.tv_add_customer:
                    MainActivity.openAddCustomer(k(), null);
                    break;
                case R.id.tv_customer_orders:
                    MainActivity.openCustomerOrders(k(), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public View s0(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = null;
		try {
            ScreenTracker.currentScreen = getClass().getName();
			// Inflate the layout for this fragment
			rootView = LayoutInflater.from(k()).inflate(
                    R.layout.fragment_customers, null);
            ((MainActivity)k()).setHeaderText(R(R.string.customers));
            ((MainActivity)k()).unlockDrawer();
            ((MainActivity)k()).setSideMenuSelection(MainActivity.CUSTOMERS);
        } catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}


    @Override
    public void v0() {
        super.v0();
    }
}
