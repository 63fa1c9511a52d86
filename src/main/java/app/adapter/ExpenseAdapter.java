/*
 * Displays Expense records as cards with payee, note, date and a rounded amount. Tapping a card
 * reports code 0 to the ItemClickListener along with the row position and the expense. A delete
 * handler reporting code 2 is also attached, but the delete icon is set to GONE when each holder
 * is built. The list is held by reference and is replaced as a whole through setExpenses; the
 * adapter has no per-item removal.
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

import app.billing2.Expense;
import app.listener.ItemClickListener;
import app.util.AppUtils;

import java.util.ArrayList;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseViewHolder> {

    private ArrayList<Expense> expenses;
    private ItemClickListener listener;

    public ExpenseAdapter(Activity activity, ArrayList<Expense> expenses, ItemClickListener listener) {
        this.expenses = expenses;
        this.listener = listener;
    }

    public class ExpenseViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView toWhom, notes, date, amount;
        public ImageView deleteButton;

        public ExpenseViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            toWhom = view.findViewById(R.id.tv_to_whom);
            notes = view.findViewById(R.id.tv_notes);
            date = view.findViewById(R.id.tv_date);
            amount = view.findViewById(R.id.tv_amount);
            deleteButton = view.findViewById(R.id.iv_delete);
            // GONE drops the icon from the layout, and binding never changes its visibility,
            // unlike BillListAdapter, which forces its icon visible.
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    @Override
    public void onBindViewHolder(final ExpenseViewHolder holder, final int position) {
        try {
            // String concatenation yields text whatever type getToWhom returns; a null payee
            // becomes the word null rather than an exception.
            holder.toWhom.setText("" + expenses.get(position).getToWhom());
            holder.notes.setText(expenses.get(position).getNote());
            // Only the date is shown: the display pattern drops the time of day that the stored
            // pattern carries.
            holder.date.setText(
                    AppUtils.convertDateFormat(expenses.get(position).getCreatedDate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy")
            );
            holder.amount.setText(AppUtils.formatRounded(expenses.get(position).getAmount()));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the row binds; with no removeItem here, it changes
                    // only when setExpenses triggers a full rebind.
                    listener.onItemClick(v, position, expenses.get(position), 0);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, expenses.get(position), 2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExpenseAdapter.ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_expense, parent, false);
        return new ExpenseAdapter.ExpenseViewHolder(view);
    }

    /**
     * Keeps the new list by reference and redraws every row.
     */
    public void setExpenses(ArrayList<Expense> expenses) {
        this.expenses = expenses;
        notifyDataSetChanged();
    }

}
