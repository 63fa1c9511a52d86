/*
 * Shows the line items of a bill as read-only cards: product name, quantity with unit, unit price
 * and line amount. No listener is taken and no click handler is set. The list passed to the
 * constructor is kept by reference and is never replaced or edited by the adapter.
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

import app.billing2.BillItem;
import app.util.AppSettings;
import app.util.AppUtils;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    private ArrayList<BillItem> items;


    /**
     * The activity argument is ignored; only the item list is kept.
     */
    public ProductListAdapter(Activity activity, ArrayList<BillItem> items) {
        this.items = items;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView productName, qty, price, amount;

        public ProductViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);

            productName = view.findViewById(R.id.tv_product_name);
            qty = view.findViewById(R.id.tv_qty);
            price = view.findViewById(R.id.tv_price);
            amount = view.findViewById(R.id.tv_amount);

            }
        }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, final int position) {
        try {
            holder.productName.setText(items.get(position).getProductName());
            // The formatted quantity is followed by one space and then the unit name.
            holder.qty.setText(AppUtils.formatDecimal(items.get(position).getSelectedQty()) + " " + items.get(position).getUnitName());
            holder.price.setText(AppUtils.formatDecimal(items.get(position).getPrice()));
            // Only the amount carries the currency symbol, read from the AppSettings singleton on
            // every bind, so a changed symbol appears once rows rebind; the price is shown as a
            // bare number.
            holder.amount.setText(AppSettings.getInstance().getCurrencySymbol() + AppUtils.formatDecimal(items.get(position).getAmount()));
        } catch (Exception e) {
            // A failing getter leaves the remaining fields as the recycled holder last showed
            // them.
            e.printStackTrace();
        }
    }

    @Override
    public ProductListAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_billing_detail, parent, false);
        return new ProductListAdapter.ProductViewHolder(view);
    }
}
