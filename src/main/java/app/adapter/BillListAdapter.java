/*
 * Shows a list of Bill records as cards in a RecyclerView, filling each card with the bill id, a
 * payment or customer line, a reformatted date and a rounded amount. The adapter keeps the
 * caller's list object itself rather than a copy, so removeItem changes the caller's list and
 * setBills swaps in a new one before redrawing. Clicks are not handled here. The card and the
 * delete icon each forward the view, row position, bill and an action code (0 for the card, 2 for
 * the icon) to the ItemClickListener given at construction.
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

import app.billing2.Bill;
import app.listener.ItemClickListener;
import app.util.AppUtils;

import java.util.ArrayList;

public class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillViewHolder> {

    private ArrayList<Bill> bills;
    private ItemClickListener listener;

    /**
     * The activity argument is accepted but not kept; only the list and the listener are stored.
     */
    public BillListAdapter(Activity activity, ArrayList<Bill> bills, ItemClickListener listener) {
        this.bills = bills;
        this.listener = listener;
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView billNo, sellType, billDate, billAmount;
        public ImageView deleteIcon;

        public BillViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);

            billNo = view.findViewById(R.id.tv_bill_no);
            sellType = view.findViewById(R.id.tv_sell_type);
            billDate = view.findViewById(R.id.tv_bill_date);
            billAmount = view.findViewById(R.id.tv_bill_amount);
            deleteIcon = view.findViewById(R.id.iv_delete);
            // Forced visible on each new holder, and binding never changes it, so every bill row
            // shows the icon.
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, final int position) {
        try {
            // The empty-string prefix makes the id a String, so setText receives text whatever
            // type getBillId returns.
            holder.billNo.setText("" + bills.get(position).getBillId());
            // payment option 0 shows its name, otherwise the customer's name and number
            holder.sellType.setText(bills.get(position).getPaymentOptionId() == 0
                    ? bills.get(position).getPaymentOption()
                    : bills.get(position).getCustomerName() + "\n" + bills.get(position).getCustomerNumber()
            );
            // Passes the stored pattern and then the display pattern; unlike ExpenseAdapter, the
            // display pattern keeps hours, minutes and seconds.
            holder.billDate.setText(
                    AppUtils.convertDateFormat(bills.get(position).getBillDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss")
            );
            holder.billAmount.setText(AppUtils.formatRounded(bills.get(position).getBillAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; removeItem rebinds
                    // the later rows so this stays current after a deletion.
                    listener.onItemClick(v, position, bills.get(position), 0);
                }
            });

            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, bills.get(position), 2);
                }
            });

        } catch (Exception e) {
            // A failing getter or formatter is only logged: fields set before the failure keep
            // their new text, and the rest keep whatever the recycled holder last showed.
            e.printStackTrace();
        }
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_billing, parent, false);
        return new BillViewHolder(view);
    }

    /**
     * Example: with 5 bills, removing index 1 animates that row out, then marks rows from 1 onward
     * as changed so they rebind and their click handlers capture the shifted positions. The index
     * must be in range or ArrayList.remove throws.
     */
    public void removeItem(int position) {
        bills.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, bills.size());
    }


    public void setBills(ArrayList<Bill> bills) {
        this.bills = bills;
        // Redraws every row without item animations, since no per-item change is known.
        notifyDataSetChanged();
    }

    public Bill getBill(int position) {
        return bills.get(position);
    }

}
