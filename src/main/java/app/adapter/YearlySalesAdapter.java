/*
 * Shows bills as rows of four text columns: the bill date, the bill id, the total GST, and the
 * bill amount rounded by formatRounded. The holder looks up the four column views once, and
 * onBindViewHolder fills them from the bill at that position. There is no setItems, so the list is
 * set only in the constructor. Because the adapter keeps the caller's reference, changes to that
 * list appear only after the caller notifies the adapter.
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

public class YearlySalesAdapter extends RecyclerView.Adapter<YearlySalesAdapter.YearlySalesViewHolder> {

    /**
     * getItemCount calls size() on this list, so it must be non-null.
     */
    private ArrayList<Bill> items;
    private ItemClickListener listener;

    public class YearlySalesViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView firstText;
        public TextView secondText;
        public TextView thirdText;
        public TextView fourthText;

        public YearlySalesViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            firstText = view.findViewById(R.id.tv_item1);
            secondText = view.findViewById(R.id.tv_item2);
            thirdText = view.findViewById(R.id.tv_item3);
            fourthText = view.findViewById(R.id.tv_item4);


        }
    }


    public YearlySalesAdapter(Activity activity, ArrayList<Bill> items, int type, ItemClickListener listener) {
        this.items = items;

        this.listener = listener;
    }

    @Override
    public YearlySalesViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The card is inflated against parent without being attached, because RecyclerView adds
        // it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_yearly_sales, parent, false);

        return new YearlySalesViewHolder(itemView);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final YearlySalesViewHolder holder, final int position) {
        try {
            // The "" concatenation makes sure setText receives text.
            holder.firstText.setText(items.get(position).getBillDate() + "");
            holder.secondText.setText(items.get(position).getBillId() + "");
            // The GST uses formatDecimal while the bill amount uses formatRounded, the same
            // helpers the other adapters use for these kinds of values.
            holder.thirdText.setText(AppUtils.formatDecimal(items.get(position).getTotalGst()));
            holder.fourthText.setText(AppUtils.formatRounded(items.get(position).getBillAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 0 marks a row tap, and the bill is passed along with its
                    // position.
                    listener.onItemClick(v, position, items.get(position), 0);
                }
            });

        } catch (Exception e) {
            // Errors while binding are printed and swallowed, so the row may stay partly filled.
            e.printStackTrace();
        }


    }
}
