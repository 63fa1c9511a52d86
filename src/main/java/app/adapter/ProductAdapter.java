/*
 * Shows products as editable cards in a RecyclerView, each with an image loaded through Glide, the
 * product name and a price per quantity and unit. The edit and delete icons each report to the
 * same listener, telling the two actions apart by code: 1 for edit, 2 for delete. removeItem
 * deletes a product from the backing list and animates its row away. setItems replaces the whole
 * list and rebinds every row.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import java.util.List;

import app.billing2.Product;
import app.listener.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    private List<Product> items;
    /**
     * Glide is started from this activity, so image loads follow its lifecycle.
     */
    private Activity activity;
    private ItemClickListener listener;

    public class ProductViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public ImageView editIcon;
        public ImageView deleteIcon;
        public TextView priceText;
        public TextView nameText;

        public ImageView imageView;


        public ProductViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            editIcon = view.findViewById(R.id.iv_edit);
            deleteIcon = view.findViewById(R.id.iv_delete);
            imageView = view.findViewById(R.id.iv_item);
            priceText = view.findViewById(R.id.tv_price);

            nameText = view.findViewById(R.id.tv_product_name);


        }
    }


    public ProductAdapter(Activity activity, List<Product> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_product, parent, false);

        return new ProductViewHolder(itemView);
    }

    /**
     * removeItem works on the list the caller passed in, so the caller's list shrinks too. An
     * index outside 0 to size minus 1 throws before any notify call runs. notifyItemRemoved
     * animates the row out. notifyItemRangeChanged then rebinds the rows from that position
     * onward, so their click listeners capture their new positions. For example, after
     * removeItem(1), the product that sat at index 2 is rebound at index 1.
     */
    public void removeItem(int position) {
        items.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void setItems(List<Product> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        try {
            // image names starting with "R." refer to bundled drawables
            if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                // The null check keeps startsWith from throwing, and getDrawableResId resolves the
                // "R." name to a resource id for Glide.
                Glide.with(activity).load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl())).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

            } else {
                // Any other value is passed to Glide as is, with the placeholder shown while
                // loading and if the load fails.
                Glide.with(activity).load(items.get(position).getImageUrl()).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

            }

            holder.nameText.setText(items.get(position).getProductName());
            // The text reads as the currency symbol, then the price, a slash, the quantity, a
            // space and the unit name, which gives a price for that quantity; both numbers go
            // through formatDecimal.
            holder.priceText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getPrice()) + "/" + AppUtils.formatDecimal(items.get(position).getQty()) + " " + items.get(position).getUnitName());

            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 1 tells the listener the edit icon was tapped.
                    listener.onItemClick(v, position, items.get(position), 1);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 2 marks a delete tap; the handler can then call removeItem with
                    // the same position.
                    listener.onItemClick(v, position, items.get(position), 2);
                }
            });

        } catch (Exception e) {
            // Binding errors are printed and swallowed, so one bad product leaves its card partly
            // filled.
            e.printStackTrace();
        }


    }

}
