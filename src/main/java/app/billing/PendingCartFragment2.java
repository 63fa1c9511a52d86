/*
 * Lists the saved pending carts, lets the user filter them by customer name, switch which cart is
 * active, and delete a cart by swipe or by an item action. When the view is created, LoadCartTask
 * reads every pending cart from the pending-cart DAO into allCartItems on a background thread. It
 * then copies them into cartItems, the list the CartAdapter2 shows, and builds the RecyclerView.
 * The search TextWatcher rebuilds cartItems from allCartItems on every edit. The confirm dialogs
 * write status changes and deletions through the DAOs and then refresh the adapter and the
 * empty-state label.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter2;
import app.billing2.Cart;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.ScreenTracker;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

public class PendingCartFragment2 extends BaseFileFragment implements ItemClickListener,TextWatcher {
    private View rootView=null;
    private RecyclerView cartRecycler;
    private CartAdapter2 cartAdapter;
    private EditText searchEdit;
    private TextView emptyView;

    /**
     * The subset of carts currently shown, refilled by the search filter; the adapter is given
     * this list.
     */
    private ArrayList<Cart> cartItems=new ArrayList<>();
    /**
     * Every pending cart read from the DAO; the search filter always starts from this list, so it
     * must be reloaded after a delete.
     */
    private ArrayList<Cart> allCartItems=new ArrayList<>();

    public PendingCartFragment2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only after onCreateView has bound the views, because onPostExecute uses
        // cartRecycler, emptyView and searchEdit.
        new LoadCartTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            ScreenTracker.currentScreen = this.getClass().getName();

            // The layout is inflated without a parent, so its root layout params come from the
            // layout file alone; any failure here is only printed, and null may be returned.
            rootView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pending_cart,null);
            ((MainActivity)getActivity()).setHeaderText(getString(R.string.pending_cart));
            ((MainActivity)getActivity()).unlockDrawer();
            ((MainActivity)getActivity()).setSideMenuSelection(MainActivity.sideMenuPendingCartText);

            //Init views
            bindViews(rootView);

            //Add listener
            addSearchListener();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    private void bindViews(View rootView){
        try {
            searchEdit = rootView.findViewById(R.id.edt_search);
            searchEdit.setHint(getString(R.string.search_by_cart));
            emptyView = rootView.findViewById(R.id.tv_record_not_found);
            cartRecycler = rootView.findViewById(R.id.recycler_view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Wraps cartItems in the adapter, creating it on the first load and handing it the list again
     * on later loads, then attaches it and sets the empty label by list size.
     */
    private void setupRecyclerView() {
        try {
            if(cartAdapter==null){
                cartAdapter=new CartAdapter2(getActivity(),cartItems,this);
            }
            else {
                cartAdapter.setItems(cartItems);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            cartRecycler.setLayoutManager(layoutManager);
            cartRecycler.setItemAnimator(new DefaultItemAnimator());
            cartRecycler.setAdapter(cartAdapter);

            if (cartItems.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // The search listener is already registered by this point, so clearing the text runs
            // afterTextChanged, which rebuilds cartItems from allCartItems with an empty query
            // that matches every cart.
            searchEdit.setText("");
            setupSwipeToDelete();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupSwipeToDelete(){
        try{
            Paint p = new Paint();
            // No drag directions and only left swipes are enabled, so a swipe to the right never
            // reaches onSwiped.
            ItemTouchHelper.SimpleCallback itemTouchCallBack = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // A left swipe does not remove the row by itself; it opens the same confirm
                    // dialog as the delete action, using the row's adapter position.
                    int position = viewHolder.getAdapterPosition();
                    //call delete icon click from here.
                    if (direction == ItemTouchHelper.LEFT) {
                        showDeleteDialog(position);
                    }
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder,
                                        float dX, float dY,
                                        int actionState, boolean isCurrentlyActive) {

                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        // The icon is sized from the row height; for a 90 px row, width is 30.
                        float height = (float) itemView.getBottom() - (float) itemView.getTop();
                        float width = height / 3;
                        //Draw red background and delete icon while swiping left
                        if (!(dX > 0)) {
                            p.setColor(ContextCompat.getColor(PendingCartFragment2.this.getActivity(), R.color.Red));
                            // The red rectangle grows from the row's right edge by the distance
                            // swiped; with dX = -120 it covers the rightmost 120 px.
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, p);
                            Bitmap mBitmap = BitmapFactory.decodeResource(PendingCartFragment2.this.getResources(), R.drawable.ic_delete);
                            // With width 30 on a 90 px row, the icon fills a 30 by 30 square that
                            // sits 30 px in from the right edge and is centred vertically.
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                            c.drawBitmap(mBitmap, null, icon_dest, p);
                        }
                    }
                    // The default drawing still runs after the background, which translates the
                    // row by dX over the red area.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                            isCurrentlyActive);
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
            itemTouchHelper.attachToRecyclerView(cartRecycler);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a modal progress dialog, loads the carts off the main thread, then fills the list and
     * dismisses the dialog on the main thread.
     */
    private class LoadCartTask extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... v) {

            try {
                // If the DAO call throws, allCartItems keeps its previous contents, which is an
                // empty list on the first load.
                allCartItems=MainActivity.getPendingCartDao(getActivity()).getPendingCarts();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The copy is made here on the main thread, so the adapter's list is changed only from
            // the UI thread.
            cartItems.clear();
            cartItems.addAll(allCartItems);
            setupRecyclerView();
            if (pd != null && pd.isShowing()) pd.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference; a new one is inflated when the view is created again.
        rootView=null;
    }

    //Search listener
    private void addSearchListener(){
        try{
            searchEdit.addTextChangedListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Text watcher overrides
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        try{
            // Case-insensitive substring match on customer name; typing "ann" keeps "Joanna" and
            // "ANN", and a cart whose name is null makes the loop throw, so only the print runs.
            cartItems.clear();
            for(Cart i:allCartItems){
                String item=i.getCustomerName();
                if(item.toLowerCase().contains(s.toString().toLowerCase())){
                    cartItems.add(i);
                }
            }
            cartAdapter.setItems(cartItems);

            if(cartItems.size()>0){
                emptyView.setVisibility(View.GONE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Item click listener
    @Override
    public void onItemClick(View v, int pos, Object item, int type) {
        try {
            // Type 5 is the activate/pending toggle action from the adapter, and type 2 is delete;
            // other types are ignored.
            if(type==5){
                //Make active/pending
                final Cart cart=(Cart) item;

                String title=getString(R.string.active);
                String message;

                // Status 0 is treated as pending, so the dialog offers to make it active; any
                // other status offers to make it pending.
                if(cart.getCartStatus()==0)
                    message=getString(R.string.make_active_confirmation);
                else {
                    title = getString(R.string.pending);
                    message = getString(R.string.make_pending_confirmation);
                }

                AppUtils.showConfirmDialog(getActivity(), title, message, getString(R.string.YES), new View.OnClickListener() {
                    @Override
                    public void onClick(View mV) {

                        //Update all carts as pending and the selected pending cart as active
                        for(int i=0;i<allCartItems.size();i++){
                            Cart cItem=allCartItems.get(i);
                            boolean activated;
                            // Only the chosen cart, and only if it was pending, becomes status 1;
                            // every other cart, and the chosen one when already active, becomes 0.
                            // Picking pending cart B while A is active gives A 0 and B 1, and
                            // picking active A leaves all at 0.
                            if(cItem.getCartId()==cart.getCartId() && cItem.getCartStatus()==0){
                                cItem.setCartStatus(1);
                                activated=true;
                            }
                            else {
                                cItem.setCartStatus(0);
                                activated=false;
                            }
                            // Each cart is written back one by one, so every row in storage
                            // matches the loop's result.
                            MainActivity.getPendingCartDao(getActivity()).updatePendingCart(cItem);
                            allCartItems.set(i,cItem);
                            if(activated){
                                // Home opens only when a cart was switched to active, not when the
                                // chosen cart was made pending.
                                MainActivity.openHomeFragment(getActivity(),null);
                            }
                        }
                        // cartItems holds the same Cart objects as allCartItems when it is filled
                        // by copy or filter, so the status changes show after this refresh.
                        cartAdapter.setItems(cartItems);
                    }
                }, getString(R.string.NO), new View.OnClickListener() {
                    @Override
                    public void onClick(View mV) {

                    }
                });
            }
            else if(type==2){
                //Delete
                showDeleteDialog(pos);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Cart delete confirmation dialog
    private void showDeleteDialog(final int position){
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.delete_cart),
                getString(R.string.delete_cart_confirmation), getString(R.string.YES), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Delete cart
                        MainActivity.getPendingCartDao(getActivity()).deletePendingCart(cartItems.get(position).getCartId());

                        //Delete data linked to this cart
                        MainActivity.getCartDao(getActivity()).deleteByCartId(cartItems.get(position).getCartId());

                        // The row leaves the adapter's list, then the full list is reread so that
                        // later searches no longer find the deleted cart.
                        cartAdapter.removeItem(position);

                        //Reload full list
                        allCartItems=MainActivity.getPendingCartDao(getActivity()).getPendingCarts();

                        if(cartAdapter.getItemCount()>0){
                            emptyView.setVisibility(View.GONE);
                        }
                        else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, getString(R.string.NO), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining redraws the row at that position, bringing a swiped-away row
                        // back into view.
                        cartAdapter.notifyItemChanged(position);
                    }
                });
    }
}
