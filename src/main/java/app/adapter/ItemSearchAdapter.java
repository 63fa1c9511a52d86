/*
 * Supplies customer names to a filtering dropdown list. The Filter runs searchByName on the typed
 * text off the main thread, publishResults swaps the found list into results and notifies, and
 * getCount and getItem read from that list. getItemAt returns the whole Customer at a dropdown
 * index, while getItem gives only its name for display.
 */
package app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.alrelix.developer.biller.MainActivity;
import com.goldfieldtech.retailbarcode.R;

import app.billing2.Customer;

import java.util.ArrayList;

public class ItemSearchAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Only assigned in publishResults, so it stays null until the first filter result with values
     * is published.
     */
    private ArrayList<Customer> results;

    public ItemSearchAdapter(Context context) {
        super(context, R.layout.row_spinner, R.id.tv_item);
        this.context = context;

    }


    /**
     * Returns an empty list when the DAO lookup throws, so filtering still publishes a result.
     */
    private ArrayList searchItems(String pattern) {
        ArrayList<Customer> searchResults = new ArrayList<>();
        try {
            searchResults = MainActivity.getCustomerDao(this.context).searchByName(pattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchResults;
    }

    public Customer getItemAt(int index) {
        return results.get(index);
    }

    @Override
    public String getItem(int i) {
        return results.get(i).getName();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves values null and count 0, so publishResults keeps the
                // previous list but invalidates the data set.
                if (constraint != null) {
                    // Look up the matching customers
                    ArrayList<Customer> found = searchItems(constraint.toString());

                    // Assign data to FilterResults
                    filterResults.values = found;
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                if (filterResults != null && filterResults.values != null) {
                    results = (ArrayList<Customer>) filterResults.values;
                }
                // Count 0 covers both an empty search result and a null constraint; either way the
                // dropdown is invalidated instead of refreshed.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }
        };
        return filter;
    }
}
