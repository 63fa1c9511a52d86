/*
 * Binds a list of Product2 entries to stock cards in a RecyclerView, each showing the product
 * image, name, stock with unit and date, plus edit and delete icons. Images load through Glide
 * with the Activity kept at construction, either from a bundled drawable or from whatever path or
 * URL the product holds. The list is the caller's own object, so removals change it too. Both
 * icons pass the row's view, position and product to the ItemClickListener, with code 1 for edit
 * and 2 for delete.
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

import com.goldfieldtech.retailbarcode.R;

import java.util.List;

import app.billing2.Product2;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {

    private Activity activity;
    private ItemClickListener listener;
    private List<Product2> items;

    public class StockViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView itemImage;
        public TextView productName;
        public TextView stockText;
        public TextView dateText;
        public ImageView editButton;
        public ImageView deleteButton;


        public StockViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            productName = view.findViewById(R.id.tv_product_name);
            stockText = view.findViewById(R.id.tv_stock);
            dateText = view.findViewById(R.id.tv_date);
            editButton = view.findViewById(R.id.iv_edit);
            deleteButton = view.findViewById(R.id.iv_delete);
            itemImage = view.findViewById(R.id.iv_item);
        }
    }


    public StockAdapter(Activity activity, List<Product2> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_stock, parent, false);

        return new StockViewHolder(itemView);
    }

    /**
     * Rebinds every row from the removed position onward so that the positions captured by their
     * click handlers match the shortened list.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void setItems(List<Product2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(final StockViewHolder holder, final int position) {
        try {
            // Image paths starting with "R." name a bundled drawable resource
            if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                // AppUtils turns the "R." name into a resource id before loading; the placeholder
                // shows while loading and also replaces the image if loading fails.
                com.bumptech.glide.Glide
                        .with(activity)
                        .load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl()))
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .into(holder.itemImage);
            } else {
                // Any other value, including null, is handed to Glide unchanged, with the same
                // placeholder and error image.
                com.bumptech.glide.Glide
                        .with(activity)
                        .load(items.get(position).getImageUrl())
                        .placeholder(R.drawable.place_holder)
                        .error(R.drawable.place_holder)
                        .into(holder.itemImage);
            }


            holder.productName.setText(items.get(position).getProductName());
            // The stock line joins the formatted quantity and the unit name with one space, so a
            // unit named "kg" gives the formatted stock followed by " kg".
            holder.stockText.setText(AppUtils.formatDecimal(items.get(position).getStock()) + " " + items.get(position).getUnitName());
            holder.dateText.setText(items.get(position).getDate());

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, items.get(position), 1);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, items.get(position), 2);
                }
            });

        } catch (Exception ex) {
            // Binding errors are only printed; views set before the failure show the new values,
            // while later ones keep the recycled row's old contents.
            ex.printStackTrace();
        }
    }
}
