/*
 * Shows a RecyclerView list of Product2 items, each in a card with an image, a name and a stock
 * field the user can type into. Typed text is kept in stockInputs, keyed by product id, so entries
 * survive when rows are rebound and can be read back through getStockInputs. setItems clears that
 * map along with the list. Each bind detaches the holder's previous TextWatcher before restoring
 * the saved text, then attaches a new watcher tied to the current position.
 */
package app.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.goldfieldtech.retailbarcode.R;

import java.util.HashMap;
import java.util.List;

import app.billing2.Product2;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class StockUpdateAdapter extends RecyclerView.Adapter<StockUpdateAdapter.StockUpdateViewHolder> {

    private Activity activity;
    private List<Product2> items;
    /**
     * Maps product id to the raw text typed for it; each product that has been bound has an entry,
     * an empty string until the user edits it.
     */
    private HashMap<Integer, String> stockInputs = new HashMap<>();

    public class StockUpdateViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView itemImage;
        public TextView productName;
        public EditText stockEdit;
        /**
         * The watcher currently attached to stockEdit, kept so the next bind can remove it before
         * the holder is reused.
         */
        public TextWatcher stockWatcher;


        public StockUpdateViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            productName = view.findViewById(R.id.tv_product_name);
            stockEdit = view.findViewById(R.id.edt_stock);
            itemImage = view.findViewById(R.id.iv_item);
        }
    }


    public StockUpdateAdapter(Activity activity, List<Product2> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public StockUpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_stock_updates, parent, false);

        return new StockUpdateAdapter.StockUpdateViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final StockUpdateViewHolder holder, final int position) {
        try {
            // Image paths starting with "R." name a bundled drawable resource
            if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                com.bumptech.glide.Glide
                        .with(activity)
                        .load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl()))
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .into(holder.itemImage);
            } else {
                com.bumptech.glide.Glide
                        .with(activity)
                        .load(items.get(position).getImageUrl())
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .into(holder.itemImage);
            }


            holder.productName.setText(items.get(position).getProductName());

            // On tablets the hint shows only the formatted current stock; otherwise the product
            // name comes first, so a product named Rice gives a hint of Rice, a colon, then the
            // formatted stock.
            if (activity.getResources().getBoolean(R.bool.isTablet))
                holder.stockEdit.setHint(AppUtils.formatDecimal(items.get(position).getStock()));
            else
                holder.stockEdit.setHint(items.get(position).getProductName() + " : " + AppUtils.formatDecimal(items.get(position).getStock()));

            // The old watcher must come off first, or setting the restored text below would fire
            // it and store this text under the product from the holder's previous position.
            holder.stockEdit.removeTextChangedListener(holder.stockWatcher);
            // A first bind for a product seeds an empty entry, so the map ends up holding every
            // product that has been shown.
            if (stockInputs.containsKey(items.get(position).getProductId())) {
                holder.stockEdit.setText(stockInputs.get(items.get(position).getProductId()));
            } else {
                stockInputs.put(items.get(position).getProductId(), "");
                holder.stockEdit.setText("");
            }

            holder.stockEdit.addTextChangedListener(holder.stockWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Uses the position captured at bind time, so the text is stored under the
                    // product shown when this watcher was attached.
                    stockInputs.put(items.get(position).getProductId(), s.toString());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setItems(List<Product2> items) {
        this.items = items;
        // A fresh map drops all typed values, since they were keyed for the previous list.
        stockInputs = new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so the RecyclerView never hands
        // one position's holder to a different position.
        return position;
    }

    public HashMap<Integer, String> getStockInputs() {
        // Returns the live map itself, so callers see later edits.
        return stockInputs;
    }
}
