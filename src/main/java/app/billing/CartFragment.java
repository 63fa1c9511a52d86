/*
 * Shows the active cart as a swipeable list with a running total and sends the user on to
 * checkout, clearing the cart, saving it as pending, or shopping more. onCreateView inflates the
 * layout and binds views and button listeners. onViewCreated then starts CartLoadTask, which reads
 * the active cart and its items off the main thread. Its onPostExecute calls setupRecycler to
 * build the adapter, switch the empty view, compute totals and attach swipe-to-delete. The static
 * MainActivity.activeCart is shared with other screens and is set, changed or cleared here.
 * Adapter callbacks, swipes and the checkout check all work on the adapter's current item list.
 */
package app.billing;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter;
import app.billing2.CartData;
import app.billing2.CartItem;
import app.billing2.Product2;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.listener.ItemClickListener;

import java.util.ArrayList;

public class CartFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener {

    private View rootView = null;
    private TextView emptyText, totalText;
    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;
    private Button checkoutButton, clearCartButton, makePendingButton, shopMoreButton;
    private LinearLayout bottomLayout;


    /**
     * Filled by CartLoadTask and handed to the adapter; after setup, totals and validation read
     * cartAdapter.items, while checkout still counts rows from this list.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();
    /**
     * Recomputed from scratch by each updateTotals call and read when building the checkout
     * bundle.
     */
    private double total = 0, totalGst = 0;

