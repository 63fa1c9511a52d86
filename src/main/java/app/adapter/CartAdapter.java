/*
 * Shows the cart lines of a billing screen in a RecyclerView and keeps each line's quantity,
 * amount and tax in step with what the user types. onBindViewHolder fills a row from its CartItem,
 * then wires the delete, minus and plus controls and a quantity TextWatcher. The buttons only
 * rewrite the quantity text, so every quantity change goes through the watcher, which recomputes
 * the amounts, writes them back into the CartItem and reports to the listener. The listener gets
 * action code 2 for a delete tap and code 4 after a recalculation, and also once when the adapter
 * is attached.
 */
package app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.goldfieldtech.retailbarcode.R;

import app.billing2.CartItem;
import app.listener.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

    /**
     * The caller's list is held, not copied, so removals made here and changes made by the caller
     * are seen by both.
     */
    public ArrayList<CartItem> items = new ArrayList<>();
    private ItemClickListener listener;
    private Activity activity;

    public CartAdapter(Activity activity, ArrayList<CartItem> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    public class CartViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public ImageView itemImage, minusButton, plusButton, deleteButton;
        public TextView productName, rateText, unitText;
        public EditText qtyEdit, amountEdit;
        /**
         * Holds the watcher attached at the last bind so the next bind can detach it before
         * setting new text.
         */
        public TextWatcher qtyWatcher;

        public CartViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            itemImage = view.findViewById(R.id.iv_item);
            minusButton = view.findViewById(R.id.iv_minus);
            plusButton = view.findViewById(R.id.iv_plus);
            productName = view.findViewById(R.id.tv_product_name);
            qtyEdit = view.findViewById(R.id.edt_qty);
            rateText = view.findViewById(R.id.edt_rate);
            amountEdit = view.findViewById(R.id.edt_amount);
            unitText = view.findViewById(R.id.tv_unit);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The range change rebinds the rows after the removed one, because their click handlers and
     * watchers captured their old positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position gives each row its own view type, so a holder is only reused for the
     * same position; onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Sends code 4 with no view, position 0 and no item when the adapter is attached, the same
        // code the quantity watcher sends after a change.
        listener.onItemClick(null, 0, null, 4);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        try {
            if (AppSettings.getInstance().isImageEnabled()) {
                holder.itemImage.setVisibility(View.VISIBLE);
                // image names starting with "R." refer to bundled drawables
                RequestManager requestManager = Glide.with(activity);
                if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                    requestManager
                            .load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl()))
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.place_holder)
                            .into(holder.itemImage);
                } else {
                    requestManager
                            .load(items.get(position).getImageUrl())
                            .placeholder(R.drawable.place_holder)
                            .error(R.drawable.place_holder)
                            .into(holder.itemImage);
                }

            } else {
                holder.itemImage.setVisibility(View.GONE);
            }

            holder.productName.setText(items.get(position).getProductName());
            // Rate reads as currency symbol, formatted price, a slash, the base quantity and the
            // unit name; for price 50 per 1 unit named kg it shows the symbol, the formatted 50,
            // then "/1 kg".
            holder.rateText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getPrice()) + "/" + items.get(position).getQty() + " " + items.get(position).getUnitName());
            // The old watcher must be removed before setText, or the programmatic text would fire
            // it, recompute the item and call the listener during binding.
            holder.qtyEdit.removeTextChangedListener(holder.qtyWatcher);
            holder.qtyEdit.setText(AppUtils.formatDecimal(items.get(position).getSelectedQty()));
            // With the flag at 1 the stored amount is shown alone; with any other value the stored
            // GST amount is added to it, the same rule the watcher uses below.
            if (items.get(position).getIsGstIncluded() == 1) {
                holder.amountEdit.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getAmount()));
            } else {
                holder.amountEdit.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getAmount() + items.get(position).getGstAmount()));
            }
            holder.unitText.setText(items.get(position).getUnitName());

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 2 reports the tap with the position and item; the row is not removed
                    // here.
                    listener.onItemClick(v, position, items.get(position), 2);
                }
            });

            holder.qtyEdit.addTextChangedListener(holder.qtyWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        double qty = 0;
                        // An empty field or a lone "." counts as quantity 0, so the user can clear
                        // the field or start typing a decimal without a parse failure.
                        if (!TextUtils.isEmpty(holder.qtyEdit.getText()) && !holder.qtyEdit.getText().toString().equals(".")) {
                            qty = Double.parseDouble(holder.qtyEdit.getText().toString());
                        }

                        // Amount is the price scaled by typed quantity over the item's base
                        // quantity, rounded through formatDecimal and parsed back; for price 50
                        // per base quantity 1000 and a typed 250 it is 250 × 50 / 1000 = 12.5.
                        double amount = Double.parseDouble(AppUtils.formatDecimal(qty * items.get(position).getPrice() / items.get(position).getQty()));
                        double gstAmount = 0;
                        // With the IGST flag at 1 only the IGST rate is applied; otherwise the
                        // CGST and SGST rates are summed, for example 9 + 9 gives 18, and passed
                        // as one rate.
                        if (items.get(position).getIsIgstApplicable() == 1) {
                            gstAmount = AppUtils.calculateTax(items.get(position).getIsGstIncluded() == 1,
                                    amount, items.get(position).getIgst());
                        } else {
                            double gst = items.get(position).getCgst() + items.get(position).getSgst();
                            gstAmount = AppUtils.calculateTax(items.get(position).getIsGstIncluded() == 1,
                                    amount, gst);
                        }

                        if (items.get(position).getIsGstIncluded() == 1) {
                            holder.amountEdit.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(amount));
                        } else {
                            holder.amountEdit.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(amount + gstAmount));
                        }

                        // Writing the results into the CartItem lets the listener read the new
                        // quantity, amount and GST from the item passed with code 4.
                        items.get(position).setSelectedQty(qty);
                        items.get(position).setAmount(amount);
                        items.get(position).setGstAmount(gstAmount);

                        listener.onItemClick(null, 0, items.get(position), 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double qty = 0;
                    if (!TextUtils.isEmpty(holder.qtyEdit.getText()) && !holder.qtyEdit.getText().toString().equals(".")) {
                        qty = Double.parseDouble(holder.qtyEdit.getText().toString());
                    }
                    // units 0 and 3 step by 1000, all others by 1
                    if (items.get(position).getUnitId() != 0 && items.get(position).getUnitId() != 3) {
                        // The step is only subtracted while the quantity exceeds it, so 1 stays 1
                        // here and 1000 stays 1000 below; the new text reaches the quantity
                        // watcher like typed input.
                        if (qty > 1) {
                            holder.qtyEdit.setText(AppUtils.formatDecimal(qty - 1));
                        }
                    } else {
                        if (qty > 1000) {
                            holder.qtyEdit.setText(AppUtils.formatDecimal(qty - 1000));
                        }
                    }

                }
            });

            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double qty = 0;
                    if (!TextUtils.isEmpty(holder.qtyEdit.getText()) && !holder.qtyEdit.getText().toString().equals(".")) {
                        qty = Double.parseDouble(holder.qtyEdit.getText().toString());
                    }
                    if (items.get(position).getUnitId() != 0 && items.get(position).getUnitId() != 3) {
                        // Adds the same step with no upper limit; the changed text triggers the
                        // watcher's recalculation.
                        holder.qtyEdit.setText(AppUtils.formatDecimal(qty + 1));
                    } else {
                        holder.qtyEdit.setText(AppUtils.formatDecimal(qty + 1000));
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CartAdapter.CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType; passing false leaves attaching the
        // view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_cart_product, parent, false);
        return new CartAdapter.CartViewHolder(view);
    }

}
