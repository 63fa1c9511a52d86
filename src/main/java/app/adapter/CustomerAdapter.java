/*
 * Lists Customer records as cards with name, billing name and city, plus edit and delete icons.
 * The row at position 0 is treated specially: its icons are hidden, so only later rows can trigger
 * edit (code 1) or delete (code 2) through the ItemClickListener. The adapter keeps the caller's
 * list by reference. removeItem and setCustomers change that shared list and notify the
 * RecyclerView.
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

import app.billing2.Customer;
import app.listener.ItemClickListener;

import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    private List<Customer> customers;
    private ItemClickListener listener;
    private Activity activity;

    public CustomerAdapter(Activity activity, List<Customer> customers, ItemClickListener listener) {
        this.customers = customers;
        this.activity = activity;
        this.listener = listener;
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView name, billingName, city;
        public ImageView editButton, deleteButton;


        public CustomerViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            name = view.findViewById(R.id.tv_name);
            billingName = view.findViewById(R.id.tv_billing_name);
            city = view.findViewById(R.id.tv_city);
            editButton = view.findViewById(R.id.iv_edit);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Removes from the shared list before notifying; with 4 customers, removing 2 rebinds rows
     * from 2 onward. If position 0 is removed, the customer that moves up into row 0 is rebound
     * and loses its icons, because the rule goes by row index, not by customer.
     */
    public void removeItem(int position) {
        customers.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, customers.size());
    }


    /**
     * Replaces the list reference and redraws all rows, which reapplies the row-0 rule to
     * whichever customer is now first.
     */
    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(CustomerViewHolder holder, final int position) {
        try {
            holder.name.setText(customers.get(position).getName());
            holder.billingName.setText(customers.get(position).getBillingName());
            holder.city.setText(customers.get(position).getCity());

            // the first customer cannot be edited or deleted
            if (position == 0) {
                // INVISIBLE rather than GONE, so the icons keep their space and row 0 lines up
                // with the other rows.
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                // Needed because holders are recycled: a holder last bound to row 0 would
                // otherwise keep its icons hidden when reused for another row.
                holder.editButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // Listeners are attached on row 0 too, but an invisible icon receives no taps, so no
            // action is reported for that row.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, customers.get(position), 1);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, customers.get(position), 2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CustomerAdapter.CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_customer, parent, false);
        return new CustomerAdapter.CustomerViewHolder(view);
    }

}
