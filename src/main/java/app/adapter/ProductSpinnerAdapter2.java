/*
 * Adapts a list of Product objects for a Spinner, showing each product's name in the row_spinner
 * layout for both the closed face and the drop-down rows. The adapter keeps its own list
 * reference, and getCount and getItem read that list rather than the superclass's storage. That
 * lets setItems swap in a whole new list and trigger a redraw.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.goldfieldtech.retailbarcode.R;

import java.util.ArrayList;

import app.billing2.Product;

public class ProductSpinnerAdapter2 extends ArrayAdapter<Product> {

    private Activity activity;
    private ArrayList<Product> items;
    private LayoutInflater inflater;

    public ProductSpinnerAdapter2(Activity context, int textViewResourceId, ArrayList<Product> objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.items = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        try {
            // A new row is inflated on every call and convertView is not reused. If inflation
            // throws, the exception is logged and convertView is returned as passed.
            row = inflater.inflate(R.layout.row_spinner, parent, false);

            TextView tv_Item = row.findViewById(R.id.tv_item);
            Product item = items.get(position);
            tv_Item.setText(item.getProductName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return row;
    }

    public void setItems(ArrayList<Product> items) {

        // Only this field changes; the list handed to the superclass constructor stays in place,
        // which is why getCount and getItem are overridden to read items instead.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Product getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
