/*
 * Shows a list of Bill objects as tappable cards in a RecyclerView, each giving the bill id, the
 * customer name and number, the bill date and the remaining amount. onCreateViewHolder inflates
 * the card layout, and the holder looks up its text views once. onBindViewHolder then fills those
 * views from the bill at the given position and sends card taps to the supplied listener. setItems
 * swaps the backing list and forces a full rebind, so rows always come from the list most recently
 * handed in.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

import app.billing2.Bill;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.BillViewHolder> {

    /**
     * getItemCount and onBindViewHolder read from this list, which must not be null because size()
     * is called on it directly; the adapter keeps the caller's reference rather than a copy.
     */
    private ArrayList<Bill> items;
    private ItemClickListener listener;

    public class BillViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView sellTypeText;
        public TextView amountText;
        public TextView billNoText;
        public TextView billDateText;

        /**
         * Each view is found by id once per inflated card, so later binds only set values.
         */
        public BillViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            billNoText = view.findViewById(R.id.tv_bill_no);
            sellTypeText = view.findViewById(R.id.tv_sell_type);
            billDateText = view.findViewById(R.id.tv_bill_date);
            amountText = view.findViewById(R.id.tv_bill_amount);


        }
    }


    public BillingAdapter(Activity activity, ArrayList<Bill> items, ItemClickListener listener) {
        this.items = items;

        this.listener = listener;
    }

    @Override
    public BillViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the card take its layout params from the
        // list without being added to it, since RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_billing, parent, false);

        return new BillViewHolder(itemView);
    }

    public void setItems(ArrayList<Bill> items) {
        this.items = items;
        // No per-row difference is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final BillViewHolder holder, final int position) {
        try {
            // Concatenating with "" makes the id a String, so setText shows it as text whatever
            // the id's type.
            holder.billNoText.setText(items.get(position).getBillId() + "");
            // The name and the number share one text view, split onto two lines by the newline.
            holder.sellTypeText.setText(items.get(position).getCustomerName() + "\n" + items.get(position).getCustomerNumber());
            holder.billDateText.setText(items.get(position).getBillDate());
            holder.amountText.setText(AppUtils.formatRounded(items.get(position).getRemainedAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the tapped view, the bound position, the bill itself and
                    // action code 0, which marks a plain card tap.
                    listener.onItemClick(v, position, items.get(position), 0);
                }
            });

        } catch (Exception e) {
            // A failure while binding is printed and swallowed, so that row may stay partly filled
            // while the rest of the list still draws.
            e.printStackTrace();
        }


    }
}
