/*
 * Labels an activity as its class name and title, joined by a space.
 */
package app.mint;

import android.app.Activity;

class ActivityInfo
{
    static String describe(final Activity activity) {
        return activity.getClass().getName() + " " + activity.getTitle();
    }
}
