/*
 * Supplies Category rows to a spinner, using one inflated row layout with the category name for
 * both the closed view and the dropdown list. The constructor keeps the same list it hands to
 * ArrayAdapter, so rows read names from it by position.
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

import app.billing2.Category;

public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

    private Activity activity;
    private ArrayList<Category> items;
    private LayoutInflater inflater;

    public CategorySpinnerAdapter(Activity act, int textViewResourceId, ArrayList objects) {
        super(act, textViewResourceId, objects);
        this.activity = act;
        this.items = objects;

        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Inflates a new row on every call and never reuses convertView. If inflation throws, the
     * error is printed and the incoming convertView, which may be null, is returned.
     */
    public View createRowView(int position, View convertView, ViewGroup parent){
        try{
            convertView = inflater.inflate(R.layout.row_spinner, parent, false);
            TextView name = convertView.findViewById(R.id.tv_item);
            name.setText(items.get(position).getCategoryName());
        }catch(Exception e){e.printStackTrace();
        }
       return convertView;
    }

    /**
     * The closed spinner and its dropdown share one row builder, so both look identical.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }
}
