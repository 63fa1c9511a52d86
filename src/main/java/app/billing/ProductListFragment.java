/*
 * Shows every product sorted by name, filters it by product name as the user types, and offers
 * editing, deletion by swipe or item action, and an add button. LoadProductsTask reads the sorted
 * list into allProducts and copies it into products, the list the ProductAdapter shows, and then
 * the RecyclerView is built on the main thread. After the first layout, the add button gets a
 * touch listener built from the floating container's screen bounds. Without premium, that listener
 * refuses to open the add screen once 20 products are stored. Deletion removes the product and the
 * cart and stock rows for its id, then reloads the full list so later searches stay in step.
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

import app.adapter.ProductAdapter;
import app.billing2.Product;
import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.ScreenTracker;
import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

public class ProductListFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener, TextWatcher {
    private View rootView=null;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private EditText searchEdit;
    private TextView emptyView;
    private ImageView addButton;
    private FrameLayout floatingContainer;
    /**
     * The filtered list the adapter shows; edits and deletes index into it by adapter position.
     */
    private ArrayList<Product> products =new ArrayList<>();
    /**
     * Full product list sorted by name; every search filters from this list.
     */
    private ArrayList<Product> allProducts =new ArrayList<>();

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until after onCreateView so the views are bound before onPostExecute
        // builds the list.
        new LoadProductsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            ScreenTracker.currentScreen = this.getClass().getName();

            // The view also turns on the activity's update-prices header text, which onDestroyView
            // turns off again.
            rootView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_categories,null);
            ((MainActivity)getActivity()).setHeaderText(getString(R.string.products));
            ((MainActivity)getActivity()).unlockDrawer();
            ((MainActivity)getActivity()).showUpdatePricesText();
            ((MainActivity)getActivity()).setSideMenuSelection(MainActivity.sideMenuProductsText);

            //Init views
            bindViews(rootView);

            //Setup listeners
            setupListeners();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    private void bindViews(View rootView){
        try {
            searchEdit = rootView.findViewById(R.id.edt_search);
            // Clearing the text here happens before the search listener is added, so it does not
            // run the filter.
            searchEdit.setHint(getString(R.string.search_by_product));
            searchEdit.setText("");
            emptyView = rootView.findViewById(R.id.tv_record_not_found);
            recyclerView = rootView.findViewById(R.id.recycler_view);
            addButton = rootView.findViewById(R.id.fab_add);
            floatingContainer = rootView.findViewById(R.id.fl_floating);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Add listeners
    private void setupListeners() {
        try {
            //Fab action
            ViewTreeObserver vto = floatingContainer.getViewTreeObserver();
            // The touch listener needs the container's real size and position, which are known
            // only after layout, so it is set up from a one-shot global layout callback.
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the listener is built from the first layout only and
                        // not again on later layout passes.
                        floatingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = floatingContainer.getWidth();
                        int height = floatingContainer.getHeight();

                        //Getting the position of Layout on screen
                        int[] location = new int[2];
                        floatingContainer.getLocationOnScreen(location);

                        int x=location[0];
                        int y=location[1];

                        // The container is passed as left x, top y, its width and a bottom of y +
                        // height; a container at (900, 1600) with height 150 gives a bottom of
                        // 1750.
                        DeleteTouchListener touchListener = new DeleteTouchListener(getActivity(), x, y, width, y + height, new DeleteTouchListener.OnRegionTapListener() {
                            @Override
                            public void onRegionTap(View v) {
                                // The count check runs at each tap, so deleting products below 20
                                // enables adding again without premium.
                                if (!AppSettings.getInstance().isPremium() && MainActivity.getProductDao(getActivity()).getProductCount() >= 20) {
                                    AppUtils.showMessageDialog(getActivity(), getString(R.string.alert), String.format(getString(R.string.max_product_limit), 20));
                                } else {
                                    MainActivity.openAddProductFragment(getActivity(),null);
                                }

                            }
                        });

                        addButton.setOnTouchListener(touchListener);
                    }
                });
            }

            //Search
            searchEdit.addTextChangedListener(this);

            //Update prices
            ((MainActivity) getActivity()).setUpdatePricesClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header's update-prices action opens the pending-cart items screen.
                    MainActivity.openPendingCartItemsFragment(getActivity(), null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter on the first load and hands it the new list afterwards, attaches it,
     * sets the empty label, then sets up swipe handling.
     */
    private void setupRecyclerView() {
        try {
            if(productAdapter==null){
                productAdapter=new ProductAdapter(getActivity(), products,this);
            }
            else {
                productAdapter.setItems(products);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(productAdapter);

            if (products.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            setupSwipeToDelete();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupSwipeToDelete(){
        try{
            Paint p = new Paint();
            // Drag is disabled and only left swipes are handled; a swipe opens the delete dialog
            // instead of removing the row.
            ItemTouchHelper.SimpleCallback itemTouchCallBack = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView,RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                //Called when a user swipes a ViewHolder
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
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
                        float height = (float) itemView.getBottom() - (float) itemView.getTop();
                        // For a 90 px row the icon box side is 30 px.
                        float width = height / 3;
                        //Draw red background and delete icon while swiping left
                        if (!(dX > 0)) {
                            p.setColor(ContextCompat.getColor(ProductListFragment.this.getActivity(), R.color.Red));
                            // The red area spans from the right edge leftward by the swipe
                            // distance; dX of -120 paints the rightmost 120 px.
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, p);
                            Bitmap mBitmap = BitmapFactory.decodeResource(ProductListFragment.this.getResources(), R.drawable.ic_delete);
                            // The icon fills the square from right-60 to right-30 horizontally and
                            // top+30 to bottom-30 vertically for a 90 px row.
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                            c.drawBitmap(mBitmap, null, icon_dest, p);
                        }
                    }
                    // The default drawing moves the row by dX after the background and icon are
                    // painted.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                            isCurrentlyActive);
                }
            };

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallBack);
            itemTouchHelper.attachToRecyclerView(recyclerView);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Load products
    private class LoadProductsTask extends AsyncTask<Void, String, Boolean> {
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
                // The sort column is passed by name; if the read throws, both lists keep their
                // earlier contents.
                allProducts =MainActivity.getProductDao(getActivity()).getAllSortedBy("product_name");
                products.clear();
                products.addAll(allProducts);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On the main thread the products already copied into products are wrapped by the
            // adapter and shown.
            setupRecyclerView();
            if (pd != null && pd.isShowing()) pd.dismiss();
        }
    }

    //Product delete confirmation dialog
    private void showDeleteDialog(final int position){
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.delete_product),
                getString(R.string.delete_product_confirmation), getString(R.string.YES), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Delete product and data linked to it
                        MainActivity.getProductDao(getActivity()).deleteByProductId(products.get(position).getProductId());
                        // Cart rows and stock rows for the same product id are removed too, so no
                        // cart or stock record is left for a deleted product.
                        MainActivity.getCartDao(getActivity()).deleteByProductId(products.get(position).getProductId());
                        MainActivity.getStockDao(getActivity()).deleteByProductId(products.get(position).getProductId());

                        // Removes the row from the adapter, then rereads the full list so the next
                        // search does not bring the product back.
                        productAdapter.removeItem(position);

                        allProducts=MainActivity.getProductDao(getActivity()).getAllSortedBy("product_name");

                        if(products.size()>0){
                            emptyView.setVisibility(View.GONE);
                        }
                        else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }, getString(R.string.NO), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing no redraws the row, which puts a swiped-away row back in place.
                        productAdapter.notifyItemChanged(position);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).hideUpdatePricesText();
        super.onDestroyView();
        rootView=null;
    }

    //Add listeners override
    @Override
    public void onClick(View v) {
        try{
            // The keyboard is hidden first, so a search keyboard left open does not cover the add
            // screen.
            AppUtils.hideKeyboardFromView(v,getActivity());
            switch (v.getId()){
                case (R.id.fab_add):
                    MainActivity.openAddProductFragment(getActivity(), null);
                    break;
            }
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
            // Case-insensitive substring match on product name; "milk" keeps "Milk Powder" and
            // "Soy MILK", and an empty query keeps all products.
            products.clear();
            for(Product i: allProducts){
                String item=i.getProductName();
                if(item.toLowerCase().contains(s.toString().toLowerCase())){
                    products.add(i);
                }
            }
            productAdapter.setItems(products);

            if(products.size()>0){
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
            // Type 1 opens the add-product screen in edit mode with the product passed as JSON
            // under "product_data"; type 2 asks to delete; other types do nothing.
            if(type==1){
                //Open edit product
                Bundle bundle=new Bundle();
                bundle.putInt("operation_type", 1);
                bundle.putString("product_data", AppUtils.toJson(products.get(pos)));
                MainActivity.openAddProductFragment(getActivity(), bundle);
            }
            else if(type==2){
                //Delete
                showDeleteDialog(pos);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
