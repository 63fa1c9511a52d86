/*
 * Shows a list of CategoryItem rows in a RecyclerView, each displaying the item's tax value as a
 * percentage with edit and delete icons. The adapter works on the caller's list object itself, so
 * removeItem also shrinks that list, and setItems swaps in a new list and redraws every row. Taps
 * are not handled here: both icons pass the row's view, position and item to the
 * ItemClickListener, told apart by an action code.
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

import app.billing2.CategoryItem;
import app.listener.ItemClickListener;
import app.util.AppUtils;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.CategoryViewHolder> {

    private ItemClickListener listener;
    private List<CategoryItem> items;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView percentText;
        public ImageView editButton;
        public ImageView deleteButton;


        public CategoryViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            percentText = view.findViewById(R.id.tv_category_name);
            editButton = view.findViewById(R.id.iv_edit);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }


    public CategoryAdapter2(Activity activity, List<CategoryItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_category, parent, false);

        return new CategoryViewHolder(itemView);
    }

    /**
     * Removes the entry from the backing list, then rebinds the rows from that position on,
     * because each click handler keeps the position it was bound with; removing index 1 of five
     * moves the old index 2 to 1, and without the rebind a tap on it would still report 2.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void setItems(List<CategoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        try {
            holder.percentText.setText(AppUtils.formatDecimal(items.get(position).getTax()) + "%");

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 1 marks the edit icon; the delete handler below sends 2 with the
                    // same position and item.
                    listener.onItemClick(v, position, items.get(position), 1);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, items.get(position), 2);
                }
            });

        } catch (Exception ex) {
            // A failure while binding is only printed, so the row keeps whatever was set before
            // the exception.
            ex.printStackTrace();
        }
    }
}
