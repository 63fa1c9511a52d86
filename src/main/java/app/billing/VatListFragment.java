/*
 * Shows the stored VAT rates in a searchable list and lets the user add, edit and swipe-delete
 * them through the auxiliary data helper from MainActivity. After the view is created,
 * LoadVatsTask reads all rates off the main thread into allVats, copies them into vats and then
 * builds the RecyclerView. The search field filters vats from allVats on every edit, while adds,
 * edits and deletes write to the database and then refresh the lists. showInputDialog is a
 * reusable numeric input dialog that stays open until the caller's positive listener dismisses it,
 * handing that listener the dialog and its EditText as view tags.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter2;
import app.billing2.CategoryItem;
import app.listener.DeleteTouchListener;
import app.listener.ItemClickListener;
import app.util.AppUtils;
import app.util.ScreenTracker;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VatListFragment extends BaseFileFragment implements View.OnClickListener, ItemClickListener, TextWatcher {
    private FrameLayout floatingLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CategoryAdapter2 adapter;
    /**
     * The list currently shown, a filtered subset of allVats while search text is present;
     * positions passed to onItemClick and confirmDelete index into this list.
     */
    private ArrayList<CategoryItem> vats = new ArrayList<>();
    /**
     * Every rate as last read from the database; the search filter always rebuilds vats from this
     * list.
     */
    private ArrayList<CategoryItem> allVats = new ArrayList<>();
    private EditText searchField;
    private ImageView fabAdd;
    private View rootView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            ScreenTracker.currentScreen = this.getClass().getName();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_categories, null);
            rootView = view;
            ((MainActivity) getActivity()).setHeaderText(getString(R.string.vat_tax));
            ((MainActivity) getActivity()).unlockDrawer();
            ((MainActivity) getActivity()).setSideMenuSelection(MainActivity.sideMenuTaxText);
            findViews(rootView);
            setupListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, because onPostExecute binds the adapter to
        // recyclerView and toggles emptyView.
        new LoadVatsTask().execute();
    }

    /**
     * The Boolean result is always false and unused; onPostExecute builds the list whether or not
     * the query threw.
     */
    private class LoadVatsTask extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Runs on a background thread; allVats is replaced by a fresh list and vats is
                // refilled from it.
                allVats = MainActivity.getAuxDataHelper(getActivity()).getAllVats();
                vats.clear();
                vats.addAll(allVats);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            setupRecycler();
            // The progress dialog shown in onPreExecute is dismissed only after the list is in
            // place.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so it blocks input until loading finishes.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void setupListeners() {
        try {
            ViewTreeObserver viewTreeObserver = floatingLayout.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The bounds of floatingLayout are only known after layout. They are read on the
                // first global layout pass, and the listener removes itself so this runs once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        floatingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = floatingLayout.getWidth();
                        int height = floatingLayout.getHeight();

                        int[] location = new int[2];
                        floatingLayout.getLocationOnScreen(location);
                        int x = location[0];
                        int y = location[1];

                        // The touch listener receives the layout's screen x and y, its width and
                        // its bottom edge (y + height); when it reports a region tap, the add
                        // dialog opens.
                        fabAdd.setOnTouchListener(new DeleteTouchListener(getActivity(),
                                x, y,
                                width,
                                y + height,
                                new DeleteTouchListener.OnRegionTapListener() {
                                    @Override
                                    public void onRegionTap(View view) {
                                        //handle tap on fab here
                                        showAddVatDialog();
                                    }
                                }));
                    }
                });
            }

            // The fragment itself is the watcher; only afterTextChanged does any work.
            searchField.addTextChangedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            AppUtils.hideKeyboardFromView(v, getActivity());
            switch (v.getId()) {
                case R.id.fab_add:
                    showAddVatDialog();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews(View view) {
        try {
            searchField = (EditText) view.findViewById(R.id.edt_search);
            searchField.setHint(getString(R.string.search_by_tax));
            emptyView = (TextView) view.findViewById(R.id.tv_record_not_found);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            fabAdd = (ImageView) view.findViewById(R.id.fab_add);
            floatingLayout = (FrameLayout) view.findViewById(R.id.fl_floating);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRecycler() {
        try {
            // The adapter is created once and reused on later loads, receiving the same vats list.
            if (adapter == null) {
                adapter = new CategoryAdapter2(getActivity(), vats, this);
            } else {
                adapter.setItems(vats);
            }

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            if (vats.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            attachSwipeHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * attach swipe helper on recycler view for delete functionality
     */
    private void attachSwipeHelper() {
        try {
            final Paint p = new Paint();
            // No drag directions and only a left swipe are enabled, so rows can't be reordered and
            // right swipes are ignored.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                    // The row stays swiped away until confirmDelete either removes it or, on No,
                    // redraws it with notifyItemChanged.
                    final int position = viewHolder.getAdapterPosition();
                    if (direction == ItemTouchHelper.LEFT) {
                        confirmDelete(position);
                    }

                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView,
                        RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    Bitmap icon;
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                        View itemView = viewHolder.itemView;

                        // The delete icon is a square one third of the row height, inset one third
                        // from the right and centred vertically. For example, a 90px row gives a
                        // 30px icon spanning right-60 to right-30 and top+30 to bottom-30.
                        float height = (float) itemView.getBottom() - (float) itemView.getTop();
                        float width = height / 3;

                        // only a swipe to the left draws the delete background
                        if (!(dX > 0)) {
                            p.setColor(ContextCompat.getColor(getActivity(), R.color.Red));
                            // dX is negative while swiping left, so right + dX is the left edge of
                            // the revealed area and the red background grows with the swipe.
                            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                            c.drawRect(background, p);
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                            c.drawBitmap(icon, null, icon_dest, p);
                        }

                    }

                    // Called after the background is drawn so the base class translates the row
                    // over it.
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
     * show dialog for adding vat
     */
    private void showAddVatDialog() {
        try {
            // Opens with an empty message and no preset text; the tax label serves as the hint.
            showInputDialog(getActivity(), getString(R.string.add_vat),
                    "",
                    getString(R.string.SAVE), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = (AlertDialog) v.getTag(R.id.custom_alert_edt_dialog);
                            final EditText edt = (EditText) v.getTag(R.id.custom_alert_edt);
                            String vat = edt.getText().toString();

                            // showInputDialog already ignores empty input, so the only text
                            // rejected here is a lone '.', which Double.parseDouble couldn't read.
                            if (!vat.equals(".")) {
                                // The duplicate check is on the raw text; when it reports a match,
                                // the dialog stays open with an error on the field.
                                if (MainActivity.getAuxDataHelper(getActivity()).isVatExists(vat)) {
                                    edt.setError(getString(R.string.vat_exists));
                                } else {
                                    String created_at = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                                    CategoryItem cat = new CategoryItem();
                                    cat.setTax(Double.parseDouble(vat));
                                    cat.setCreatedAt(created_at);

                                    // Any id other than -1 counts as success and triggers a full
                                    // reload; the dialog closes in both outcomes.
                                    long id = MainActivity.getAuxDataHelper(getActivity()).insertVat(cat);
                                    if (id > -1) {
                                        reloadVats();
                                    } else {
                                        AppUtils.showToast(getActivity(), getString(R.string.something_went_wrong));
                                    }
                                    dialog.dismiss();
                                }
                            }
                        }
                    }, getString(R.string.CANCEL), new View.OnClickListener() {
                        // Left empty because showInputDialog's negative button already dismisses
                        // the dialog.
                        @Override
                        public void onClick(View v) {
                        }
                    }, getString(R.string.tax), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm and delete the vat
     *
     * @param position - position of the vat in the list
     */
    private void confirmDelete(final int position) {
        AppUtils.showConfirmDialog(getActivity(),
                getString(R.string.delete_vat),
                getString(R.string.delete_vat_confirmation),
                getString(R.string.YES), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is taken from vats at the swiped adapter position before the row
                        // is removed from the adapter.
                        MainActivity.getAuxDataHelper(getActivity()).deleteVat(vats.get(position).getId());
                        adapter.removeItem(position);
                        // allVats is reread so later search filtering can't bring back the deleted
                        // rate.
                        allVats = MainActivity.getAuxDataHelper(getActivity()).getAllVats();
                        if (vats.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                },
                getString(R.string.NO), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Redraws the swiped row, putting it back in place after a cancelled
                        // delete.
                        adapter.notifyItemChanged(position);
                    }
                });
    }


    /**
     * Builds an AlertDialog holding a single centred decimal field and shows it at once. Buttons
     * get null listeners here and real ones in onShow, because builder listeners dismiss the
     * dialog on every click; this lets the positive button keep it open for validation errors. The
     * positive path skips empty input and passes the dialog and EditText to the caller through the
     * tags custom_alert_edt_dialog and custom_alert_edt.
     */
    public static void showInputDialog(Activity context, String title, String message, String positiveText, final View.OnClickListener positiveButtonListener, String negativeText, final View.OnClickListener negativeButtonListener, String hint, String predefinedText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        LayoutInflater inflater = context.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.row_edittext, null);
        builder.setView(dialogLayout);

        final EditText edt = (EditText) dialogLayout.findViewById(R.id.edt_item);
        edt.setHint(hint);
        edt.setText(predefinedText);
        edt.setGravity(Gravity.CENTER);
        // No signed flag is set, so the numeric keyboard is requested with digits and a decimal
        // point but no minus sign.
        edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //select the whole text
        edt.setSelection(0, edt.getText().length());
        //restrict the input to 5 characters
        edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The dialog's buttons can only be fetched once it is showing, which is why the
                // handlers are attached in this listener.
                Button b1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = edt.getText().toString();
                        // Empty input is ignored with no error, leaving the dialog open.
                        if (!TextUtils.isEmpty(input)) {
                            //send through view
                            v.setTag(R.id.custom_alert_edt_dialog, dialog);
                            v.setTag(R.id.custom_alert_edt, edt);
                            if (positiveButtonListener != null) {
                                positiveButtonListener.onClick(v);//no need to dismiss in alert dialog case
                            }
                        }
                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The typed text is attached as the view's plain tag for the negative
                        // listener, after the dialog has already been dismissed.
                        v.setTag(edt.getText().toString());
                        if (negativeButtonListener != null) {
                            negativeButtonListener.onClick(v);
                        }
                    }
                });
            }
        });

        dialog.show();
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
            vats.clear();
            for (CategoryItem item : allVats) {
                // Matching is on the rate's Double string: a stored 5 appears as '5.0' and is
                // found by '5', '5.0' or '.0', and 12.5 is found by '2.5'.
                String name = (item.getTax() + "").toLowerCase();
                // An empty query matches every rate, since every string contains the empty string.
                if (name.contains(s.toString().toLowerCase())) {
                    vats.add(item);
                }
            }

            adapter.setItems(vats);

            if (vats.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, final int position, Object object, int operationType) {
        try {
            // 1 - edit, 2 - delete
            if (operationType == 1) {
                // The dialog is prefilled with the current rate's string, such as '5.0', and the
                // whole-text selection lets the user overwrite it.
                showInputDialog(getActivity(), getString(R.string.update_vat),
                        "",
                        getString(R.string.UPDATE), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog dialog = (AlertDialog) v.getTag(R.id.custom_alert_edt_dialog);
                                final EditText edt = (EditText) v.getTag(R.id.custom_alert_edt);
                                String vat = edt.getText().toString();

                                if (!vat.equals(".")) {
                                    if (MainActivity.getAuxDataHelper(getActivity()).isVatExists(vat)) {
                                        edt.setError(getString(R.string.vat_exists));
                                    } else {
                                        // The item is changed in place in vats before updateVat
                                        // writes it; reloadVats then replaces both lists from the
                                        // database.
                                        CategoryItem item = vats.get(position);
                                        item.setTax(Double.parseDouble(vat));
                                        MainActivity.getAuxDataHelper(getActivity()).updateVat(item);
                                        reloadVats();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }, getString(R.string.CANCEL), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }, getString(R.string.tax), vats.get(position).getTax() + "");
            } else if (operationType == 2) {
                confirmDelete(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reload the data if add item or update item is done
     */
    public void reloadVats() {
        try {
            allVats = MainActivity.getAuxDataHelper(getActivity()).getAllVats();
            vats.clear();
            vats.addAll(allVats);
            adapter.setItems(vats);
            if (vats.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Clearing the search fires afterTextChanged, which rebuilds vats from the new allVats
            // with an empty query that matches every rate.
            searchField.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
