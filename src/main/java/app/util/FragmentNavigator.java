/*
 * Wraps fragment transactions on one container.
 */
package app.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

// showFragment stacks a screen over the one shown; replaceFragment starts afresh from it (the home screen)
public class FragmentNavigator {

    public static void showFragment(FragmentActivity activity, int containerId, Class<? extends Fragment> cls, Bundle args, String tag) {
        // The tag names both the fragment and its back-stack entry, so Back returns to the
        // previous screen.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, cls, args, tag).addToBackStack(tag).commit();
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Class<? extends Fragment> cls, Bundle args, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Pops every entry and then replaces without adding one, so the back-stack count reads 0
        // afterwards. Both steps are queued and run in this order.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(containerId, cls, args, tag).commit();
    }

    public static int getBackStackEntryCount(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }
}
