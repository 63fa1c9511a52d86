/*
 * Binds a list of Cart records to RecyclerView card rows that show customer name, date and an
 * active or pending status. Taps on the status label and the delete icon go to the shared
 * ItemClickListener, each with its own action code. The list passed in is held by reference rather
 * than copied. removeItem and setItems change what getItemCount and onBindViewHolder read, and
 * they also issue the notify calls that keep the view in step.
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

import app.billing2.Cart;
import app.listener.ItemClickListener;

public class CartAdapter2 extends RecyclerView.Adapter<CartAdapter2.CartViewHolder> {

    /**
     * Backing list shared with the caller; removeItem changes it in place.
     */
    private List<Cart> items;
    private Activity activity;
    private ItemClickListener listener;

    public class CartViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView customerNameText;
        public TextView dateText;
        public TextView statusText;
        public ImageView deleteIcon;

        public CartViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            customerNameText = view.findViewById(R.id.tv_customer_name);
            dateText = view.findViewById(R.id.tv_date);
            statusText = view.findViewById(R.id.tv_cart_status);
            deleteIcon = view.findViewById(R.id.iv_delete);


        }
    }


    public CartAdapter2(Activity activity, List<Cart> items, ItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public CartViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_pending_cart, parent, false);

        return new CartViewHolder(itemView);
    }

    /**
     * Removes the cart from the backing list first, then animates that row out and rebinds rows
     * from position onward so their bound positions shift down. For example, removing index 1 from
     * 4 carts leaves 3 and rebinds starting at index 1. An out-of-range position throws from
     * List.remove before any notify call.
     */
    public void removeItem(int position) {
        items.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);

        notifyItemRangeChanged(position, items.size());
    }

    /**
     * Swaps the list reference and redraws every row without per-item animations.
     */
    public void setItems(List<Cart> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final CartViewHolder holder, final int position) {
        // Any failure while binding is only printed, which can leave the row partly filled.
        try {
            holder.customerNameText.setText(items.get(position).getCustomerName());
            holder.dateText.setText(items.get(position).getDate());
            // Status 1 shows the active text and marks the label selected. Any other value shows
            // pending and clears the selection, so a recycled holder never keeps the previous
            // row's state.
            holder.statusText.setText(items.get(position).getCartStatus() == 1 ? activity.getString(R.string.active) : activity.getString(R.string.pending));
            holder.statusText.setSelected(items.get(position).getCartStatus() == 1);


            // The position and cart passed to the listener are those at bind time. The status
            // label sends action code 5 and the delete icon sends code 2.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, items.get(position), 5);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, items.get(position), 2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
