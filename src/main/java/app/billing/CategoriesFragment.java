/*
 * Shows the stored product categories in a RecyclerView and lets the user search, add, rename and
 * delete them. onCreateView inflates the layout, binds the views and attaches listeners.
 * onViewCreated then starts LoadCategoriesTask, which reads the categories off the UI thread and
 * builds the adapter once the read is done. Search text filters allCategories into
 * displayedCategories, and the adapter shows that filtered list. Every edit writes through the
 * DAOs obtained from MainActivity and then reloads both lists, so adapter positions always index
 * into displayedCategories.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.AlertDialog;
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

import app.adapter.CategoryAdapter;
import app.billing2.Category;
import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the add button, as the adapter's item listener for edit and
 * delete options, and as the text watcher of the search field.
 */
public class CategoriesFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener, TextWatcher {

    private View rootView = null;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private EditText searchEdit;
    private FrameLayout floatingLayout;
    private TextView emptyView;
    /**
     * Holds the full category list read from the category DAO. Loads and edits replace this
     * reference with a new list rather than changing it in place.
     */
    private ArrayList<Category> allCategories = new ArrayList<Category>();
    /**
     * Holds the subset matching the current search text. It is cleared and refilled in place
     * rather than replaced, and it is the list handed to the adapter.
     */
    private ArrayList<Category> displayedCategories = new ArrayList<Category>();
    private CategoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onClick(View view) {

        try {
            // The keyboard is hidden before any click is handled, including clicks on views the
            // switch does not match.
            AppUtils.hideKeyboardFromView(view,getActivity());

            switch (view.getId()){

                case R.id.fab_add :
                    showAddCategoryDialog();
                    break;

            }
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        try{

            // Rebuilds the filtered list from scratch on every edit using a case-insensitive
            // substring match. For example, with "Fruit" and "Drinks", typing "RU" becomes "ru"
            // and matches only "fruit". Empty text matches every category because contains("") is
            // true.
            displayedCategories.clear();
            for(Category c : allCategories){
                if(c.getCategoryName().toLowerCase().contains(editable.toString().toLowerCase())){
                    displayedCategories.add(c);
                }
            }

            // The adapter is created only when LoadCategoriesTask finishes, in setupRecyclerView.
            adapter.setCategories(displayedCategories);
            if(displayedCategories.size() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }


        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle savedInstanceState) {
        try{
            // Records this fragment's class name in a shared static as the current screen.
            ScreenTracker.currentScreen = getClass().getName();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflates with a null parent, so the root view's layout params come from the
            // container only after the framework attaches it.
            rootView = inflater.inflate(R.layout.fragment_categories, null);

            ((MainActivity)getActivity()).setHeaderText(getString(R.string.category));
            ((MainActivity)getActivity()).unlockDrawer();
            ((MainActivity)getActivity()).setSideMenuSelection(MainActivity.sideMenuCategoryText);

            // The views must be bound first, because setupListeners reads floatingLayout,
            // addButton and searchEdit.
            bindViews(rootView);
            setupListeners();
        } catch(Exception e){e.printStackTrace();}
        return rootView;
    }



    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Drops the reference to the inflated view so it is not held after the view is destroyed.
        rootView = null;
    }

    private void setupListeners(){

        try{

            // The floating layout's size and screen position are only known after layout. The
            // listener therefore waits for a global layout pass and removes itself on its first
            // call, so it runs once.
            final ViewTreeObserver viewTreeObserver = floatingLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener needs API 16, which is why the method
                        // carries the TargetApi annotation.
                        floatingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int tvWidth = floatingLayout.getWidth();
                        int tvHeight  = floatingLayout.getHeight();
                        int[] xy= new int[2];
                        floatingLayout.getLocationOnScreen(xy);
                        int xPos = xy[0];
                        int yPos = xy[1];
                        // Passes the floating layout's left x, top y, width and bottom y, in that
                        // order. For example, a 150x150 layout at screen point (900,1600) gives
                        // 900, 1600, 150, 1750. A region tap opens the same add dialog as a click.
                        addButton.setOnTouchListener(new DeleteTouchListener(getActivity(),xPos,yPos,tvWidth,yPos + tvHeight,
                               new DeleteTouchListener.OnRegionTapListener() {
                                    @Override
                                    public void onRegionTap(View view) {
                                        showAddCategoryDialog();
                                    }
                                }));
                    }
                });

            }

            // Typing in the search field calls back into afterTextChanged above.
            searchEdit.addTextChangedListener(this);

        }catch(Exception e){e.printStackTrace();}
    }

    private void bindViews(View v){
        try {

            searchEdit = v.findViewById(R.id.edt_search);
            searchEdit.setHint(getString(R.string.search_by_category));

            emptyView = v.findViewById(R.id.tv_record_not_found);
            recyclerView = v.findViewById(R.id.recycler_view);
            addButton = v.findViewById(R.id.fab_add);
            floatingLayout = v.findViewById(R.id.fl_floating);

        } catch (Exception e){e.printStackTrace();}
    }

    public void reloadCategories(){
        try{
            // Reads the categories synchronously on the calling thread, ordered by the
            // category_name column, then refreshes the adapter before updating the empty-state
            // view.
            allCategories = MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name");
            displayedCategories.clear();
            displayedCategories.addAll(allCategories);
            adapter.setCategories(displayedCategories);

            if(adapter.getItemCount() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // Clearing the search text also resets the filter, because afterTextChanged then runs
            // with empty text and matches every category.
            searchEdit.setText("");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking progress dialog, loads the categories in doInBackground, then builds the
     * list on the UI thread in onPostExecute.
     */
    private class LoadCategoriesTask extends AsyncTask<Void,String,Boolean>{

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // The dialog cannot be cancelled, so the user cannot reach the screen until loading
            // ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try{
                // Runs on the background thread. It fills the same fields that the UI thread later
                // reads in setupRecyclerView.
                allCategories = MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name");
                displayedCategories.clear();
                displayedCategories.addAll(allCategories);
            }catch(Exception e){e.printStackTrace();}
            // The returned value is not checked in onPostExecute.
            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result){
            super.onPostExecute(result);
            // The list is built even when loading threw, and it then shows whatever the lists
            // already held.
            setupRecyclerView();
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

    }

    private void setupRecyclerView(){

        try{
            // An existing adapter is reused and only given the refreshed list, so a second load
            // does not replace the adapter.
            if(adapter == null) {
                adapter = new CategoryAdapter(getActivity(), displayedCategories, this);
            } else {
                adapter.setCategories(displayedCategories);
            }
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            if(displayedCategories.size() > 0){
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            // A new ItemTouchHelper is attached on each call of setupRecyclerView.
            setupSwipeToDelete();
        } catch (Exception e){e.printStackTrace();}
    }

    private void setupSwipeToDelete(){
        try{

            final Paint p = new Paint();

            // Drag moves are disabled (0), and left swipes are the only swipe direction.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    final int position = viewHolder.getAdapterPosition();
                    if(direction == ItemTouchHelper.LEFT){
                        // The swiped row stays displaced until the confirm dialog is answered.
                        // Choosing NO puts it back through notifyItemChanged.
                        confirmDeleteCategory(position);
                    }
                }


                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        View itemView = viewHolder.itemView;
                        // The icon size is a third of the row height. For a 150px row, width is
                        // 50, so the icon fills right-100 to right-50 horizontally and top+50 to
                        // bottom-50 vertically, a 50x50 square centred vertically.
                        float height = (float) itemView.getBottom() - itemView.getTop();
                        float width = height / 3;

                        // only a swipe to the left shows the delete background
                        if(!(dX > 0)){
                            p.setColor(ContextCompat.getColor(getActivity(),R.color.Red));
                            // dX is negative during a left swipe, so the red area runs from
                            // right+dX to the right edge and grows with the swipe distance.
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(),(float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background,p);
                            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2*width ,(float) itemView.getTop() + width,(float) itemView.getRight() - width,(float)itemView.getBottom() - width);
                            c.drawBitmap(icon,null,icon_dest,p);
                        }
                    }
                    // The default drawing then draws the row itself translated by dX, over the
                    // background drawn above.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);



        } catch (Exception e){e.printStackTrace();}
    }

    private void confirmDeleteCategory(final int position){
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.delete_category), getString(R.string.delete_category_confirmation), getString(R.string.YES), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the category and the product, cart and stock records linked to its id.
                // The id is read from displayedCategories before removeItem runs, so position
                // still refers to the chosen row.
                MainActivity.getCategoryDao(getActivity()).deleteById(displayedCategories.get(position).getCategoryId());
                MainActivity.getProductDao(getActivity()).deleteByCategoryId(displayedCategories.get(position).getCategoryId());
                MainActivity.getCartDao(getActivity()).deleteByCategoryId(displayedCategories.get(position).getCategoryId());
                MainActivity.getStockDao(getActivity()).deleteByCategoryId(displayedCategories.get(position).getCategoryId());
                // Only the adapter row is removed here. allCategories is re-read so later searches
                // leave out the deleted category, and the search text is left unchanged.
                adapter.removeItem(position);
                allCategories = MainActivity.getCategoryDao(getActivity()).getAllOrderedBy("category_name");
                if(adapter.getItemCount() > 0){
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, getString(R.string.NO), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing NO redraws the row at its original place, which undoes the swipe
                // offset.
                adapter.notifyItemChanged(position);
            }
        });
    }

    private void showAddCategoryDialog(){
        try{
            AppUtils.showPlainEditTextDialog(getActivity(), getString(R.string.add_category), "", getString(R.string.SAVE), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The dialog and its EditText arrive as tags on the clicked view under
                            // the two custom ids, so this callback can reach them.
                            AlertDialog alertDialog = (AlertDialog) v.getTag(R.id.custom_alert_edt_dialog);
                            EditText nameEdit = (EditText) v.getTag(R.id.custom_alert_edt);
                            String categoryName = nameEdit.getText().toString();

                            // Whitespace-only names are rejected. The dialog stays open and shows
                            // the error on the field.
                            if(categoryName.trim().isEmpty()){
                                nameEdit.setError(getString(R.string.plz_enter_name));
                            } else if(MainActivity.getCategoryDao(getActivity()).existsByName(categoryName)){
                                nameEdit.setError(getString(R.string.category_exists));
                            } else {
                                // A new id is the current maximum plus one, for example 7 gives 8.
                                // A result of -1 or lower is treated as a failure: a toast is
                                // shown and no insert happens.
                                int maxId = MainActivity.getCategoryDao(getActivity()).getMaxId();
                                if(maxId > -1){
                                    maxId = maxId + 1;
                                    Logger.log("id : " + maxId);
                                    MainActivity.getCategoryDao(getActivity()).insert(maxId,categoryName);
                                    reloadCategories();

                                } else {
                                    AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                }

                                // The dialog closes after a successful insert or after the failure
                                // toast, but not after a validation error.
                                alertDialog.dismiss();
                            }
                        }
                    }, getString(R.string.CANCEL),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // do nothing
                        }
                    }, getString(R.string.category),"");
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because onPostExecute writes into
        // recyclerView and emptyView.
        new LoadCategoriesTask().execute();
    }

    @Override
    public void onItemClick(View view, final int position, Object object, int option) {
        try{

            // option 1 = update, option 2 = delete
            if(option == 1){
                // The dialog opens prefilled with the current name of the tapped category.
                AppUtils.showPlainEditTextDialog(getActivity(), getString(R.string.update_category), "", getString(R.string.UPDATE), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog alertDialog = (AlertDialog) v.getTag(R.id.custom_alert_edt_dialog);
                                EditText nameEdit = (EditText) v.getTag(R.id.custom_alert_edt);
                                String categoryName = nameEdit.getText().toString();

                                if(categoryName.trim().isEmpty()){
                                    nameEdit.setError(getString(R.string.plz_enter_name));
                                } else if(MainActivity.getCategoryDao(getActivity()).existsByName(categoryName)){
                                    nameEdit.setError(getString(R.string.category_exists));
                                } else {

                                    // Propagates the new name by category id to the category,
                                    // product, cart and stock records, so the records that store
                                    // the category name stay consistent with it.
                                    MainActivity.getCategoryDao(getActivity()).updateName(displayedCategories.get(position).getCategoryId(),categoryName);
                                    MainActivity.getProductDao(getActivity()).updateCategoryName(displayedCategories.get(position).getCategoryId(),categoryName);
                                    MainActivity.getCartDao(getActivity()).updateCategoryName(displayedCategories.get(position).getCategoryId(),categoryName);
                                    MainActivity.getStockDao(getActivity()).updateCategoryName(displayedCategories.get(position).getCategoryId(),categoryName);

                                    // Reloading before dismissing refreshes the list and clears
                                    // any search text while the dialog closes.
                                    reloadCategories();
                                    alertDialog.dismiss();
                                }
                            }
                        }, getString(R.string.CANCEL),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // do nothing
                            }
                        }, getString(R.string.category),displayedCategories.get(position).getCategoryName());

            } else if(option == 2){
                confirmDeleteCategory(position);
            }


        } catch (Exception e){e.printStackTrace();}
    }
}
