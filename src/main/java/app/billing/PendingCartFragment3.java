/*
 * Shows the stored products in a searchable list whose rates can be edited, and saves changed
 * rates through the product DAO when the host activity's save action is tapped. onCreateView sets
 * up the host header, drawer and save icon, binds the views and registers listeners. onViewCreated
 * then starts ProductLoadTask, which loads every product sorted by name off the main thread, fills
 * filteredItems and builds the adapter. allItems holds the full load and filteredItems the subset
 * matching the search text. The adapter shows filteredItems, and the save handler reads back the
 * rates it collected, keyed by product id.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PriceAdapter;
import app.billing2.Product;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// Lists the products so their rates can be edited and saved
public class PendingCartFragment3 extends BaseFileFragment implements TextWatcher, ItemClickListener {
  private RecyclerView recyclerView;
  private EditText searchEdit;
  private TextView emptyView;
  private View rootView = null;

  /**
   * allItems is replaced wholesale by the load task's result. filteredItems is the list the
   * adapter shows, the search rebuilds and saving iterates.
   */
  private ArrayList<Product> allItems = new ArrayList<>();
  private ArrayList<Product> filteredItems = new ArrayList<>();
  private PriceAdapter adapter;

  /**
   * Must run after bindViews, because searchEdit has to be bound first. Otherwise the exception is
   * caught and printed, and neither listener is registered.
   */
  private void setupListeners() {
    try {
      searchEdit.addTextChangedListener(this);
      searchEdit.setHint(getString(R.string.search_by_product));

      ((MainActivity) getActivity()).setSaveClickListener(new View.OnClickListener() {
        public void onClick(final View v) {
          try {
            AppUtils.hideKeyboardFromView(v, getActivity());

            // When the search has filtered the list down to nothing, tapping save does nothing at
            // all.
            if (filteredItems.size() > 0) {
              final ProgressDialog progress = new ProgressDialog(getActivity());
              progress.setMessage(getString(R.string.please_wait));
              progress.setCancelable(false);
              progress.show();

              // The update loop runs later on the main thread, after this click handler has
              // returned.
              MainActivity.getMainHandler().post(new Runnable() {
                public void run() {
                  try {
                    HashMap<Integer, String> rateMap = adapter.getPrices();
                    boolean ratesChanged = false;

                    Iterator<Integer> it = rateMap.keySet().iterator();
                    while (it.hasNext()) {
                      Integer productId = it.next();
                      String rate = rateMap.get(productId);
                      // Entries that are empty, a lone ".", or parse to zero leave the price
                      // unchanged. For example, {5:"12.5", 7:"", 9:"0"} updates only product 5. An
                      // entry parseDouble cannot read throws, which ends the loop and is caught
                      // below.
                      if (!rate.equals("") && !rate.equals(".")) {
                        if (Double.parseDouble(rate) != 0) {
                          // Only products currently in filteredItems are matched, so a rate whose
                          // product is hidden by the search text is not written.
                          for (Product product : filteredItems) {
                            if (product.getProductId() == productId) {
                              product.setPrice(Double.parseDouble(rate));
                              MainActivity.getProductDao(getActivity()).updateProduct(product);
                              ratesChanged = true;
                            }
                          }
                        }
                      }
                    }

                    // Any saved rate gives a toast and a list refresh. If nothing qualified, an
                    // alert asks the user to enter a rate.
                    if (ratesChanged) {
                      AppUtils.showToast(getActivity(), getString(R.string.rate_updated_success));
                      adapter.setItems(filteredItems);
                    } else {
                      AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.plz_enter_rate));
                    }


                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  // Placed after the catch so the dialog closes even when parsing or the DAO
                  // update fails partway.
                  if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                  }
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void bindViews(View view) {
    try {
      searchEdit = view.findViewById(R.id.edt_search);
      emptyView = view.findViewById(R.id.tv_record_not_found);
      recyclerView = view.findViewById(R.id.recycler_view);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the product list in the background and shows a non-cancelable dialog until the list is
   * displayed.
   */
  private class ProductLoadTask extends AsyncTask<Void, String, Boolean> {
    private ProgressDialog progress;

    @Override
    protected Boolean doInBackground(Void... params) {
      try {
        // If the query throws, allItems keeps its previous contents, which are empty on the first
        // load. onPostExecute ignores the returned flag and shows whatever allItems holds.
        allItems = MainActivity.getProductDao(getActivity()).getAllSortedBy("product_name");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;

    }

    protected void onPreExecute() {
      super.onPreExecute();

      progress = new ProgressDialog(getActivity());
      progress.setMessage(getString(R.string.please_wait));
      progress.setCancelable(false);
      progress.show();

    }

    protected void onPostExecute(final Boolean success) {
      super.onPostExecute(success);
      // Resets the view to the full list. Any text already typed in the search box is not
      // reapplied here.
      filteredItems.clear();
      filteredItems.addAll(allItems);
      setupRecyclerView();

      if (progress != null && progress.isShowing()) {
        progress.dismiss();
      }
    }
  }

  private void setupRecyclerView() {
    try {
      // The adapter is created once, on the first load, and later calls only hand it the current
      // list.
      if (adapter == null) {
        adapter = new PriceAdapter(getActivity(), filteredItems, this);
      } else {
        adapter.setItems(filteredItems);
      }
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setItemAnimator(new DefaultItemAnimator());
      recyclerView.setAdapter(adapter);

      if (filteredItems.size() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ProductLoadTask loadTask = new ProductLoadTask();
    loadTask.execute();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    try {
      // Records this fragment's class name as the current screen before the rest of the setup,
      // which may throw.
      ScreenTracker.currentScreen = this.getClass().getName();

      // Inflated with no parent, so the returned view is attached by the fragment framework.
      rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pending_cart, null);

      ((MainActivity) getActivity()).setHeaderText(getString(R.string.update_rates));
      ((MainActivity) getActivity()).lockDrawer();
      ((MainActivity) getActivity()).showSaveIcon();

      ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuProductsText);

      bindViews(rootView);
      setupListeners();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return rootView;

  }

  @Override
  public void onDestroyView() {
    ((MainActivity) getActivity()).hideSaveIcon();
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
      filteredItems.clear();
      Iterator<Product> it = allItems.iterator();
      while (it.hasNext()) {
        Product product = it.next();
        // Case-insensitive substring match: "tea" matches "Green Tea", and empty text matches
        // every product.
        if (product.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
          filteredItems.add(product);
        }
      }
      // If text changes before the load task has created the adapter, this call throws. The
      // exception is caught, and the empty view's visibility is left unchanged.
      adapter.setItems(filteredItems);

      if (filteredItems.size() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clicks on list rows have no action here; rates are edited inside the adapter's rows.
   */
  @Override
  public void onItemClick(View caller, int position, Object item, int actionId) {

  }

}
