/*
 * Lists products as cards with an image, name, quantity with unit and an editable price field.
 * What the user types is collected into a map keyed by product id, which getPrices returns.
 * Binding detaches the holder's previous text watcher, restores the stored text for that product,
 * then attaches a new watcher that writes each edit back to the map, so input survives scrolling.
 * setItems swaps the list and starts a fresh empty map, dropping earlier input.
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

import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import java.util.HashMap;
import java.util.List;

import app.billing2.Product;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {

    private List<Product> items;
    private Activity activity;

    public class PriceViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView nameText;
        public TextView unitText;

        public EditText priceInput;
        public TextWatcher priceWatcher;
        public ImageView imageView;


        public PriceViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            nameText = view.findViewById(R.id.tv_product_name);
            unitText = view.findViewById(R.id.tv_qty_unit);

            priceInput = view.findViewById(R.id.edt_price);
            imageView = view.findViewById(R.id.iv_item);


        }
    }


    public PriceAdapter(Activity activity, List<Product> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;

    }

    @Override
    public PriceViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_product_prices, parent, false);

        return new PriceViewHolder(itemView);
    }

    public void setItems(List<Product> items) {
        this.items = items;
        prices = new HashMap<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each position reports its own view type. RecyclerView pools holders by type, so a holder and
     * its EditText are reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final PriceViewHolder holder, final int position) {
        try {
            // image names starting with "R." refer to bundled drawables
            if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                // Resolves the drawable name to a resource id through AppUtils. Otherwise the
                // value is loaded as a URL or path, and a failed load shows the placeholder image.
                Glide.with(activity).load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl())).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

            } else {
                Glide.with(activity).load(items.get(position).getImageUrl()).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

            }

            holder.nameText.setText(items.get(position).getProductName());
            holder.unitText.setText(AppUtils.formatDecimal(items.get(position).getQty()) + " " + items.get(position).getUnitName());


            // Tablets show only the formatted reference price as the hint. Phones prefix it with
            // the product name and a colon.
            if (activity.getResources().getBoolean(R.bool.isTablet)) {
                holder.priceInput.setHint(AppUtils.formatDecimal(items.get(position).getPrice()));
            } else {
                holder.priceInput.setHint(items.get(position).getProductName() + " : " + AppUtils.formatDecimal(items.get(position).getPrice()));
            }

            // Detaching before setText stops the restore from firing the old watcher. That watcher
            // would otherwise write this text into the map under the product it was last bound to.
            holder.priceInput.removeTextChangedListener(holder.priceWatcher);
            if (prices.containsKey(items.get(position).getProductId())) {
                holder.priceInput.setText(prices.get(items.get(position).getProductId()));
            } else {
                // The first bind of a product records an empty entry. The map then holds a key for
                // every product bound so far, even when nothing was typed.
                prices.put(items.get(position).getProductId(), "");
                holder.priceInput.setText("");
            }

            holder.priceInput.addTextChangedListener(holder.priceWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void afterTextChanged(Editable s) {
                    // Stores the raw text, including an empty string after clearing; no number
                    // parsing happens here.
                    prices.put(items.get(position).getProductId(), s.toString());
                }


            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    // entered prices keyed by product id
    private HashMap<Integer, String> prices = new HashMap<>();

    /**
     * Returns the live map, so later edits appear in it until setItems replaces it with a new map.
     */
    public HashMap<Integer, String> getPrices() {
        return prices;
    }


}
