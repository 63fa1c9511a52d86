/*
 * Binds Category records to cards that show only the category name, with edit and delete icons.
 * Actions are handed to the ItemClickListener: the edit icon reports code 1 and the delete icon
 * code 2, each with the row position and the category. The adapter holds the caller's list itself,
 * so removeItem shrinks that list and setCategories replaces it. Each of these is followed by the
 * matching RecyclerView notification.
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

import app.billing2.Category;
import app.listener.ItemClickListener;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private List<Category> categories;
    private ItemClickListener listener;

    /**
     * The activity argument is not stored.
     */
    public CategoryAdapter(Activity activity, List<Category> categories, ItemClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView categoryName;
        public ImageView editButton, deleteButton;

        public CategoryViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            categoryName = view.findViewById(R.id.tv_category_name);
            editButton = view.findViewById(R.id.iv_edit);
            deleteButton = view.findViewById(R.id.iv_delete);
        }
    }

    /**
     * The list must shrink before notifyItemRemoved so getItemCount already agrees with it. The
     * range call then rebinds rows from position on, so their handlers pick up shifted indexes.
     * For example, with 3 categories, removing 0 rebinds rows 0 and 1.
     */
    public void removeItem(int position) {
        categories.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, categories.size());
    }


    /**
     * Replaces the list reference and redraws all rows; removeItem afterwards acts on this new
     * list.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        try {
            holder.categoryName.setText(categories.get(position).getCategoryName());
            // No card click is wired here, unlike the bill and expense lists; only the two icons
            // report actions.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, categories.get(position), 1);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position, categories.get(position), 2);
                }
            });

        } catch (Exception e) {
            // Binding errors are only printed, and the row keeps whatever text it already had.
            e.printStackTrace();
        }
    }

    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_category, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

}
