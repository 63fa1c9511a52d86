/*
 * Spinner adapter for a list of strings that draws both the closed spinner and its drop-down
 * entries with the same row_spinner layout, putting the string at the given position into its
 * tv_item text view.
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

public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> items;
    private LayoutInflater inflater;

    public StringSpinnerAdapter(Activity context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.items = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        try {
            // A fresh row is inflated on every call and convertView is not reused; it is returned
            // only if inflating throws.
            row = inflater.inflate(R.layout.row_spinner, parent, false);

            TextView tv_Item = row.findViewById(R.id.tv_item);
            String item = items.get(position);
            tv_Item.setText(item);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sending both views through getCustomView keeps the selected item and the list entries
        // looking the same.
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
