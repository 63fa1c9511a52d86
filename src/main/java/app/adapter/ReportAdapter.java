/*
 * Lists BillItem rows for a report in a RecyclerView, each card showing a product name, the
 * selected quantity with its unit, and an amount. Holders look up their three text views once, and
 * onBindViewHolder fills them from the item at that position. setItems replaces the list and
 * rebinds every row. Card taps go to the listener with the item and action code 0.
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

import app.billing2.BillItem;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    /**
     * The adapter holds the caller's list, which must be non-null because getItemCount calls
     * size() on it.
     */
    private ArrayList<BillItem> items;
    private ItemClickListener listener;

    public class ReportViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView amountText;
        public TextView nameText;
        public TextView qtyText;

        public ReportViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            nameText = view.findViewById(R.id.tv_product_name);
            qtyText = view.findViewById(R.id.tv_qty);
            amountText = view.findViewById(R.id.tv_amount);


        }
    }


    public ReportAdapter(Activity activity, ArrayList<BillItem> items, ItemClickListener listener) {
        this.items = items;

        this.listener = listener;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the card itself while still
        // taking layout params from the list.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_item_report, parent, false);

        return new ReportViewHolder(itemView);
    }

    public void setItems(ArrayList<BillItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, final int position) {
        try {
            holder.nameText.setText(items.get(position).getProductName());
            // The quantity goes through formatDecimal and is followed by a space and the unit
            // name.
            holder.qtyText.setText(AppUtils.formatDecimal(items.get(position).getSelectedQty()) + " " + items.get(position).getUnitName());
            // The amount is shown without a currency symbol, unlike the payment and product cards.
            holder.amountText.setText(AppUtils.formatDecimal(items.get(position).getAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the bill item itself together with its position.
                    listener.onItemClick(v, position, items.get(position), 0);
                }
            });

        } catch (Exception e) {
            // Binding failures are printed and swallowed, so the rest of the report still draws.
            e.printStackTrace();
        }


    }
}
