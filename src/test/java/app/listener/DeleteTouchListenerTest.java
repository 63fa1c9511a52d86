/*
 * Checks DeleteTouchListener on a bare 100 by 100 view. A long drag moves the view but keeps it
 * inside the region given to the constructor, and only a touch that barely moves reports a tap.
 */
package app.listener;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteTouchListenerTest {

    @Test
    public void dragStaysInRegionAndOnlyAStillTouchIsATap() {
        View fab = new View(RuntimeEnvironment.getApplication());
        fab.layout(0, 0, 100, 100);
        final List<View> taps = new ArrayList<>();
        DeleteTouchListener listener = new DeleteTouchListener(fab.getContext(), 0, 0, 300, 400, new DeleteTouchListener.OnRegionTapListener() {
            @Override
            public void onRegionTap(View v) {
                taps.add(v);
            }
        });

        touch(listener, fab, MotionEvent.ACTION_DOWN, 50, 50);
        touch(listener, fab, MotionEvent.ACTION_MOVE, 1000, 1000);
        touch(listener, fab, MotionEvent.ACTION_UP, 1000, 1000);
        // The drag toward 1000,1000 stops where the view's far edges meet the region's 300 by 400
        // bounds: 300 - 100 = 200 and 400 - 100 = 300.
        assertEquals(200f, fab.getX(), 0f);
        assertEquals(300f, fab.getY(), 0f);
        assertEquals(0, taps.size());

        touch(listener, fab, MotionEvent.ACTION_DOWN, 20, 20);
        // A one-pixel move between down and up still counts as a tap, and the view itself is
        // passed to the callback.
        touch(listener, fab, MotionEvent.ACTION_UP, 21, 21);
        assertEquals(1, taps.size());
        assertEquals(fab, taps.get(0));
    }

    private static void touch(DeleteTouchListener listener, View v, int action, float x, float y) {
        // MotionEvent.obtain hands out a pooled event, so it is recycled once the listener has
        // handled it.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        listener.onTouch(v, e);
        e.recycle();
    }
}
