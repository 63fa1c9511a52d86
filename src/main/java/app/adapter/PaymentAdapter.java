/*
 * Lists payments in a RecyclerView as cards showing the receipt number, bill number, date,
 * customer name, payment type and paid amount. Holders look up their six text views once, and
 * onBindViewHolder fills them from the payment at that position. It formats the date and the
 * amount through AppUtils and prefixes the currency symbol from AppSettings. setItems replaces the
 * list and rebinds every row. Card taps go to the listener with the payment and action code 0.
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

import app.billing2.Payment;
import app.listener.ItemClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

    /**
     * This is the caller's own list, not a copy, and it must be non-null because getItemCount
     * calls size() on it.
     */
    private ArrayList<Payment> items;
    private ItemClickListener listener;

    public class PaymentViewHolder extends RecyclerView.ViewHolder {


        public CardView cardView;
        public TextView nameText;
        public TextView receiptNoText;
        public TextView billNoText;
        public TextView paidAmountText;
        public TextView paymentTypeText;
        public TextView dateText;

        public PaymentViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.card_view);

            receiptNoText = view.findViewById(R.id.tv_receipt_no);

            billNoText = view.findViewById(R.id.tv_bill_no);
            dateText = view.findViewById(R.id.tv_date);
            nameText = view.findViewById(R.id.tv_name);
            paymentTypeText = view.findViewById(R.id.tv_payment_type);
            paidAmountText = view.findViewById(R.id.tv_paid_amount);


        }
    }


    public PaymentAdapter(Activity activity, ArrayList<Payment> items, ItemClickListener listener) {
        this.items = items;

        this.listener = listener;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating against parent without attaching it gives the card the list's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_payment, parent, false);

        return new PaymentViewHolder(itemView);
    }

    public void setItems(ArrayList<Payment> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final PaymentViewHolder holder, final int position) {
        try {
            // The "" concatenation turns both ids into Strings, so setText shows them as text.
            holder.receiptNoText.setText(items.get(position).getPaymentId() + "");
            holder.billNoText.setText(items.get(position).getBillId()+ "");
            // The stored timestamp is parsed with the first pattern and written back with the
            // second, which drops the time and puts the day first.
            holder.dateText.setText(AppUtils.convertDateFormat(items.get(position).getPaymentDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
            holder.nameText.setText(items.get(position).getCustomerName());
            holder.paymentTypeText.setText(items.get(position).getPaymentType());
            // The currency symbol is joined to the formatted amount with no space between them.
            holder.paidAmountText.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getPaidAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole payment reaches the listener, so the handler does not need to look
                    // it up again by position.
                    listener.onItemClick(v, position, items.get(position), 0);
                }
            });

        } catch (Exception e) {
            // If any field fails to bind, the error is printed and the card keeps whatever was
            // already set.
            e.printStackTrace();
        }


    }
}
