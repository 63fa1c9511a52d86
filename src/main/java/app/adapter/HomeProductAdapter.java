/*
 * Shows products in a RecyclerView as tappable tiles, each with a name and, when the app setting
 * allows it, an image loaded with Glide. The AppSettings image flag is read twice: once when a
 * holder is created, to pick a layout with or without an image, and again on every bind, to decide
 * whether to load an image at all. setItems replaces the list and rebinds everything. A tap on a
 * tile passes the product to the listener.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.goldfieldtech.retailbarcode.R;

import java.util.List;

import app.billing2.Product;
import app.listener.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

public class HomeProductAdapter extends RecyclerView.Adapter<HomeProductAdapter.ProductViewHolder> {

    private List<Product> items;
    /**
     * Glide is started from this activity, which ties image loads to the activity's lifecycle.
     */
    private Activity activity;
    private ItemClickListener listener;

    public class ProductViewHolder extends RecyclerView.ViewHolder {


        public LinearLayout layoutItem;
        public TextView nameText;

        public ImageView imageView;


        public ProductViewHolder(View view) {
            super(view);

            layoutItem = view.findViewById(R.id.lnr_item);

            imageView = view.findViewById(R.id.iv_item);
            nameText = view.findViewById(R.id.tv_product_name);



        }
    }


    public HomeProductAdapter(Activity activity, List<Product> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        // The layout is fixed when the holder is created, so holders made earlier keep their
        // layout even if the setting changes later.
        if (AppSettings.getInstance().isShowImages()) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_home_product, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_home_product_without_image, parent, false);
        }

        return new ProductViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(ProductViewHolder holder) {
        // Stops any animation still running on the tile before its holder is reused, so the
        // animation does not carry over to another product.
        holder.layoutItem.clearAnimation();
        super.onViewRecycled(holder);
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
            if (AppSettings.getInstance().isShowImages()) {
                // image names starting with "R." refer to bundled drawables
                if (items.get(position).getImageUrl() != null && items.get(position).getImageUrl().startsWith("R.")) {
                    // The null check above guards startsWith, and getDrawableResId turns the "R."
                    // name into a resource id that Glide loads like any other source.
                    Glide.with(activity).load(AppUtils.getDrawableResId(activity, items.get(position).getImageUrl())).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

                } else {
                    // Any other value goes to Glide unchanged; the placeholder shows while loading
                    // and again if the load fails.
                    Glide.with(activity).load(items.get(position).getImageUrl()).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.imageView);

                }

            }
            // The name is set whether or not images are shown.
            holder.nameText.setText(items.get(position).getProductName());

            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 0 marks a tile tap.
                    listener.onItemClick(v, position, items.get(position), 0);
                }
            });

        } catch (Exception e) {
            // Binding errors are printed and swallowed, so one bad product does not stop the list
            // from drawing.
            e.printStackTrace();
        }


    }


}
