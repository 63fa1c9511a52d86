/*
 * Screen for bulk stock entry. A background task loads every product from the stock DAO sorted by
 * product_name, a search box narrows the list by case-insensitive name match, and a
 * StockUpdateAdapter collects typed stock values per product id. The MainActivity save icon, shown
 * while this view exists, applies those values to the matching products in the filtered list and
 * writes each one through the DAO. allProducts is the unfiltered source, while filteredProducts is
 * cleared and refilled in place by loading and searching, then handed to the adapter again.
 */
package app.billing;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StockUpdateAdapter;
import app.billing2.Product2;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PendingCartFragment extends BaseFileFragment implements TextWatcher, ItemClickListener {
    private View rootView = null;
    private StockUpdateAdapter adapter;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The subset shown on screen; saving only updates products in this list.
     */
    private ArrayList<Product2> filteredProducts = new ArrayList<>();
    /**
     * Full sorted list from the DAO, replaced by the load task and never filtered itself.
     */
    private ArrayList<Product2> allProducts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Records this screen's class name as the current screen.
            ScreenTracker.currentScreen = this.getClass().getName();
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pending_cart, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_stocks));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).showSaveIcon();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuStocksText);
            // Views are bound and listeners attached here, but the list is filled only after the
            // load task started in onViewCreated finishes.
            bindViews(rootView);
            setupListeners();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void setupListeners() {
        try {
            // The fragment itself is the TextWatcher, so every edit reruns the filter in
            // afterTextChanged.
            searchEdit.addTextChangedListener(this);
            searchEdit.setHint(getString(R.string.search_by_product));
            ((MainActivity) getActivity()).setSaveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppUtils.hideKeyboardFromView(v, getActivity());
                        // With nothing listed, tapping save does nothing, not even an alert.
                        if (filteredProducts.size() > 0) {
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // Posted to the main handler, so the DAO updates run on the UI thread
                            // after the progress dialog is shown.
                            MainActivity.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean stockUpdated = false;
                                    try {
                                        // Maps each product id to the raw text typed for that
                                        // product.
                                        HashMap<Integer, String> map = adapter.getStockInputs();
                                        for (Integer key : map.keySet()) {
                                            String stockStr = map.get(key);
                                            // Blank, a lone dot and zero are skipped, so entering
                                            // 0 never changes stock. For example, inputs 12 to
                                            // 5.5, 13 to 0 and 14 blank update only product 12, to
                                            // 5.5. Text that is not a number throws and ends the
                                            // loop, and updates made before it stay saved.
                                            if (!stockStr.equals("") && !stockStr.equals(".") && Double.parseDouble(stockStr) != 0) {
                                                // Only products in the current filtered list are
                                                // matched, so an id hidden by the search is not
                                                // saved.
                                                for (Product2 product : filteredProducts) {
                                                    if (product.getProductId() == key) {
                                                        product.setStock(Double.parseDouble(stockStr));
                                                        MainActivity.getStockDao(getActivity()).update(product);
                                                        stockUpdated = true;
                                                    }
                                                }
                                            }
                                        }
                                        // Refreshes the list on success; otherwise warns that no
                                        // stock was entered.
                                        if (stockUpdated) {
                                            AppUtils.showToast(getActivity(), getString(R.string.stock_updated_success));
                                            adapter.setItems(filteredProducts);
                                        } else {
                                            AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.plz_enter_stock));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Dismissed outside the try, so the dialog closes even after
                                    // an exception.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindViews(View v) {
        try {
            searchEdit = (EditText) v.findViewById(R.id.edt_search);
            emptyView = (TextView) v.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first load and reuses it afterwards; the empty view shows
     * whenever the filtered list is empty.
     */
    private void setupRecyclerView() {
        try {
            if (adapter == null) {
                adapter = new StockUpdateAdapter(getActivity(), filteredProducts, this);
            } else {
                adapter.setItems(filteredProducts);
            }
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            if (filteredProducts.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, since onPostExecute binds the RecyclerView.
        new LoadProductsTask().execute();
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).hideSaveIcon();
        // Pairs with showSaveIcon in onCreateView.
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Rebuilds the filtered list from allProducts on each edit; an empty query matches
            // every product because every string contains the empty string.
            filteredProducts.clear();
            for (Product2 product : allProducts) {
                if (product.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredProducts.add(product);
                }
            }
            adapter.setItems(filteredProducts);
            if (filteredProducts.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clicks are ignored; the interface lets the adapter take this fragment as its listener.
     */
    @Override
    public void onItemClick(View v, int pos, Object object, int from) {
        // No-op for stock fragment.
    }

    /**
     * Shows a non-cancelable progress dialog, reads products off the UI thread, then builds the
     * list back on the UI thread.
     */
    private class LoadProductsTask extends AsyncTask<Void, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Ordered by the product_name column; the returned list replaces allProducts.
                allProducts = MainActivity.getStockDao(getActivity()).getAllOrderedBy("product_name");
                filteredProducts.clear();
                filteredProducts.addAll(allProducts);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Always returns false; onPostExecute ignores the result and sets up the list either
            // way.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setupRecyclerView();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
