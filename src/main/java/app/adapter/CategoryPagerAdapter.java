/*
 * Feeds a ViewPager one SubHomeFragment per Category, titled by the category name. Because
 * getItemPosition returns POSITION_NONE, the pager drops and rebuilds its pages whenever
 * notifyDataSetChanged is called.
 */
package app.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.SubHomeFragment;
import app.billing2.Category;
import app.util.AppUtils;

import java.util.ArrayList;

public class CategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private ArrayList<Category> categories = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // position none: pages are recreated on every data change
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        Bundle b = new Bundle();
        // Each new fragment gets its category as a JSON string under "category_data" and its page
        // index under "position".
        b.putString("category_data", AppUtils.toJson(categories.get(position)));
        b.putInt("position", position);

        frag = new SubHomeFragment();
        frag.setArguments(b);
        return frag;
    }

}
