/*
 * Shows the products of one category as a grid, as a page inside a parent BillingFragment whose
 * category list and product click listener it uses. onCreate decodes the category and page
 * position from the arguments. onCreateView then prefers the parent's category at that position,
 * and onViewCreated starts a background load of that category's products. The grid is built after
 * loading finishes, with a column count chosen from orientation, device size and item count.
 */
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
    /**
     * Index of this page in the parent's category list; stays 0 if the argument is missing.
     */
    private int position = 0;
    private Category category = null;
    /**
     * Held so onDestroyView can cancel the load.
     */
    private LoadItemsTask loadItemsTask;

    private class LoadItemsTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Without a category nothing is loaded and items stays empty.
                if (category != null) {
                    items = MainActivity.getProductDao(getActivity()).getProductsByCategory(category.getCategoryId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The grid setup is posted to the main handler, so it runs after the current
            // main-thread work rather than inside onPostExecute.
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

    /**
     * Does nothing when there is no category. Each case follows the same pattern: the grid has at
     * least a minimum and at most a maximum number of columns, and in between it has one column
     * per item. A portrait tablet uses 6 to 9 columns and a portrait phone 3 to 5. Other
     * orientations use 8 to 13 on a tablet and 5 to 8 on a phone. For example, 7 products on a
     * portrait tablet give 7 columns, and 2 on a landscape phone give 5.
     */
    private void setupRecyclerView() {
        try {
            if (category != null) {
                if (itemAdapter == null) {
                    // The parent fragment must be a BillingFragment; its productClickListener
                    // receives product taps.
                    itemAdapter = new HomeProductAdapter(getActivity(), items, ((BillingFragment) getParentFragment()).productClickListener);
                } else {
                    itemAdapter.setItems(items);
                }
                RecyclerView.LayoutManager layoutManager;
                // Only the two portrait request values count as portrait. Any other requested
                // orientation, including unspecified, uses the wider counts.
                if(requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                 || requireActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (AppUtils.isTablet(requireActivity())) {
                        if (items.size() <= 6) {
                            layoutManager = new GridLayoutManager(requireActivity(), 6);
                        } else if (items.size() < 9) {
                            layoutManager = new GridLayoutManager(requireActivity(), items.size());
                        } else {
                            layoutManager = new GridLayoutManager(requireActivity(), 9);
                        }
                    } else {
                        if (items.size() <= 3) {
                            layoutManager = new GridLayoutManager(requireActivity(), 3);
                        } else if (items.size() < 5) {
                            layoutManager = new GridLayoutManager(requireActivity(), items.size());
                        } else {
                            layoutManager = new GridLayoutManager(requireActivity(), 5);
                        }
                    }
                }else {
                    if (AppUtils.isTablet(requireActivity())) {
                        if (items.size() <= 8) {
                            layoutManager = new GridLayoutManager(requireActivity(), 8);
                        } else if (items.size() < 13) {
                            layoutManager = new GridLayoutManager(requireActivity(), items.size());
                        } else {
                            layoutManager = new GridLayoutManager(requireActivity(), 13);
                        }
                    } else {
                        if (items.size() <= 5) {
                            layoutManager = new GridLayoutManager(requireActivity(), 5);
                        } else if (items.size() < 8) {
                            layoutManager = new GridLayoutManager(requireActivity(), items.size());
                        } else {
                            layoutManager = new GridLayoutManager(requireActivity(), 8);
                        }
                    }
                }
                recyclerView.setLayoutManager(layoutManager);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadItemsTask = new LoadItemsTask();
        loadItemsTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Logger.log("SubHome", "onCreate");
            if (getArguments() != null) {
                // The argument category is a fallback. onCreateView replaces it with the parent's
                // entry at position when that index exists.
                category = (Category) AppUtils.fromJson(getArguments().
                        getString("category_data"), Category.class);
                position = getArguments().getInt("position", position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sub_home_pager, null);
            bindViews(rootView);
            // Only an index inside the parent's list is used; an out-of-range position keeps the
            // category from the arguments.
            if (((BillingFragment) getParentFragment()).categories.size() > 0) {
                if (((BillingFragment) getParentFragment()).categories.size() > position) {
                    category = ((BillingFragment) getParentFragment()).categories.get(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a running query, but a cancelled AsyncTask skips
        // onPostExecute, so no grid is built for a destroyed view.
        loadItemsTask.cancel(false);
        rootView = null;
    }
}
