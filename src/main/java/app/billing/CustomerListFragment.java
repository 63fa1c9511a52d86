/*
 * Lists the customers from the customer DAO, filters them by name as the user types, and opens the
 * customer form to view or add a customer or asks to delete one. onCreateView binds views and
 * registers listeners. onViewCreated then starts LoadCustomersTask, which reads every customer on
 * a background thread and then sets up the RecyclerView and swipe-to-delete on the UI thread.
 * allCustomers is the full list that searches filter from. displayedCustomers is the filtered list
 * given to the adapter and indexed by the position-based callbacks. A confirmed delete removes the
 * DAO row and the adapter row, then reloads allCustomers.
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

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

import app.adapter.CustomerAdapter;
import app.billing2.Customer;
import app.util.AppUtils;
import app.util.ScreenTracker;

import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;

/**
 * A fragment to display and search the customer list.
 */
public class CustomerListFragment extends BaseFileFragment implements View.OnClickListener,
        ItemClickListener, TextWatcher {

    private RecyclerView recyclerView;
    private CustomerAdapter adapter;
    /**
     * Never reassigned in this class, only cleared and refilled, and this same instance is the one
     * passed to the adapter.
     */
    private ArrayList<Customer> displayedCustomers = new ArrayList<>();
    /**
     * Full DAO list, reassigned on load and after each delete; afterTextChanged filters from it.
     */
    private ArrayList<Customer> allCustomers = new ArrayList<>();
    private EditText searchEditText;
    private ImageView addButton;
    private FrameLayout floatingFrame;
    private TextView emptyMessageTextView;

    /**
     * Delegates an event from a sub-views to the corresponding position in the list.
     *
     * @param view     The view on which the event occurred.
     * @param position Integer value to represent the position of the Object in the list.
     * @param object   Generic Object to indicate the object on which event occurred.
     * @param action   Integer value to indicate which type of event is occurred.
     */
    @Override
    public void onItemClick(View view, int position, Object object, int action) {

        // position indexes displayedCustomers, the filtered list, not allCustomers. Action 1 opens
        // the customer and action 2 asks to delete it; any other action is ignored.
        try {
            switch (action) {
                case 1:

                    // open the selected customer
                    Bundle bundle = new Bundle();
                    // Operation type 1 plus the customer serialised by AppUtils.toJson opens an
                    // existing customer; the add paths pass a null bundle instead.
                    bundle.putInt("operation_type", 1);
                    bundle.putString("customer_data", AppUtils.toJson(displayedCustomers.get(position)));

                    MainActivity.openCustomerFormFragment(getActivity(), bundle);
                    break;
                case 2:
                    confirmDelete(position);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the item action and the left swipe, so position must still index
     * displayedCustomers when YES is pressed.
     */
    private void confirmDelete(final int position) {

        AppUtils.showConfirmDialog(getActivity(),
                getString(R.string.delete_customer),
                getString(R.string.delete_customer_confirmation),
                getString(R.string.YES),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The DAO row is deleted by customer id first, then the adapter row at the
                        // same position is removed.
                        MainActivity.getCustomerDao(getActivity())
                                .deleteById(displayedCustomers
                                        .get(position)
                                        .getCustomerId());
                        adapter.removeItem(position);
                        // Reloading from the DAO keeps the deleted customer out of later search
                        // results.
                        allCustomers = MainActivity.getCustomerDao(getActivity()).getAll();

                        if (displayedCustomers.size() > 0) {
                            emptyMessageTextView.setVisibility(View.GONE);
                        } else {
                            emptyMessageTextView.setVisibility(View.VISIBLE);
                        }
                    }
                },
                getString(R.string.NO),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinding the row redraws it in place, undoing a swipe that left it
                        // pushed aside.
                        adapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * Used to set all the listeners required by the fragment.
     */
    private void setupListeners() {

        try {
            // for finding floating frame's position
            ViewTreeObserver viewTreeObserver = floatingFrame.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {

                        // Removed at once so this runs a single time, and later layouts do not
                        // create another DeleteTouchListener; this call needs API 16, hence the
                        // TargetApi annotation.
                        floatingFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int floatingWidth = floatingFrame.getWidth();
                        int floatingHeight = floatingFrame.getHeight();

                        int[] location = new int[2];
                        floatingFrame.getLocationOnScreen(location);
                        int floatingLeft = location[0];
                        int floatingTop = location[1];
                        // For example, a frame at screen top 1500 with height 200 gives
                        // floatingBottom 1700; left, top, width and this bottom describe the
                        // frame's region on screen.
                        int floatingBottom = floatingTop + floatingHeight;

                        // The add button's touches go to DeleteTouchListener with that region; a
                        // region tap opens the form with a null bundle, the same call as onClick's
                        // add case.
                        addButton.setOnTouchListener(new DeleteTouchListener(getActivity(),
                                floatingLeft,
                                floatingTop,
                                floatingWidth,
                                floatingBottom,
                                new DeleteTouchListener.OnRegionTapListener() {
                                    @Override
                                    public void onRegionTap(View view) {

                                        MainActivity.openCustomerFormFragment(getActivity(), null);
                                    }
                                }));
                    }
                });
            }

            // Search filtering is active only from here on.
            searchEditText.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to bind all the views found on the layout file.
     *
     * @param rootView Layout file.
     */
    private void bindViews(View rootView) {

        try {
            searchEditText = (EditText) rootView.findViewById(R.id.edt_search);
            searchEditText.setHint(getString(R.string.search_by_name));
            // Cleared before setupListeners adds the text watcher, so this does not trigger a
            // filter pass.
            searchEditText.setText("");

            emptyMessageTextView = (TextView) rootView.findViewById(R.id.tv_record_not_found);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            addButton = (ImageView) rootView.findViewById(R.id.fab_add);
            floatingFrame = (FrameLayout) rootView.findViewById(R.id.fl_floating);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {

        try {
            // The adapter field outlives the view, so when the view is created again the existing
            // adapter gets the list instead of being rebuilt.
            if (adapter == null) {
                adapter = new CustomerAdapter(getActivity(), displayedCustomers, this);
            } else {
                adapter.setCustomers(displayedCustomers);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // The not-found text shows whenever the displayed list is empty, including after a
            // failed load.
            if (displayedCustomers.size() > 0) {
                emptyMessageTextView.setVisibility(View.GONE);
            } else {
                emptyMessageTextView.setVisibility(View.VISIBLE);
            }

            // Each call attaches a new ItemTouchHelper to the RecyclerView.
            setupSwipeDelete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSwipeDelete() {

        try {
            final Paint paint = new Paint();

            ItemTouchHelper.SimpleCallback simpleCallback
                    = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                @Override
                public boolean onMove(RecyclerView recyclerView,
                                 RecyclerView.ViewHolder viewHolder,
                                 RecyclerView.ViewHolder target) {

                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                    // The first row cannot be swiped away: it is rebound and snaps back without a
                    // dialog. Other rows go through confirmDelete, whose NO path restores them.
                    if (viewHolder.getAdapterPosition() == 0) {
                        adapter.notifyItemChanged(viewHolder.getAdapterPosition());
                    } else if (direction == ItemTouchHelper.LEFT) {
                        confirmDelete(viewHolder.getAdapterPosition());
                    }
                }

                @Override
                public void onChildDraw(Canvas c,
                              RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              float dX,
                              float dY,
                              int actionState,
                              boolean isCurrentlyActive) {

                    // Matches onSwiped: nothing extra is drawn behind the first row.
                    if (viewHolder.getAdapterPosition() != 0) {
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                            View itemView = viewHolder.itemView;
                            float height = (float) itemView.getBottom() - itemView.getTop();
                            // The icon is a square with side height/3, inset by that same width
                            // from the right edge. For a 90 px row the width is 30, so the icon
                            // spans right-60 to right-30 across and top+30 to bottom-30 down.
                            float width = height / 3;

                            // Any non-positive dX (a left swipe or no movement) paints red from
                            // the row's shifted right edge to its original one, so the area grows
                            // as the row moves.
                            if (!(dX > 0)) {
                                paint.setColor(ContextCompat.getColor(getActivity(), R.color.Red));

                                // Draw Delete Background
                                RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(),
                                        itemView.getRight(), itemView.getBottom());
                                c.drawRect(background, paint);

                                // Draw Delete Icon
                                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.ic_delete);
                                RectF icon_dest = new RectF(itemView.getRight() - 2 * width, itemView.getTop() + width,
                                        itemView.getRight() - width, itemView.getBottom() - width);
                                c.drawBitmap(icon, null, icon_dest, paint);
                            }
                        }
                    }

                    // The default drawing then moves the row by dX over the background just
                    // painted.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };

            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(simpleCallback);
            itemTouchhelper.attachToRecyclerView(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once the view exists, so onPostExecute finds the RecyclerView that
        // bindViews already assigned.
        new LoadCustomersTask().execute();
    }

    /**
     * Used to handle the click event of sub views.
     *
     * @param view A view which generates the click event.
     */
    @Override
    public void onClick(View view) {

        try {
            // The keyboard is hidden before any click is handled, including ids not matched below.
            AppUtils.hideKeyboardFromView(view, getActivity());

            switch (view.getId()) {
                case R.id.fab_add:
                    MainActivity.openCustomerFormFragment(getActivity(), null);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies that text within is about to be changed.
     *
     * @param s     Original text.
     * @param start An index
     * @param count Number of characters of the originally unmodified text that will be replaced.
     * @param after Length of the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Notifies that text has been changed.
     *
     * @param s      New text.
     * @param start  Start position of the change.
     * @param before Length of the old text.
     * @param count  Length of the new text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Notifies that text within has been changed.
     *
     * @param s New text.
     */
    @Override
    public void afterTextChanged(Editable s) {

        try {
            displayedCustomers.clear();
            for (Customer customer : allCustomers) {
                // Case-insensitive substring match on the name, so an empty query keeps every
                // customer; e.g. "an" keeps "Dana" and "ANNE".
                if (customer.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                    displayedCustomers.add(customer);
                }
            }

            // The adapter receives the same list instance, now refilled.
            adapter.setCustomers(displayedCustomers);

            if (displayedCustomers.size() > 0) {
                emptyMessageTextView.setVisibility(View.GONE);
            } else {
                emptyMessageTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to inflate the fragment.
     *
     * @param inflater           Instantiate XML to Java object.
     * @param container          The view to attach to MainActivity.
     * @param savedInstanceState Contain data to restore fragment.
     * @return The new inflated fragment view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        try {
            ScreenTracker.currentScreen = getClass().getName();
            // Inflated with a null parent, so the container's layout params are not applied.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_categories, null);

            ((MainActivity) getActivity()).setHeaderText(getString(R.string.customer_list));
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuCustomersText);

            // setupListeners uses the views that bindViews assigns, so this order is required.
            bindViews(view);
            setupListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows a blocking progress dialog, reads the customers off the UI thread, then builds the
     * list back on the UI thread.
     */
    private class LoadCustomersTask extends AsyncTask<Void, String, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs on a worker thread; displayedCustomers starts as a full copy of the loaded
                // list, which matches an empty search.
                allCustomers = MainActivity.getCustomerDao(getActivity()).getAll();
                displayedCustomers.clear();
                displayedCustomers.addAll(allCustomers);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // false reaches onPostExecute, which shows the error toast.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);

            // The RecyclerView is set up even after a failure, so an empty list shows the
            // not-found text.
            setupRecyclerView();
            if (!bool) {
                AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
            }

            // Dismissed last, once the list is in place.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
