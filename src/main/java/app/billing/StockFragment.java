/*
 * Lists stock products with a search box, swipe-to-delete and entry points for adding and editing.
 * A background task loads every product in product_name order into allProducts and copies it into
 * displayedProducts, which is the list handed to the adapter. Searching rebuilds displayedProducts
 * from allProducts, and deleting removes the row and reloads allProducts. Views are bound and
 * listeners set in onCreateView, and loading starts in onViewCreated. The recycler view, adapter
 * and swipe handling are set up only once loading finishes.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StockAdapter;
import app.billing2.Product2;
import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.ScreenTracker;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

public class StockFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener,
        TextWatcher {
    /**
     * Kept as a field so onDestroyView can drop the reference.
     */
    private View rootView = null;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ImageView fabAdd;
    private StockAdapter stockAdapter;
    private EditText searchEdit;
    private FrameLayout floatingLayout;
    /**
     * The filtered rows currently shown. The adapter is given this list, and positions from clicks
     * and swipes index into it.
     */
    private ArrayList<Product2> displayedProducts = new ArrayList<>();
    /**
     * Full result of the last load, used as the source for every search filter.
     */
    private ArrayList<Product2> allProducts = new ArrayList<>();

    /**
     * Reads the stock off the main thread, then builds the list on the main thread afterwards. A
     * non-cancellable progress dialog covers the load.
     */
    private class LoadStockTask extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Results come back in product_name order, so the unfiltered list keeps that
                // order.
                allProducts = MainActivity.getStockDao(getActivity()).getAllOrderedBy("product_name");
                // Cleared and refilled rather than replaced, so the list object the adapter may
                // already hold stays the same.
                displayedProducts.clear();
                displayedProducts.addAll(allProducts);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The adapter and empty label are built here, once the data exists, before the dialog
            // is dismissed.
            setupRecyclerView();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Wires up the add button's touch handling, the search box and the header's update-stocks
     * action. The add button's handler needs the floating layout's screen bounds, which are zero
     * until the layout has been measured, so it is attached from a global layout callback.
     */
    private void setupListeners() {
        try {
            final ViewTreeObserver viewTreeObserver = floatingLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, so the bounds are computed and the touch listener
                        // attached only on the first layout pass.
                        StockFragment.this.floatingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Size of the floating layout
                        int layoutWidth = StockFragment.this.floatingLayout.getWidth();
                        int layoutHeight = StockFragment.this.floatingLayout.getHeight();
                        // Screen position of the floating layout
                        int[] layoutLocation = new int[2];
                        StockFragment.this.floatingLayout.getLocationOnScreen(layoutLocation);
                        int layoutLeft = layoutLocation[0];
                        int layoutTop = layoutLocation[1];
                        // Bottom edge in screen coordinates: for example, a top of 1600 and a
                        // height of 200 give 1800. The listener receives left, top, width and
                        // bottom rather than four edges.
                        int layoutBottom = layoutTop + layoutHeight;
                        // Attach a touch handler to the fabAdd button
                        StockFragment.this.fabAdd.setOnTouchListener(new DeleteTouchListener(getActivity(), layoutLeft, layoutTop, layoutWidth, layoutBottom,
                                new DeleteTouchListener.OnRegionTapListener() {
                                    @Override
                                    public void onRegionTap(View v) {
                                        // A tap inside the region opens the stock editor with no
                                        // arguments, that is, for a new item.
                                        MainActivity.openStockEditFragment(getActivity(), null);
                                    }
                                }));
                    }
                });
            }
            // Every edit of the search text calls back into afterTextChanged below.
            searchEdit.addTextChangedListener(this);
            ((MainActivity) getActivity()).setUpdateStocksClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header action opens the pending cart screen with no arguments.
                    MainActivity.openPendingCartFragment(getActivity(), null);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void bindViews(View view) {
        try {
            searchEdit = (EditText) view.findViewById(R.id.edt_search);
            searchEdit.setHint(getString(R.string.search_by_product));
            // Cleared before setupListeners adds the text watcher, so this does not run the filter
            // and the list starts unfiltered.
            searchEdit.setText("");
            emptyText = (TextView) view.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            fabAdd = (ImageView) view.findViewById(R.id.fab_add);
            floatingLayout = (FrameLayout) view.findViewById(R.id.fl_floating);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only hands it the current list. The
     * layout manager, animator and swipe helper are created anew on each call.
     */
    private void setupRecyclerView() {
        try {
            if (stockAdapter == null) {
                stockAdapter = new StockAdapter(getActivity(), displayedProducts, this);
            } else {
                stockAdapter.setItems(displayedProducts);
            }
            RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(stockAdapter);
            // The "record not found" label shows only when no product is displayed.
            if (displayedProducts.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            setupSwipeActions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables left swipes on rows. A swipe asks for delete confirmation rather than deleting, and
     * while the row moves a red strip with a delete icon is painted behind it. Dragging to reorder
     * is disabled because onMove returns false.
     */
    private void setupSwipeActions() {
        try {
            final Paint paint = new Paint();
            ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The position comes from the adapter, so it indexes displayedProducts in
                    // showDeleteDialog.
                    int position = viewHolder.getAdapterPosition();
                    if (direction == ItemTouchHelper.LEFT) {
                        showDeleteDialog(position);
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        float height = (float) itemView.getBottom() - itemView.getTop();
                        // The icon box is a square one third of the row height, inset by that
                        // amount from the top, bottom and right edge. For a row 90 pixels high it
                        // spans right-60 to right-30 horizontally and top+30 to top+60 vertically.
                        float width = height / 3;
                        // Red background with a delete icon while swiping
                        if (!(dX > 0)) {
                            paint.setColor(ContextCompat.getColor(getActivity(), R.color.Red));
                            RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                            c.drawRect(background, paint);
                            Bitmap delete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                            RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width, itemView.getRight() - width, itemView.getBottom() - width);
                            c.drawBitmap(delete, null, icon_dest, paint);
                        }
                    }
                    // The default drawing then moves the row itself by dX.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Confirming deletes the product at this row by id, removes the row and reloads allProducts so
     * later searches leave it out. Declining redraws the row, bringing back the item that was
     * swiped away.
     */
    private void showDeleteDialog(final int position) {
        AppUtils.showConfirmDialog(getActivity(),
                getString(R.string.delete_stock), getString(R.string.delete_stock_confirmation), getString(R.string.YES),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The product id is read from displayedProducts before the adapter removes
                        // the row.
                        MainActivity.getStockDao(getActivity()).deleteByProductId(displayedProducts.get(position).getProductId());
                        stockAdapter.removeItem(position);
                        allProducts = MainActivity.getStockDao(getActivity()).getAllOrderedBy("product_name");
                        // The adapter's count after removal decides whether the empty label shows.
                        if (stockAdapter.getItemCount() > 0) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, getString(R.string.NO), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stockAdapter.notifyItemChanged(position);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because onPostExecute touches the recycler
        // view and the empty label.
        new LoadStockTask().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden for any click handled here, before checking which view was
            // clicked.
            AppUtils.hideKeyboardFromView(v, getActivity());
            if (v.getId() == R.id.fab_add) {
                MainActivity.openStockEditFragment(getActivity(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            ScreenTracker.currentScreen = getClass().getName();
            // Inflates the list layout and switches the header to stock mode, showing the
            // update-stocks action that onDestroyView hides again.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_categories, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.stock));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).showUpdateStocksText();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuStocksText);
            bindViews(rootView);
            // Listeners use the views bound just above, so bindViews must come first.
            setupListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Hides the update-stocks header action that onCreateView showed, then drops the root view
     * reference.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).hideUpdateStocksText();
        super.onDestroyView();
        rootView = null;
    }

    /**
     * The adapter reports which control was tapped through viewId. A value of 1 opens the editor
     * in edit mode with the product as JSON under "stock_data", and 2 asks to delete; other values
     * are ignored.
     */
    @Override
    public void onItemClick(View view, int position, Object item, int viewId) {
        try {
            if (viewId == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("operation_type", 1);
                bundle.putString("stock_data", AppUtils.toJson(displayedProducts.get(position)));
                MainActivity.openStockEditFragment(getActivity(), bundle);
            } else if (viewId == 2) {
                showDeleteDialog(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Rebuilds displayedProducts from allProducts, keeping names that contain the query regardless
     * of case. An empty query matches every product, so clearing the box restores the full list;
     * for example, "mil" keeps both "Milk" and "Oat Milk".
     */
    @Override
    public void afterTextChanged(Editable s) {
        try {
            displayedProducts.clear();
            for (Product2 item : allProducts) {
                if (item.getProductName().toLowerCase().contains(s.toString().toLowerCase())) {
                    displayedProducts.add(item);
                }
            }
            // The adapter is null until the first load finishes, so typing before then only fills
            // the list.
            if (stockAdapter != null) {
                stockAdapter.setItems(displayedProducts);
            }
            if (displayedProducts.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