    /**
     * A GST-included item adds only its amount, since the tax is already in it; any other item
     * adds amount plus GST. For example, amount 100 and GST 18 adds 118 when not included and 100
     * when included, while totalGst grows by 18 in both cases.
     */
    private void updateTotals() {
        try {
            total = 0;
            totalGst = 0;
            int size = cartAdapter.items.size();
            for (int i = 0; i < size; i++) {
                if (cartAdapter.items.get(i).getIsGstIncluded() == 1) {
                    total += cartAdapter.items.get(i).getAmount();
                } else {
                    total += cartAdapter.items.get(i).getAmount() + cartAdapter.items.get(i).getGstAmount();
                }
                totalGst += cartAdapter.items.get(i).getGstAmount();
            }
            // Shown as currency symbol, rounded total and a trailing "/-".
            totalText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatRounded(total) + "/-");
            Logger.debug("Cart", "Value Changed Calculate...");
            //Send the item count and total when the device is connected
            if (AppSettings.getInstance().getPrintingMode() == 0 && MainActivity.bluetoothService != null && MainActivity.bluetoothService.isConnected(0)) {
                // The label is left-aligned in 6 columns and the value right-aligned in 10, so
                // each half is 16 characters when the label fits in 6; size is the number of cart
                // rows, not the summed quantity.
                String s1 = String.format("%-6s%10s", getString(R.string.ITEMS), "" + size);
                String s2 = String.format("%-6s%10s", getString(R.string.TOTAL),  AppUtils.formatRounded(total));
                ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xfb}, 0);
                ((MainActivity) getActivity()).sendText(s1 + s2, 0);
                ((MainActivity) getActivity()).sendRawBytes(new byte[]{(byte) 0xfc}, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // start Adapter callback methods

    @Override
    public void onItemClick(View v, int position, Object obj, int flag) {
        // Flag 2 asks to delete the row at position, and flag 4 recomputes totals from the
        // adapter's current items; other flags are ignored.
        try {
            if (flag == 2) {
                confirmDeleteItem(position);
            } else if (flag == 4) {
                updateTotals();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the message by putting the product name in place of the item-name tag. YES deletes
     * the row from the database and the adapter, then refreshes the empty state and totals. NO
     * calls notifyItemChanged, which rebinds the row so a row swiped off by setupSwipeToDelete is
     * drawn back in place.
     */
    private void confirmDeleteItem(final int position) {
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.delete_item),
                getString(R.string.delete_item_cart_confirmation).replace(getString(R.string.item_name_tag), cartAdapter.items.get(position).getProductName()),
                getString(R.string.YES),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The database delete runs before removeItem because it reads the product,
                        // cart and cart-item ids from the row at position, and removing the row
                        // first would shift the positions.
                        MainActivity.getCartDao(getActivity()).deleteItem(cartAdapter.items.get(position).getProductId(), MainActivity.activeCart.getCartId(), cartAdapter.items.get(position).getCartItemId());
                        cartAdapter.removeItem(position);
                        // Visibility follows the adapter's count after removal, so deleting the
                        // last row shows the empty text and hides the bottom buttons.
                        if (cartAdapter.getItemCount() > 0) {
                            emptyText.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                        updateTotals();
                    }
                },
                getString(R.string.NO),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cartAdapter.notifyItemChanged(position);
                    }
                });
    }


    // end Adapter callback methods


    private class CartLoadTask extends AsyncTask<Void, String, Boolean> {
        /**
         * Shown before loading and dismissed after setupRecycler; it is not cancelable, so the
         * screen stays blocked until the load finishes.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Sets the shared active cart from the pending-cart DAO; when there is none,
                // cartItems stays empty and the empty view is shown.
                MainActivity.activeCart = MainActivity.getPendingCartDao(getActivity()).getActiveCart();

                cartItems.clear();
                if (MainActivity.activeCart != null) {
                    cartItems = MainActivity.getCartDao(getActivity()).getByCartId(MainActivity.activeCart.getCartId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is only passed on to super in onPostExecute and has no other effect.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so all view and adapter work happens after the background
            // load completes.
            setupRecycler();
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show progress dialog
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * All four buttons route to onClick(View) below; the buttons must already be bound by
     * bindViews.
     */
    private void setClickListeners() {
        try {
            checkoutButton.setOnClickListener(this);
            clearCartButton.setOnClickListener(this);
            makePendingButton.setOnClickListener(this);
            shopMoreButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard first, then dispatches on the clicked view's id; any exception is printed
     * and swallowed.
     */
    public void onClick(View v) {
        try {
            AppUtils.hideKeyboardFromView(v, getActivity());
            switch (v.getId()) {
                case R.id.btn_checkout: {
                    // Checkout goes ahead only if validateCart passes. The bundle carries the
                    // totals from the last updateTotals and the adapter items serialized to JSON
                    // inside a CartData.
                    if (validateCart()) {
                        CartData cartData = new CartData();
                        cartData.setItems(cartAdapter.items);

                        Bundle bundle = new Bundle();
                        bundle.putDouble("total", total);
                        bundle.putDouble("total_gst", totalGst);
                        // Counts rows in cartItems, not summed quantities.
                        bundle.putInt("total_items", cartItems.size());
                        bundle.putString("cart_data", AppUtils.toJson(cartData));
                        MainActivity.openCheckoutFragment(getActivity(), bundle);
                    }
                }
                break;
                case R.id.btn_clear_cart: {
                    AppUtils.showConfirmDialog(getActivity(),
                            getString(R.string.clear_cart),
                            getString(R.string.clear_cart_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Deletes every item of the active cart and then its
                                    // pending-cart record. It then nulls the shared activeCart so
                                    // no cart is active, and goes back.
                                    MainActivity.getCartDao(getActivity()).deleteByCartId(MainActivity.activeCart.getCartId());
                                    MainActivity.getPendingCartDao(getActivity()).deletePendingCart(MainActivity.activeCart.getCartId());
                                    MainActivity.activeCart = null;
                                    getActivity().onBackPressed();
                                }
                            },
                            getString(R.string.NO),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                }
                break;
                case R.id.btn_make_pending: {
                    AppUtils.showConfirmDialog(getActivity(),
                            getString(R.string.make_pending),
                            getString(R.string.make_pending_confirmation),
                            getString(R.string.YES),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the status changes, to 0, and it is persisted through
                                    // updatePendingCart; the cart's items stay in the database.
                                    MainActivity.activeCart.setCartStatus(0);
                                    MainActivity.getPendingCartDao(getActivity()).updatePendingCart(MainActivity.activeCart);
                                    AppUtils.showToast(getActivity(), getString(R.string.cart_saved_success));
                                    getActivity().onBackPressed();
                                }
                            },
                            getString(R.string.NO),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                }
                break;

                // Opens the home screen with no bundle and leaves the cart untouched.
                case R.id.btn_shop_more:
                    MainActivity.openHomeFragment(getActivity(), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before setClickListeners and setupRecycler, which use these fields.
     */
    private void bindViews(View v) {
        try {
            emptyText = v.findViewById(R.id.tv_record_not_found);
            totalText = v.findViewById(R.id.tv_total);
            recyclerView = v.findViewById(R.id.recycler_view);
            bottomLayout = v.findViewById(R.id.lnr_bottom);

            checkoutButton = v.findViewById(R.id.btn_checkout);
            clearCartButton = v.findViewById(R.id.btn_clear_cart);
            makePendingButton = v.findViewById(R.id.btn_make_pending);
            shopMoreButton = v.findViewById(R.id.btn_shop_more);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter with this fragment as its click listener; later calls
     * hand it the freshly loaded list instead. The layout manager, animator, adapter and swipe
     * handler are then set on every call.
     */
    private void setupRecycler() {
        try {
            if (cartAdapter == null) {
                cartAdapter = new CartAdapter(getActivity(), cartItems, this);
            } else {
                cartAdapter.setItems(cartItems);
            }
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(cartAdapter);

            if (cartItems.size() > 0) {
                emptyText.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
            updateTotals();
            //Swipe left to delete Item
            setupSwipeToDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSwipeToDelete() {
        try {
            // One Paint is reused across draw frames and recolored before each drawing.
            final Paint paint = new Paint();// paint object for changing colors
            // Drag directions are 0 and swipe is LEFT only; onMove returns false, so rows cannot
            // be reordered.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The row stays swiped out until the dialog either removes it (YES) or rebinds
                    // it (NO).
                    int position = viewHolder.getAdapterPosition();
                    if (direction == ItemTouchHelper.LEFT)
                        CartFragment.this.confirmDeleteItem(position);
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    // For a left swipe, dX is negative, so the red rectangle runs from right + dX
                    // to the right edge and grows as the row slides. The icon is a square of side
                    // height / 3, sitting one side-length in from the right edge. For a 150 px
                    // row, side is 50, and the icon spans right - 100 to right - 50 and top + 50
                    // to bottom - 50.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        float height = (float) itemView.getBottom() - (float) itemView.getTop();
                        float width = height / 3;

                        if (dX > 0) {
                            //<-- No need to draw anything
                        } else {
                            paint.setColor(ContextCompat.getColor(CartFragment.this.getActivity(), R.color.Red));
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, paint);
                            Bitmap deleteIcon = BitmapFactory.decodeResource(CartFragment.this.getResources(), R.drawable.ic_delete);
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                            c.drawBitmap(deleteIcon, null, icon_dest, paint);
                        }
                    }

                    // Still needed after the custom drawing, because the default callback moves
                    // the item view by dX.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops at the first failing row, shows a dialog and returns false; an exception also returns
     * false. Each row must have quantity above 0. When stock is maintained, its product must exist
     * in stock. When stock quantity is checked, the summed quantity must fit the stock.
     */
    private boolean validateCart() {
        try {

            int size = cartAdapter.items.size();
            for (int i = 0; i < size; i++) {
                //check valid qty or not
                CartItem cartItem = cartAdapter.items.get(i);
                if (cartItem.getSelectedQty() <= 0) {
                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), getString(R.string.plz_enter_correct_qty));
                    return false;
                }

                //if not maintain stock then need not check availability
                if (!AppSettings.getInstance().isMaintainStock()) continue;

                //check product available or not
                Product2 product = MainActivity.getStockDao(getActivity()).getByProductId(cartItem.getProductId());
                if (product == null) {
                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), cartItem.getProductName() + " " + getString(R.string.add_stock_alert));
                    return false;
                }

                //if stock quantity is not checked then enough to check product present in stock or not
                if (!AppSettings.getInstance().isCheckStockQty())
                    continue;

                //total quantity of this product in the cart
                double selectedQty = 0;
                // Adds the quantities of every row with the same product id. For example, rows of
                // 3 and 4 against a stock of 6 fail with a sum of 7, though each row alone would
                // fit.
                for (int j = 0; j < size; j++) {
                    if (cartItem.getProductId() == cartAdapter.items.get(j).getProductId())
                        selectedQty = selectedQty + cartAdapter.items.get(j).getSelectedQty();
                }

                //check enough qty in stock
                if (product.getStock() < AppUtils.convertUnit(cartItem.getUnitId(), product.getUnitId(), selectedQty)) {
                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), cartItem.getProductName() + " " + getString(R.string.check_stock_alert));
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts a fresh load each time the view is created, so returning to this screen shows the
        // current database state.
        new CartLoadTask().execute();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Records this class name as the current screen.
            ScreenTracker.currentScreen = this.getClass().getName();
            // The layout is inflated without a parent. The casts below require the host activity
            // to be MainActivity; any failure is swallowed and may leave rootView null.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_cart, null);
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.cart));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuCartText);

            // Views must be bound before listeners are set.
            bindViews(rootView);
            setClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * Clears only rootView; the other view fields keep their references until the next
     * onCreateView binds new ones.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            rootView = null;
        }
    }
}
