package app.billing;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HomeProductAdapter;
import app.billing2.Category;
import app.billing2.Product;
import app.util.AppUtils;
import app.util.Logger;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

public class SubHomeFragment extends BaseFileFragment {
    private RecyclerView recyclerView;
    private View rootView = null;
    private TextView emptyText;
    private HomeProductAdapter itemAdapter;
    private ArrayList<Product> items = new ArrayList<>();
    private int position = 0;
    private Category category = null;

    private class LoadItemsTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (category != null) {
                    items = MainActivity.getProductDb(k()).getProductsByCategory(category.getCategoryId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            MainActivity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    setupRecyclerView();
                }
            });
        }
    }

    private void bindViews(View view) {
        try {
            emptyText = (TextView) view.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        try {
            if (category != null) {
                if (itemAdapter == null) {
                    itemAdapter = new HomeProductAdapter(k(), items, ((BillingFragment) E()).productClickListener);
                } else {
                    itemAdapter.setItems(items);
                }
                RecyclerView.LayoutManager linearLayoutManager;
                if(T1().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                 || T1().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (AppUtils.isTablet(T1())) {
                        if (items.size() <= 6) {
                            linearLayoutManager = new GridLayoutManager(T1(), 6);
                        } else if (items.size() < 9) {
                            linearLayoutManager = new GridLayoutManager(T1(), items.size());
                        } else {
                            linearLayoutManager = new GridLayoutManager(T1(), 9);
                        }
                    } else {
                        if (items.size() <= 3) {
                            linearLayoutManager = new GridLayoutManager(T1(), 3);
                        } else if (items.size() < 5) {
                            linearLayoutManager = new GridLayoutManager(T1(), items.size());
                        } else {
                            linearLayoutManager = new GridLayoutManager(T1(), 5);
                        }
                    }
                }else {
                    if (AppUtils.isTablet(T1())) {
                        if (items.size() <= 8) {
                            linearLayoutManager = new GridLayoutManager(T1(), 8);
                        } else if (items.size() < 13) {
                            linearLayoutManager = new GridLayoutManager(T1(), items.size());
                        } else {
                            linearLayoutManager = new GridLayoutManager(T1(), 13);
                        }
                    } else {
                        if (items.size() <= 5) {
                            linearLayoutManager = new GridLayoutManager(T1(), 5);
                        } else if (items.size() < 8) {
                            linearLayoutManager = new GridLayoutManager(T1(), items.size());
                        } else {
                            linearLayoutManager = new GridLayoutManager(T1(), 8);
                        }
                    }
                }
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(itemAdapter);
                if (items.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void N0(View view, Bundle savedInstanceState) {
        super.N0(view, savedInstanceState);
        new LoadItemsTask().execute();
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
        try {
            Logger.log("SubHome", "onCreate");
            if (p() != null) {
                category = (Category) AppUtils.fromJson(p().
                        getString("category_data"), Category.class);
                position = p().getInt("position", position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View s0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = LayoutInflater.from(k()).inflate(R.layout.fragment_sub_home_pager, null);
            bindViews(rootView);
            if (((BillingFragment) E()).categories.size() > 0) {
                if (((BillingFragment) E()).categories.size() > position) {
                    category = ((BillingFragment) E()).categories.get(position);
                }
            }
        } catch (Exception e) {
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
